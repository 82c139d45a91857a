/*
 * Static per-frame hooks: update delegates to PlayerState.update, and render fills the screen with
 * one colour, sets that colour on the graphics, then lets PlayerState paint.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.GameCanvas;

public final class Painter {
   public int posX = 0;
   public int posY = 0;
   public int speed = 0;

   public Painter(GameScreen screen) {
   }

   public static void update() {
      PlayerState.update();
   }

   public static void render(Graphics graphics) {
      GameCanvas.fillScreen(12057075);
      graphics.setColor(12057075);
      PlayerState.paint(graphics);
   }
}
