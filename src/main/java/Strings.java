/**
 * The game's texts, looked up by id.
 */
public final class Strings {

	/**
	 * Each entry's index is its id, which the trailing comments give, so an entry can only be
	 * appended without moving ids other classes pass in: Screen uses 16 and 25, Launcher 4 and 26,
	 * LevelBoard 2.
	 */
	private static final String[] TEXTS = {
		"Resume",					// 0
		"New game",					// 1
		"Best scores",				// 2
		"Controls",					// 3
		"More games",				// 4
		"Credits",					// 5
		"Exit",						// 6
		"Loading...",				// 7
		"Clear the building!",		// 8
		"Level",					// 9
		"Game over",				// 10
		"All levels done!",			// 11
		"Level clear",				// 12
		"Press 5",					// 13
		"Controls",					// 14
		"Key",						// 15
		"Your name",				// 16: the name box's title
		"Menu up",					// 17
		"Menu down",				// 18
		"Left",						// 19
		"Right",					// 20
		"Fire / select",			// 21
		"Menu",						// 22
		"Pause",					// 23
		"Paused",					// 24
		"OK",						// 25: the name box's command
		"More games are on the way.",	// 26: the more-games message
		"Action",					// 27
		null,						// 28
		"Music: on",				// 29
		"Music: off",				// 30
		"Sound: on",				// 31
		"Sound: off",				// 32
		null,						// 33
		"Back",						// 34
		"Play",						// 35
		"Continue"					// 36
	};

	/**
	 * No range check: an id outside 0..36 throws ArrayIndexOutOfBoundsException, and ids 28 and 33
	 * return null rather than a text.
	 */
	public static String get(int id) {
		return TEXTS[id];
	}

}
