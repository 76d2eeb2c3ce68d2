import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of items, driven by the completed presses in GameScreen.keyFlags.
 */
public final class Menu {

	// slots of GameScreen.keyFlags
	private static final int KEY_UP = 4;
	private static final int KEY_DOWN = 5;
	private static final int KEY_SELECT = 6;

	// Item 0 (Resume / Back) is offered only while this is true.
	public boolean resumable = false;

	private final int id;
	private final String[] items;
	private final int count;
	private final Rect area;
	private final Font font;
	private int selected = 0;

	public Menu(int id, String[] items, int count, Rect area, Font font) {
		this.id = id;
		this.items = items;
		this.count = count;
		this.area = area;
		this.font = font;
		reset();
	}

	private int first() {
		return resumable ? 0 : 1;
	}

	public final void reset() {
		selected = first();
	}

	public final void update(GameScreen game) {
		boolean[] keys = game.keyFlags;
		if (keys[KEY_UP]) {
			keys[KEY_UP] = false;
			if (selected > first()) {
				--selected;
			}
		}
		if (keys[KEY_DOWN]) {
			keys[KEY_DOWN] = false;
			if (selected < count - 1) {
				++selected;
			}
		}
		if (keys[KEY_SELECT]) {
			keys[KEY_SELECT] = false;
			game.onMenuAction(id, selected);
		}
	}

	public final void paint(Graphics g) {
		int lineHeight = font.getHeight() + 4;
		int y = area.top + (area.bottom - area.top - (count - first()) * lineHeight) / 2;
		g.setFont(font);
		// The labels are read each time: GameScreen swaps the music and sound ones.
		for (int i = first(); i < count; ++i) {
			int x = area.left + (area.right - area.left - font.stringWidth(items[i])) / 2;
			if (i == selected) {
				g.setColor(0x00C00000);
				g.fillRect(area.left + 8, y - 1, area.right - area.left - 16, lineHeight - 2);
			}
			g.setColor(0x00FFFFFF);
			g.drawString(items[i], x, y, Graphics.TOP | Graphics.LEFT);
			y += lineHeight;
		}
	}

}
