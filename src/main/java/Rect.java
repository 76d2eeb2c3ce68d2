/**
 * A screen rectangle by its edges; GameScreen moves them to centre the play area.
 */
public final class Rect {

	public int left, top, right, bottom;

	public Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

}
