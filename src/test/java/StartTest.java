/*
 * Two tests drive a Phone harness: one times the step from state 1 through 2 to the title, the
 * other reaches the menu, chooses entry 7 and checks the app stopped.
 */
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

	@Test
	public void startShowsLogoIntroThenTitle() {
		Phone phone = new Phone();
		phone.waitFor(1, 5000);
		long logo = System.currentTimeMillis();
		phone.waitFor(2, 5000);
		long intro = System.currentTimeMillis();
		phone.waitFor(Phone.TITLE, 5000);
		// Each gap is taken from when a wait returned, so each of the two stages must last over
		// 2.5 seconds.
		assertTrue(intro - logo > 2500);
		assertTrue(System.currentTimeMillis() - intro > 2500);
		phone.close();
	}

	@Test
	public void exitEndsTheLoopAndDestroysTheMidlet() {
		Phone phone = new Phone();
		phone.toMenu("Ann");
		phone.choose(7);
		Phone.sleep(500);
		assertNull(phone.get("thread"));
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
	}

}
