/*
 * Checks the main menu through Phone's emulated game: name entry, highlight bounds with Resume
 * hidden before play, the music and sound toggles and their saved settings, Continue versus New
 * game, and the controls, credits and more-games screens. Item positions follow from the tests: 1
 * Play, 2 music, 3 sound, 4 best scores, 5 controls, 6 more games, 7 credits, 8 the last. State is
 * read by reflection into GameScreen, Menu and MusicPlayer, and each test gets a fresh Phone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class MenuTest {

	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	private int highlight() {
		// Reads Menu's private highlighted index.
		return ((Integer) Phone.read(phone.get("mainMenu"), "selected")).intValue();
	}

	@Test
	public void nameEntryTakesOnlyANameThenShowsTheMenu() {
		phone.waitFor(Phone.TITLE, 15000);
		phone.press(Canvas.KEY_NUM5);
		Screen box = (Screen) phone.current();
		// A null command is passed since the box ignores which command fired; an empty name leaves
		// the box current.
		box.commandAction(null, box);
		assertSame(box, phone.current());
		box.setString("Ann");
		box.commandAction(null, box);
		phone.waitFor(Phone.MENU, 1000);
		Phone.sleep(200);
		assertSame(phone.game, phone.current());
	}

	@Test
	public void highlightStaysInBoundsAndResumeIsHiddenBeforePlay() {
		phone.toMenu("Ann");
		// Resume is hidden: the highlight starts on Play and cannot go above it.
		assertEquals(1, highlight());
		// UP by game action, not the 2 key; Menu's lower bound keeps the highlight on 1.
		phone.game.keyPressed(phone.game.getKeyCode(Canvas.UP));
		phone.game.keyReleased(phone.game.getKeyCode(Canvas.UP));
		Phone.sleep(100);
		assertEquals(1, highlight());
		for (int i = 0; i < 10; ++i) {
			phone.press(Canvas.KEY_NUM8);
		}
		// Ten downs stop at 8, the last of nine items.
		assertEquals(8, highlight());
		phone.press(Canvas.KEY_NUM2);
		assertEquals(7, highlight());
	}

	@Test
	public void musicAndSoundTogglesFlipTheLabelAndAreSaved() {
		phone.toMenu("Ann");
		String[] items = (String[]) phone.get("mainMenuItems");
		MusicPlayer music = (MusicPlayer) phone.get("music");
		// One down is the music toggle: its label becomes Music: off and playback stops; selecting
		// again, with the highlight unmoved, turns it back on.
		phone.choose(1);
		Phone.sleep(100);
		assertEquals(Strings.get(30), items[2]);
		assertFalse(playing(music));
		phone.choose(0);
		Phone.sleep(100);
		assertEquals(Strings.get(29), items[2]);
		assertTrue(playing(music));
		phone.choose(1);
		Phone.sleep(100);
		assertEquals(Strings.get(32), items[3]);
		// A new Settings reads the record: music on, sound off.
		Settings restarted = new Settings();
		assertTrue(restarted.musicOn);
		assertFalse(restarted.effectsOn);
	}

	private static boolean playing(MusicPlayer music) {
		return ((Boolean) Phone.read(music, "playing")).booleanValue();
	}

	@Test
	public void afterAClearPlayOffersNewGameAndContinue() {
		phone.toMenu("Ann");
		Settings settings = phone.settings();
		// With a level unlocked, Play opens the options menu; Continue resumes bestLevel 3 with
		// bestScore 7, while New game starts level 1 at 0.
		settings.unlockedLevel = 1;
		settings.bestLevel = 3;
		settings.bestScore = 7;
		phone.choose(0);
		phone.waitFor(Phone.OPTIONS, 1000);
		// Back, New game, Continue: the highlight starts on Back.
		phone.choose(2);
		phone.waitFor(Phone.BEGIN_LEVEL, 1000);
		assertEquals(3, phone.getInt("level"));
		assertEquals(7, phone.getInt("score"));

		phone.press(Canvas.KEY_STAR);
		phone.waitFor(Phone.MENU, 1000);
		phone.choose(1);
		phone.waitFor(Phone.OPTIONS, 1000);
		phone.choose(1);
		phone.waitFor(Phone.BEGIN_LEVEL, 1000);
		assertEquals(1, phone.getInt("level"));
		assertEquals(0, phone.getInt("score"));
	}

	@Test
	public void controlsAndCreditsReturnOnFive() {
		phone.toMenu("Ann");
		phone.choose(4);
		phone.waitFor(Phone.CONTROLS, 1000);
		phone.press(Canvas.KEY_NUM5);
		phone.waitFor(Phone.MENU, 1000);

		phone.choose(6);
		phone.waitFor(Phone.CREDITS, 1000);
		// Credits scroll up; moved far above, they restart below y 100.
		int y = phone.getInt("creditsY");
		Phone.sleep(200);
		assertTrue(phone.getInt("creditsY") < y);
		phone.set("creditsY", Integer.valueOf(-1000));
		Phone.sleep(100);
		assertTrue(phone.getInt("creditsY") > 100);
		phone.press(Canvas.KEY_NUM5);
		phone.waitFor(Phone.MENU, 1000);
	}

	@Test
	public void moreGamesShowsAMessageAndComesBack() {
		phone.toMenu("Ann");
		// The alert lasts 3000 ms, so after 3.8 s the game is back in MENU.
		phone.choose(5);
		Phone.sleep(300);
		assertTrue(phone.current() instanceof Alert);
		Phone.sleep(3500);
		assertSame(phone.game, phone.current());
		assertEquals(Phone.MENU, phone.state());
	}

}
