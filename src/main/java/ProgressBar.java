/*
 * Draws a horizontal bar that is filled in proportion to value over maxValue, inside a shaded
 * border. The constructor builds a 72 by 7 bar at the given position with a maximum of 3, and it
 * starts full.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {

	private int x, y;

	private int width, height;

	private int maxValue, value;

	private int borderRed, borderGreen, borderBlue;

	private int fillRed, fillGreen, fillBlue;

	private boolean visible;

	public ProgressBar(int x, int y, int width, int height, int borderRed,
			int borderGreen, int borderBlue, int fillRed, int fillGreen,
			int fillBlue, int maxValue) {

		this.x = x;
		this.y = y;
		this.width = 72;
		this.height = 7;
		this.maxValue = 3;
		this.value = this.maxValue;

		this.borderRed = 180;
		this.borderGreen = 180;
		this.borderBlue = 180;

		this.fillRed = 255;
		this.fillGreen = 0;
		this.fillBlue = 0;

		this.visible = true;
	}

	public final int getValue() {
		return value;
	}

	/**
	 * Clamps into 0..maxValue, so -2 becomes 0 and 5 becomes 3.
	 */
	public final void setValue(int value) {
		this.value = value;
		if (this.value < 0) {
			this.value = 0;
		}
		if (this.value > maxValue) {
			this.value = maxValue;
		}
	}

	public final void draw(Graphics g) {
		if (!visible) {
			return;
		}

		// bar
		g.setColor(fillRed, fillGreen, fillBlue);
		// Integer scaling: value 2 gives 2*72/3 = 48 pixels, and value 0 fills nothing.
		g.fillRect(x + 1, y + 1, value * width / maxValue, height);

		// 3D border
		g.setColor(borderRed / 2, borderGreen / 2, borderBlue / 2);
		g.drawLine(x, y, x + width, y);
		g.drawLine(x, y, x, y + height);

		g.setColor(borderRed, borderGreen, borderBlue);
		g.drawRect(x + 1, y + 1, width, height);
	}

}
