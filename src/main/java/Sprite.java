import javax.microedition.lcdui.Image;

public class Sprite {

	protected GameScreen parent = null;

	protected int x, y = 0;

	private boolean active;

	private boolean ready;

	protected long timer;

	protected long duration;

	protected Image image;

	public Sprite() {
		x = 0;
		image = null;
		active = true;
		ready = true;
		timer = 0;
		duration = 15; // default
	}

	/**
	 * Other classes may clear this flag; it is stored as given and read back by isActive.
	 */
	public final void setActive(boolean active) {
		this.active = active;
	}

	public final boolean isActive() {
		return active;
	}

	/**
	 * Called with the level step; the base sprite does nothing here.
	 */
	public void onStep(int levelStep) {
	}

	// the argument is ignored; the timer always goes back to zero
	public final void resetTimer(long timer) {
		this.timer = 0;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
	}

	// the argument is ignored; the sprite is always marked ready
	public final void markReady(boolean done) {
		ready = true;
	}

	public final boolean isReady() {
		return ready;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * ready starts true and markReady only sets it true, so this early return never fires from
	 * this class alone.
	 */
	public void update(long dt) {
		if (!ready) {
			return;
		}
	}

}
