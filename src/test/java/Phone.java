import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless phone (record stores in memory, fresh each
 * time) and plays it through GameScreen: keys in, the game's own fields out.
 */
final class Phone {

	static final int TITLE = 3, MENU = 4, OPTIONS = 5, BEGIN_LEVEL = 6, PLAY = 7, GAME_OVER = 8,
			LEVEL_CLEAR = 9, CONTROLS = 10, CREDITS = 11, BOARD = 12;

	final EliminatorEliteMIDlet midlet;
	final GameScreen game;

	Phone() {
		Headless.main(new String[] { "--appclassloader", "system", "EliminatorEliteMIDlet" });
		midlet = (EliminatorEliteMIDlet) MIDletBridge.getCurrentMIDlet();
		game = (GameScreen) Display.getDisplay(midlet).getCurrent();
	}

	final Object get(String name) {
		return read(game, name);
	}

	final int getInt(String name) {
		return ((Integer) get(name)).intValue();
	}

	final void set(String name, Object value) {
		try {
			field(game, name).set(game, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** A private field of any of the game's objects. */
	static Object read(Object owner, String name) {
		try {
			return field(owner, name).get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	final int state() {
		return getInt("state");
	}

	final Settings settings() {
		return (Settings) get("settings");
	}

	final Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Holds the key for a few frames, as a thumb would. */
	final void press(int keyCode) {
		game.keyPressed(keyCode);
		sleep(100);
		game.keyReleased(keyCode);
		sleep(100);
	}

	final void waitFor(int state, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (state() != state) {
			Assert.assertTrue("state " + state + " not reached; still " + state(), System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	/** Title, 5, the name typed and OK: the main menu. */
	final void toMenu(String name) {
		waitFor(TITLE, 15000);
		press(Canvas.KEY_NUM5);
		Screen box = (Screen) current();
		box.setString(name);
		box.commandAction(null, box);
		waitFor(MENU, 1000);
	}

	/** Moves the highlight down from the first offered item and selects. */
	final void choose(int downs) {
		for (int i = 0; i < downs; ++i) {
			press(Canvas.KEY_NUM8);
		}
		press(Canvas.KEY_NUM5);
	}

	final void close() {
		game.stopThread();
		sleep(100);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

}
