/**
 * Times one target: a run of a few seconds, then a short break, then the next run by itself.
 */
public final class Stopwatch {

	private static final long RUN = 3000;
	private static final long BREAK = 1000;
	// The warning covers the last second of a run and the whole break.
	private static final long WARNING = 2000;
	private static final long SHAKE = 125;

	private long time = 0;

	// GameScreen hands itself in; the stopwatch keeps its own time and needs nothing of it.
	public Stopwatch(GameScreen game) {
	}

	public final void reset() {
		time = 0;
	}

	public final void update(long dt) {
		if (time < RUN) {
			// A long frame still ends the run at the break, so the stop is always seen.
			time = Math.min(time + dt, RUN);
		} else {
			time += dt;
			if (time >= RUN + BREAK) {
				time = 0;
			}
		}
	}

	public final boolean isRunning() {
		return time < RUN;
	}

	public final boolean isWarning() {
		return time >= WARNING;
	}

	/**
	 * +1 or -1, flipping a few times a second while warning; 0 otherwise.
	 */
	public final int getShake() {
		if (!isWarning()) {
			return 0;
		}
		return (time / SHAKE) % 2 == 0 ? 1 : -1;
	}

	public final int getSecondsLeft() {
		return isRunning() ? (int) ((RUN - time + 999) / 1000) : 0;
	}

}
