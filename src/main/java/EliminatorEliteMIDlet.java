import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: makes the one GameScreen and starts it.
 */
public final class EliminatorEliteMIDlet extends MIDlet {

	// Set by the main menu's Exit; the run loop ends when it sees it.
	public volatile boolean exitRequested = false;

	private GameScreen screen = null;

	protected final void startApp() {
		Display display = Display.getDisplay(this);
		// After pauseApp the game is only shown again, not started a second time.
		if (screen == null) {
			screen = new GameScreen(this, display);
			display.setCurrent(screen);
			screen.startGame();
		} else {
			display.setCurrent(screen);
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		if (screen != null) {
			screen.stopThread();
		}
		notifyDestroyed();
	}

	/**
	 * Loads /name.png; null when it cannot be read.
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (IOException e) {
			return null;
		}
	}

}
