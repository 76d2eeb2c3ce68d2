/*
 * Checks the best-scores board through Phone's emulated game: reaching it from the main menu and
 * leaving on 5, a lost game showing the board only when its score ranks, and LevelBoard's ranking
 * rules and reload from its record. Tests mix real key presses with direct calls to LevelBoard and
 * reflective writes to GameScreen fields. JUnit makes a new instance per test, so each test starts
 * its own Phone and the After method stops its game thread.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class BoardTest {

	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	/** Plays from the menu and loses with that score. */
	private void loseWith(int score) {
		phone.choose(0);
		phone.waitFor(Phone.PLAY, 4000);
		// The score is written straight into GameScreen and health set to 0, which is what brings
		// on GAME_OVER with that score.
		phone.set("score", Integer.valueOf(score));
		((ProgressBar) phone.get("healthBar")).setValue(0);
		phone.waitFor(Phone.GAME_OVER, 5000);
	}

	@Test
	public void bestScoresFromTheMenuReturnOnFive() {
		phone.toMenu("Ann");
		// Three downs from Play reach the fifth item, the best-scores entry.
		phone.choose(3);
		phone.waitFor(Phone.BOARD, 1000);
		phone.press(Canvas.KEY_NUM5);
		phone.waitFor(Phone.MENU, 1000);
	}

	@Test
	public void aRankingGameShowsTheBoardAndOneThatDoesNotTheMenu() {
		phone.toMenu("Ann");
		LevelBoard board = (LevelBoard) phone.get("board");
		// Ann's 9 is recorded before any game, so her later 4 cannot replace it: a name keeps one
		// row and a lower score leaves selection at -1.
		board.setScore(9);
		board.show();
		loseWith(4);
		// Ann's 9 stands, so the 4 does not rank.
		phone.waitFor(Phone.MENU, 4000);

		((Screen) phone.get("screen")).setString("Bob");
		// Under Bob the same 4 is a new name on a board with room; it stays below Ann's 9, so it
		// lands in row 1.
		loseWith(4);
		phone.waitFor(Phone.BOARD, 4000);
		assertEquals(1, board.getSelection());
	}

	@Test
	public void oneRowPerNameSortedAndKeptAcrossARestart() {
		phone.waitFor(Phone.TITLE, 15000);
		Screen name = (Screen) phone.get("screen");
		LevelBoard board = (LevelBoard) phone.get("board");
		name.setString("Ann");
		board.setScore(3);
		// Empty board: Ann's 3 takes row 0; her 2 next is below her own row, so nothing changes
		// and selection is -1.
		board.show();
		assertEquals(0, board.getSelection());
		board.setScore(2);
		board.show();
		assertEquals(-1, board.getSelection());
		name.setString("Bob");
		board.setScore(5);
		// Bob's 5 starts in row 1 and moves up past Ann's 3 into row 0.
		board.show();
		assertEquals(0, board.getSelection());
		// P3's 3 stays below Ann's 3, since rows move up only past strictly lower scores.
		for (int i = 1; i <= 3; ++i) {
			name.setString("P" + i);
			board.setScore(i);
			board.show();
		}
		// Full: Bob 5, Ann 3, P3 3, P2 2, P1 1. A 1 no longer ranks, a 4 does.
		name.setString("Cy");
		board.setScore(1);
		// The board is full and 1 is not above the last row's 1, so Cy does not rank; 4 replaces
		// P1 and moves up past 2, 3 and 3 to row 1.
		board.show();
		assertEquals(-1, board.getSelection());
		board.setScore(4);
		board.show();
		assertEquals(1, board.getSelection());

		// The constructor reloads the saved record; the null font is only read by paint, which is
		// not called here.
		LevelBoard restarted = new LevelBoard(name, 176, 220, null);
		name.setString("Ann");
		restarted.setScore(3);
		restarted.show();
		// Ann's 3 equals her row and stays below Cy's 4, so row 2 shows the reloaded order; Zed's
		// 2 then ties the last row and does not rank.
		assertEquals(2, restarted.getSelection());
		name.setString("Zed");
		restarted.setScore(2);
		restarted.show();
		assertEquals(-1, restarted.getSelection());
	}

}
