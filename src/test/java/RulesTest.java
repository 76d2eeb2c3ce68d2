/*
 * Unit checks of two timing and target rules, with no emulator: the Stopwatch's run, warning,
 * shake, break and restart, and the target-time split between enemies and civilians.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {

	@Test
	public void stopwatchRunsStopsForABreakAndRunsAgain() {
		Stopwatch timer = new Stopwatch(null);
		timer.reset();
		assertTrue(timer.isRunning());
		assertEquals(3, timer.getSecondsLeft());
		assertEquals(0, timer.getShake());
		// At 2100 ms: running but warning; 2100/125 is 16, 2225/125 is 17, so shake flips.
		timer.update(2100);
		assertTrue(timer.isRunning());
		assertTrue(timer.isWarning());
		int shake = timer.getShake();
		timer.update(125);
		assertEquals(-shake, timer.getShake());
		// A long frame still stops at the break.
		timer.update(5000);
		assertFalse(timer.isRunning());
		assertTrue(timer.isWarning());
		assertEquals(0, timer.getSecondsLeft());
		timer.update(1000);
		assertTrue(timer.isRunning());
		assertFalse(timer.isWarning());
	}

	@Test
	public void targetTimesOfFiveOrMoreAreCivilians() {
		// Null parent and image are fine: these calls never touch them.
		Crosshair target = new Crosshair(null, null);
		target.setTargetTime(4);
		assertFalse(target.isCivilian());
		target.setTargetTime(5);
		assertTrue(target.isCivilian());
	}

}
