import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's figure at the bottom of the play area; its image holds two frames side by side,
 * at rest and firing.
 */
public final class Civilian extends Sprite {

	private static final int FRAME_WIDTH = 60;
	private static final int FRAME_HEIGHT = 50;

	private boolean firing = false;

	public Civilian(GameScreen parent, Image image) {
		this.parent = parent;
		this.image = image;
		// ms the firing frame shows
		setDuration(150);
	}

	public final void fire() {
		firing = true;
		resetTimer(0);
	}

	public final void reset() {
		firing = false;
		resetTimer(0);
	}

	public final void update(Stopwatch stopwatch, long dt) {
		if (firing && (timer += dt) >= duration) {
			firing = false;
		}
	}

	public final void paint(Graphics g) {
		int left = x + (176 - FRAME_WIDTH) / 2;
		int top = y + 220 - FRAME_HEIGHT;
		parent.drawClippedImage(g, left, top, FRAME_WIDTH, FRAME_HEIGHT, image, firing ? FRAME_WIDTH : 0, 0);
	}

}
