/*
 * A projectile or short effect whose hit box, sprite, movement and animation frame all depend on
 * its numeric type. Callers place it with setPosition, then on each tick call advance, which moves
 * it, picks the frame and refreshes the screen position and hit box through updateDrawPos, and
 * then paint or paintWithEffect, which draw through the ResourceCache entry for its sprite.
 * isPathBlockedUp and isPathBlockedDown test the battle tiles between fromX, fromY and the current
 * position.
 */
package game;

import unnamed.GameCanvas;
import unnamed.MathUtil;

public final class Projectile {
   protected int x;
   protected int y;
   protected int drawX;
   protected int drawY;
   protected int type;
   private int spriteIndex;
   private int frame;
   private int stepCount;
   protected boolean facingRight;
   protected Rect hitBox;
   protected int fromX = 0;
   protected int fromY = 0;
   protected int angle;
   private int effectIndex = 0;
   private int effectX = 0;
   private int effectY = 0;
   protected boolean active = true;

   /**
    * Types with no case keep a null hitBox (6, 11, 14) or sprite index 0 (11, 14). x and y are
    * still 0 here, so the box only sits in the right place after updateDrawPos moves it.
    */
   public Projectile(int type) {
      this.type = type;
      this.stepCount = 0;
      switch(this.type) {
      case 1:
      case 4:
      case 5:
      case 9:
         this.hitBox = new Rect(this.x - 10, this.y - 20, 20, 20);
         break;
      case 2:
         this.hitBox = new Rect(this.x - 5, this.y - 12, 10, 24);
         break;
      case 3:
      case 7:
      case 8:
      case 15:
         this.hitBox = new Rect(this.x - 7, this.y - 20, 15, 15);
         break;
      case 10:
         this.hitBox = new Rect(this.x - 5, this.y - 12, 10, 24);
         break;
      case 12:
         this.hitBox = new Rect(this.x - 5, this.y - 12, 10, 24);
         break;
      case 13:
         this.hitBox = new Rect(this.x - 6, this.y - 12, 13, 20);
      }

      switch(this.type) {
      case 1:
         this.spriteIndex = 160;
         break;
      case 2:
         this.spriteIndex = 196;
         break;
      case 3:
         this.spriteIndex = 48;
         break;
      case 4:
         this.spriteIndex = 35;
         break;
      case 5:
         this.spriteIndex = 37;
         break;
      case 6:
         this.spriteIndex = 245;
         break;
      case 7:
      case 8:
      case 15:
         this.spriteIndex = 44;
         break;
      case 9:
         this.spriteIndex = 36;
         break;
      case 10:
         this.spriteIndex = 47;
         break;
      case 12:
         this.spriteIndex = 45;
         break;
      case 13:
         this.spriteIndex = 26;
      }

      try {
         new ImageBank(true, this.spriteIndex);
      } catch (Exception ignored) {
      }

   }

   /**
    * Walks a staircase from (fromX, fromY) toward (x, y): each step moves one pixel diagonally up
    * and sideways, with each axis clamped once it reaches the target, for max(|dx|, |dy|) + 1
    * checks. From (0,10) to (3,5) it checks (1,9), (2,8), (3,7), (3,6), (3,5), (3,5). Tile values
    * 1, 2 and 3 block. The start point is never checked, and equal x returns false without any
    * check.
    */
   protected final boolean isPathBlockedUp() {
      int steps = Math.abs(this.x - this.fromX) > Math.abs(this.y - this.fromY) ? Math.abs(this.x - this.fromX) : Math.abs(this.y - this.fromY);
      int checkX;
      int checkY;
      if (this.x > this.fromX) {
         checkX = this.fromX;
         checkY = this.fromY;
         int step = 0;

         while(step <= steps) {
            ++checkX;
            --checkY;
            if (checkX > this.x) {
               checkX = this.x;
            }

            if (checkY < this.y) {
               checkY = this.y;
            }

            switch(BattleScene.getTile(checkX, checkY)) {
            case 1:
            case 2:
            case 3:
               return true;
            default:
               ++step;
            }
         }
      }

      if (this.x >= this.fromX) {
         return false;
      } else {
         checkX = this.fromX;
         checkY = this.fromY;

         for(int step = 0; step <= steps; ++step) {
            --checkX;
            --checkY;
            if (checkX < this.x) {
               checkX = this.x;
            }

            if (checkY < this.y) {
               checkY = this.y;
            }

            switch(BattleScene.getTile(checkX, checkY)) {
            case 1:
            case 2:
            case 3:
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Mirror of isPathBlockedUp with y rising each step, clamped so it never goes past the target
    * y.
    */
   protected final boolean isPathBlockedDown() {
      int steps = Math.abs(this.x - this.fromX) > Math.abs(this.y - this.fromY) ? Math.abs(this.x - this.fromX) : Math.abs(this.y - this.fromY);
      int checkX;
      int checkY;
      if (this.x > this.fromX) {
         checkX = this.fromX;
         checkY = this.fromY;
         int step = 0;

         while(step <= steps) {
            ++checkX;
            ++checkY;
            if (checkX > this.x) {
               checkX = this.x;
            }

            if (checkY > this.y) {
               checkY = this.y;
            }

            switch(BattleScene.getTile(checkX, checkY)) {
            case 1:
            case 2:
            case 3:
               return true;
            default:
               ++step;
            }
         }
      }

      if (this.x >= this.fromX) {
         return false;
      } else {
         checkX = this.fromX;
         checkY = this.fromY;

         for(int step = 0; step <= steps; ++step) {
            --checkX;
            ++checkY;
            if (checkX < this.x) {
               checkX = this.x;
            }

            if (checkY > this.y) {
               checkY = this.y;
            }

            switch(BattleScene.getTile(checkX, checkY)) {
            case 1:
            case 2:
            case 3:
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Types 1 and 2 start at frame 21 and types 3 and 4 at -1, which makes drawByState select the
    * base tiles; other types keep their current frame.
    */
   protected final void setPosition(boolean facingRight, int x, int y) {
      this.facingRight = facingRight;
      this.x = x;
      this.y = y;
      switch(this.type) {
      case 1:
         this.frame = 21;
         return;
      case 2:
         this.frame = 21;
         return;
      case 3:
      case 4:
         this.frame = -1;
      default:
      }
   }

   /**
    * Screen position is world position plus the viewport, with GameScreen2.offsetY also subtracted
    * from y. The offsets here match those in the constructor, so the box keeps its size and only
    * its corner follows x and y.
    */
   protected final void updateDrawPos() {
      this.drawX = this.x + GameScreen2.viewport.x;
      this.drawY = this.y + GameScreen2.viewport.y - GameScreen2.offsetY;
      if (this.hitBox != null) {
         switch(this.type) {
         case 3:
         case 7:
         case 8:
         case 15:
            this.hitBox.setPosition(this.x - 7, this.y - 20);
            break;
         case 2:
         case 10:
         case 12:
            this.hitBox.setPosition(this.x - 5, this.y - 12);
            break;
         case 13:
            this.hitBox.setPosition(this.x - 6, this.y - 12);
            break;
         default:
            this.hitBox.setPosition(this.x - 10, this.y - 20);
         }

      }
   }

   protected final void advance() {
      // Clearing the effect each step means the effect sprite shows for one step only.
      this.effectIndex = 0;
      this.effectX = 0;
      this.effectY = 0;
      switch(this.type) {
      // On its third step (stepCount 2), type 2 places effect sprite 197 at the draw position from
      // before this step's move, then falls through to the shared movement switch.
      case 2:
         if (this.stepCount == 2) {
            this.effectIndex = 197;
            this.effectX = this.drawX;
            this.effectY = this.drawY;
         }
      default:
         switch(this.type) {
         case 1:
            // No movement on the first step, then 24 px per step toward the facing side.
            if (this.stepCount > 0) {
               this.x += this.facingRight ? 24 : -24;
            }
            break;
         case 2:
            switch(this.stepCount) {
            case 1:
               this.frame = 22;
               break;
            default:
               this.frame = 21;
            }

            if (this.stepCount > 0) {
               this.x += this.facingRight ? 24 : -24;
            }
            break;
         case 7:
         case 8:
            // Cycles frames 21 to 24, one per step.
            this.frame = 21 + this.stepCount % 4;
            break;
         case 10:
            this.y -= 10;
            break;
         case 12:
            // Changes frame every two steps: steps 0 and 1 show 21, steps 2 and 3 show 22, steps 4
            // and 5 show 23, and step 6 is back to 21.
            this.frame = 21 + this.stepCount / 2 % 3;
            this.y -= 6;
            break;
         case 15:
            this.frame = 21 + this.stepCount % 4;
            // Moves 8 px along the angle, only from the third step on and only for positive
            // angles.
            if (this.angle > 0 && this.stepCount > 1) {
               this.x += MathUtil.offsetX(this.angle, 8);
               this.y += MathUtil.offsetY(this.angle, 8);
            }
         }

         // Refreshing after the move lets paint use this step's position, and incrementing last
         // makes the first call see stepCount 0.
         this.updateDrawPos();
         ++this.stepCount;
      }
   }

   protected final void paint() {
      // Clips drawing to the top 190 rows of the 240-wide screen, then restores the full 240 by
      // 320 clip.
      GameCanvas.gfx.setClip(0, 0, 240, 190);
      // Base tiles first, then the tiles of the current frame's layer over them.
      ResourceCache.items[ResourceCache.slotFor(this.spriteIndex)].drawAll(this.facingRight, this.drawX, this.drawY);
      ResourceCache.items[ResourceCache.slotFor(this.spriteIndex)].drawByState(this.facingRight, this.drawX, this.drawY, this.frame);
      GameCanvas.gfx.setClip(0, 0, 240, 320);
   }

   protected final void paintWithEffect() {
      // No clip here; type 12 draws only its effect, and only the type 2 step above ever sets one.
      switch(this.type) {
      case 12:
         break;
      default:
         ResourceCache.items[ResourceCache.slotFor(this.spriteIndex)].drawAll(this.facingRight, this.drawX, this.drawY);
         ResourceCache.items[ResourceCache.slotFor(this.spriteIndex)].drawByState(this.facingRight, this.drawX, this.drawY, this.frame);
      }

      if (this.effectIndex > 0) {
         ResourceCache.items[ResourceCache.slotFor(this.effectIndex)].drawAll(this.facingRight, this.effectX, this.effectY);
      }

   }
}
