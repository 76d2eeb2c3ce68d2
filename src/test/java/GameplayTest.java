/*
 * Plays level one through Phone's emulated game and checks the rules GameScreen applies: starting
 * values, scoring on enemies, counting civilian hits, reloading from the reserve, health lost to
 * unhit enemies, game over, pausing, and progress saved on a clear. Tests wait on GameScreen's
 * state and read or overwrite its private fields by reflection, so they depend on those field
 * names. Timing rests on the Stopwatch cycle of a three-second run and a one-second break, and on
 * sleeps long enough for the game thread to run a few frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class GameplayTest {

	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	private void playLevelOne() {
		phone.toMenu("Ann");
		phone.choose(0);
		phone.waitFor(Phone.BEGIN_LEVEL, 1000);
		// The level banner still holds after 2.5 s and gives way to play within another second.
		Phone.sleep(2500);
		assertEquals(Phone.BEGIN_LEVEL, phone.state());
		phone.waitFor(Phone.PLAY, 1000);
	}

	/** Waits for the door to open on an enemy (or a civilian) while the stopwatch runs. */
	private void waitForTarget(boolean civilian) {
		Door door = (Door) phone.get("door");
		Crosshair target = (Crosshair) phone.get("crosshair");
		Stopwatch timer = (Stopwatch) phone.get("timer");
		// The 90 s cap covers many three-second targets until one of the wanted kind shows.
		long end = System.currentTimeMillis() + 90000;
		while (!(door.isMoving() && target.isActive() && target.isCivilian() == civilian
				&& timer.getSecondsLeft() >= 2)) {
			assertTrue("no such target came", System.currentTimeMillis() < end);
			// Enemies let by while waiting must not end the game.
			((ProgressBar) phone.get("healthBar")).setValue(3);
			Phone.sleep(10);
		}
	}

	@Test
	public void levelStartsWithItsEnemiesAndAFullMagazine() {
		playLevelOne();
		// Level 1 begins with 5 enemies, a full magazine of 5, 1 reserve round and 3 health.
		assertEquals(1, phone.getInt("level"));
		assertEquals(5, phone.getInt("enemiesLeft"));
		assertEquals(5, phone.getInt("magazine"));
		assertEquals(1, phone.getInt("reserveAmmo"));
		assertEquals(3, ((ProgressBar) phone.get("healthBar")).getValue());
	}

	@Test
	public void shotsScoreOnEnemiesCountCiviliansAndReload() {
		playLevelOne();
		waitForTarget(false);
		// A hit on the enemy gives 1 point, takes one from enemiesLeft and hides the target.
		phone.press(Canvas.KEY_NUM5);
		assertEquals(1, phone.getInt("score"));
		assertEquals(4, phone.getInt("enemiesLeft"));
		assertFalse(((Crosshair) phone.get("crosshair")).isActive());
		// A second shot at the same target scores nothing.
		phone.press(Canvas.KEY_NUM5);
		assertEquals(1, phone.getInt("score"));
		waitForTarget(true);
		phone.press(Canvas.KEY_NUM5);
		// The civilian hit is counted but scores nothing; three shots so far leave 5 - 3 = 2
		// rounds.
		assertEquals(1, phone.getInt("civilianHits"));
		assertEquals(1, phone.getInt("score"));
		assertEquals(2, phone.getInt("magazine"));

		// An empty magazine reloads what the reserve holds, up to 5.
		phone.set("reserveAmmo", Integer.valueOf(7));
		// With 7 in reserve an empty magazine takes 5, leaving 2; the next reload takes only those
		// 2, leaving 0.
		phone.set("magazine", Integer.valueOf(0));
		Phone.sleep(100);
		assertEquals(5, phone.getInt("magazine"));
		assertEquals(2, phone.getInt("reserveAmmo"));
		phone.set("magazine", Integer.valueOf(0));
		Phone.sleep(100);
		assertEquals(2, phone.getInt("magazine"));
		assertEquals(0, phone.getInt("reserveAmmo"));
	}

	@Test
	public void anUnhitEnemyCostsHealthUntilTheGameIsOver() {
		playLevelOne();
		ProgressBar health = (ProgressBar) phone.get("healthBar");
		waitForTarget(false);
		// The enemy shoots when the stopwatch stops with it still shown, within the 3 s run.
		long end = System.currentTimeMillis() + 4000;
		while (health.getValue() == 3) {
			assertTrue("the enemy did not shoot", System.currentTimeMillis() < end);
			Phone.sleep(10);
		}
		assertEquals(2, health.getValue());
		// At 1 health the next unhit enemy brings health to 0 and GAME_OVER.
		health.setValue(1);
		phone.waitFor(Phone.GAME_OVER, 60000);
		assertEquals(0, health.getValue());
	}

	@Test
	public void theThirdCivilianHitEndsTheGame() {
		playLevelOne();
		// Two hits are preset, so the next civilian hit is the third.
		phone.set("civilianHits", Integer.valueOf(2));
		waitForTarget(true);
		phone.press(Canvas.KEY_NUM5);
		phone.waitFor(Phone.GAME_OVER, 5000);
		// Score 0 still ranks on an empty board.
		phone.waitFor(Phone.BOARD, 5000);
	}

	@Test
	public void pauseStopsTheGameAndStarResumesFromTheMenu() {
		playLevelOne();
		Stopwatch timer = (Stopwatch) phone.get("timer");
		phone.press(Canvas.KEY_POUND);
		assertTrue(((Boolean) phone.get("paused")).booleanValue());
		// While paused the stopwatch is frozen: seconds left and warning stay the same after 1.5
		// s.
		int seconds = timer.getSecondsLeft();
		boolean warning = timer.isWarning();
		Phone.sleep(1500);
		assertEquals(seconds, timer.getSecondsLeft());
		assertEquals(warning, timer.isWarning());
		phone.press(Canvas.KEY_POUND);
		assertFalse(((Boolean) phone.get("paused")).booleanValue());

		// Resume is offered now, and highlighted first.
		phone.press(Canvas.KEY_STAR);
		phone.waitFor(Phone.MENU, 1000);
		phone.choose(0);
		phone.waitFor(Phone.PLAY, 1000);
	}

	@Test
	public void aClearSavesProgressAndTheLastLevelEndsInCredits() {
		playLevelOne();
		// Emptying enemiesLeft clears the level; a fresh Settings reads the record, showing
		// bestLevel 2 and unlockedLevel 1.
		phone.set("enemiesLeft", Integer.valueOf(0));
		phone.waitFor(Phone.LEVEL_CLEAR, 5000);
		Settings saved = new Settings();
		assertEquals(2, saved.bestLevel);
		assertEquals(1, saved.unlockedLevel);
		phone.waitFor(Phone.BEGIN_LEVEL, 4000);
		assertEquals(2, phone.getInt("level"));
		assertEquals(6, phone.getInt("enemiesLeft"));

		// Once a game has run, Resume heads the menu, so one down is Play; options are Back, New
		// game, Continue, and Continue starts at bestLevel 10, whose clear ends in credits.
		phone.settings().bestLevel = 10;
		phone.press(Canvas.KEY_STAR);
		phone.waitFor(Phone.MENU, 1000);
		phone.choose(1);
		phone.waitFor(Phone.OPTIONS, 1000);
		phone.choose(2);
		phone.waitFor(Phone.PLAY, 4000);
		assertEquals(10, phone.getInt("level"));
		phone.set("enemiesLeft", Integer.valueOf(0));
		phone.waitFor(Phone.LEVEL_CLEAR, 5000);
		phone.waitFor(Phone.CREDITS, 4000);
	}

}
