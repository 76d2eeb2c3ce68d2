import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

	@Test
	public void startShowsLogoIntroThenTitle() {
		Phone phone = new Phone();
		assertEquals(1, phone.state());
		Phone.sleep(3500);
		assertEquals(2, phone.state());
		phone.waitFor(Phone.TITLE, 4000);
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
