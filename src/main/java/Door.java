import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The door in the play area: shut in state 0; state 1 slides it open, and it counts as moving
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

	public final void paint(Graphics g) {
		int open = (int) (HEIGHT * timer / duration);
		g.setClip(x + LEFT, y + TOP, WIDTH, HEIGHT);
		g.setColor(0x00000000);
		g.fillRect(x + LEFT, y + TOP, WIDTH, HEIGHT);
		g.drawImage(image, x + LEFT, y + TOP - open, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, parent.getWidth(), parent.getHeight());
	}

}
