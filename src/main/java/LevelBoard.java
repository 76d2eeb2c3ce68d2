import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The best scores, one row per name, kept sorted in an RMS record so they outlast a restart.
 */
public final class LevelBoard {

	private static final String STORE = "scores";
	private static final int ROWS = 5;

	private final Screen screen;
	private final int width, height;
	private final Font font;

	private final String[] names = new String[ROWS];
	private final int[] scores = new int[ROWS];
	private int count = 0;
	private int score = 0;
	private int selection = -1;

	public LevelBoard(Screen screen, int width, int height, Font font) {
		this.screen = screen;
		this.width = width;
		this.height = height;
		this.font = font;
		load();
	}

	public final void setScore(int score) {
		this.score = score;
	}

	/**
	 * The selected row, or -1 when the last shown score did not rank.
	 */
	public final int getSelection() {
		return selection;
	}

	/**
	 * Puts the score under the name typed in the name box, where it ranks, and selects that row.
	 */
	public final void show() {
		String name = screen.getString();
		int row = 0;
		while (row < count && !names[row].equals(name)) {
			++row;
		}
		if (row < count) {
			// A name keeps one row: a game shows its score after every level clear too.
			if (score < scores[row]) {
				selection = -1;
				return;
			}
		} else if (count < ROWS) {
			row = count++;
		} else if (score > scores[ROWS - 1]) {
			row = ROWS - 1;
		} else {
			selection = -1;
			return;
		}
		// Move the row up past every lower score.
		while (row > 0 && scores[row - 1] < score) {
			names[row] = names[row - 1];
			scores[row] = scores[row - 1];
			--row;
		}
		names[row] = name;
		scores[row] = score;
		selection = row;
		save();
	}

	public final void paint(Graphics g) {
		int lineHeight = font.getHeight() + 4;
		int y = (height - (ROWS + 2) * lineHeight) / 2;
		g.setFont(font);
		g.setColor(0x00FFFFFF);
		String title = Strings.get(2);
		g.drawString(title, (width - font.stringWidth(title)) / 2, y, Graphics.TOP | Graphics.LEFT);
		y += lineHeight * 2;
		for (int i = 0; i < count; ++i) {
			if (i == selection) {
				g.setColor(0x00C00000);
				g.fillRect(16, y - 1, width - 32, lineHeight - 2);
			}
			g.setColor(0x00FFFFFF);
			g.drawString((i + 1) + ". " + names[i], 20, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(String.valueOf(scores[i]), width - 20, y, Graphics.TOP | Graphics.RIGHT);
			y += lineHeight;
		}
	}

	private void load() {
		byte[] data = Settings.readRecord(STORE);
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			count = in.readInt();
			for (int i = 0; i < count; ++i) {
				names[i] = in.readUTF();
				scores[i] = in.readInt();
			}
		} catch (IOException e) {
			count = 0;
		}
	}

	private void save() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(count);
			for (int i = 0; i < count; ++i) {
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
		} catch (IOException e) {
		}
		Settings.writeRecord(STORE, bytes.toByteArray());
	}

}
