/*
 * MIDlet entry point. Each startApp passes the midlet to SmsConnector; the first call also stores
 * instance, creates the GameCanvas, makes it current and runs it on a new thread, while later
 * calls only call showNotify. pauseApp calls hideNotify.
 */
package game;

import com.SmsConnector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class STA extends MIDlet {
    public static STA instance;
    private GameCanvas gameCanvas;

    public void startApp() {
        SmsConnector.setMidlet(this);
        if (this.gameCanvas != null) {
            this.gameCanvas.showNotify();
            return;
        }
        instance = this;
        this.gameCanvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(this.gameCanvas);
        new Thread(this.gameCanvas).start();
    }

    public void pauseApp() {
        if (this.gameCanvas != null) {
            this.gameCanvas.hideNotify();
        }
    }

    public void destroyApp(boolean conditional) {
    }

    /**
     * Same first-start setup, but run executes on the calling thread, so this returns only when
     * run returns.
     */
    public void startAppBackup(STA midlet) {
        if (this.gameCanvas != null) {
            this.gameCanvas.showNotify();
            return;
        }
        instance = this;
        this.gameCanvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(this.gameCanvas);
        this.gameCanvas.run();
    }
}
