import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The room and its door: shut in state 0; state 1 slides it open, and it counts as moving
 * until GameScreen shuts it again.
 */
public final class Door extends Sprite {

	// the doorway within the 176x220 play area
	static final int LEFT = 29;
	static final int TOP = 24;
	static final int WIDTH = 118;
	static final int HEIGHT = 126;

	private int state = 0;

	public Door(GameScreen parent, Image image) {
		this.parent = parent;
		this.image = image;
		// ms to open fully
		setDuration(500);
	}

	public final void setState(int state) {
		this.state = state;
		resetTimer(0);
	}

	public final int getState() {
		return state;
	}

	public final boolean isMoving() {
		return state == 1;
	}

	public final void update(long dt) {
		if (state == 1 && timer < duration) {
			timer = Math.min(timer + dt, duration);
		}
	}

	/**
	 * The image is the whole play area with the door shut; open, the door's part of it slides up
	 * and leaves the dark doorway.
	 */
	public final void paint(Graphics g) {
		int open = (int) (HEIGHT * timer / duration);
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00000000);
		g.fillRect(x + LEFT, y + TOP + HEIGHT - open, WIDTH, open);
		g.setClip(x + LEFT, y + TOP, WIDTH, HEIGHT - open);
		g.drawImage(image, x, y - open, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, parent.getWidth(), parent.getHeight());
	}

}
