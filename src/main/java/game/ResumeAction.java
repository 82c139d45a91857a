/*
 * Handles the key check result: saves GameScreen.deferredScreen, makes it the pending screen, has
 * the stored screen process it, then clears modalOpen.
 */
package game;

final class ResumeAction extends SmsKeyChecker {
   private GameScreen screen;

   ResumeAction(GameScreen screen, String text, int value) {
      super(text, value);
      this.screen = screen;
   }

   public final void onKeyResult(String result) {
      GameScreen current = this.screen;
      GameScreen.writeSave(GameScreen.deferredScreen);
      GameScreen.pendingScreen = GameScreen.deferredScreen;
      this.screen.processPendingScreen();
      this.screen.modalOpen = false;
   }
}
