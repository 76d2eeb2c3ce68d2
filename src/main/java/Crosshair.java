import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The target in the doorway, an enemy or a civilian; its image holds the two frames side by side.
 * It walks across the doorway one step per speed ms.
 */
public final class Crosshair extends Sprite {

	private static final int FRAME_WIDTH = 30;
	private static final int FRAME_HEIGHT = 60;
	private static final int STEP = 6;

	private int targetX, targetY;
	private int direction = 1;
	private int targetTime = 0;
	private boolean wasRunning = false;

	public Crosshair(GameScreen parent, Image image) {
		this.parent = parent;
		this.image = image;
	}

	public final void setX(int x) {
		targetX = x;
	}

	public final void setY(int y) {
		targetY = y;
	}

	public final void setVisible(boolean visible) {
		setActive(visible);
	}

	public final void setSpeed(int speed) {
		setDuration(speed);
	}

	public final void setTargetTime(int targetTime) {
		this.targetTime = targetTime;
	}

	// GameScreen gives civilians a target time of 5 or more, enemies less.
	public final boolean isCivilian() {
		return targetTime >= 5;
	}

	public final void update(Civilian player, Stopwatch stopwatch, long dt) {
		boolean running = stopwatch.isRunning();
		if (wasRunning && !running && isActive()) {
			// An enemy still shown when its time is up shoots the player.
			if (!isCivilian()) {
				parent.healthBar.setValue(parent.healthBar.getValue() - 1);
			}
			setActive(false);
		}
		wasRunning = running;
		if (!running) {
			return;
		}
		timer += dt;
		while (timer >= duration) {
			timer -= duration;
			targetX += direction * STEP;
			if (targetX <= 0 || targetX >= Door.WIDTH - FRAME_WIDTH) {
				targetX = Math.max(0, Math.min(targetX, Door.WIDTH - FRAME_WIDTH));
				direction = -direction;
			}
		}
	}

	public final void paint(Graphics g) {
		if (!isActive()) {
			return;
		}
		int left = x + targetX;
		int top = y + Door.TOP + Door.HEIGHT - FRAME_HEIGHT + targetY;
		parent.drawClippedImage(g, left, top, FRAME_WIDTH, FRAME_HEIGHT, image, isCivilian() ? FRAME_WIDTH : 0, 0);
	}

}
