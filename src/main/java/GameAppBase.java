/*
 * Builds the game canvas on the first start, shows it and starts its loop; later starts only
 * re-show what was current. Any command ends the application.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameAppBase extends MIDlet implements CommandListener {
    public AppContext canvas;

    protected final void startApp() throws MIDletStateChangeException {
        Displayable current;
        // A null current displayable marks the first start, so the canvas and its thread are
        // created only once.
        if ((current = Display.getDisplay(this).getCurrent()) == null) {
            this.canvas = new AppContext(this);
            Display.getDisplay(this).setCurrent(this.canvas);
            this.canvas.startGame();
        } else {
            Display.getDisplay(this).setCurrent(current);
        }

    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        this.canvas = null;
    }

    public final void commandAction(Command command, Displayable displayable) {
        this.notifyDestroyed();
    }
}
