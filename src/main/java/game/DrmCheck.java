/*
 * Runnable that builds a "DRM1" message from the DRMCP app property, SmsKeyChecker.getDeviceId()
 * and drmParams[0], separated by spaces, and passes it to listener.start2 together with a target
 * string.
 */
package game;

import javax.microedition.midlet.MIDlet;

final class DrmCheck implements Runnable {
   private final SmsKeyChecker listener;
   private final int[] drmParams;

   DrmCheck(GameScreen screen, SmsKeyChecker listener, int[] drmParams) {
      this.listener = listener;
      this.drmParams = drmParams;
   }

   public final void run() {
      // The target passed to start2 is built from one of these two byte arrays: altTarget when
      // drmParams[1] equals 5, primaryTarget otherwise.
      byte[] primaryTarget = new byte[]{56, 55, 48, 57};
      byte[] altTarget = new byte[]{56, 53, 48, 57};
      StringBuffer message = new StringBuffer();
      this.listener.start2(message.append("DRM1 ").append(((MIDlet)STA.instance).getAppProperty("DRMCP")).append(" ").append(SmsKeyChecker.getDeviceId()).append(" ").append(this.drmParams[0]).toString(), this.drmParams[1] == 5?new String(altTarget):new String(primaryTarget));
   }
}
