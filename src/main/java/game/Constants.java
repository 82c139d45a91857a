package game;

public final class Constants {
   /**
    * These fields are mutable statics, so any class may reassign them.
    */
   public static int speedA = 6;
   public static int speedB = 52;
   public static int speedC = 38;
   public static int speedD = 49;
   // y of the scroll thumb of GameScreen2.drawList at scroll 0
   // (GameScreen draws its lists at y = 150)
   public static int listTop = 150;
}
