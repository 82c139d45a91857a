package game;

public final class Constants {
   public static int speedA = 6;
   public static int speedB = 52;
   public static int speedC = 38;
   public static int speedD = 49;
}
