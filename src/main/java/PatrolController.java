/**
 * Moves a position one unit at a time toward targets picked at random, driven by the elapsed time
 * passed to update. The state number cycles through idle (3), moving (0), paused (1) and waiting
 * (2), then back to idle. Each stage adds dt to its own timer until that timer reaches its
 * duration. When idle runs out, a new target is taken from the owner's nextRandom(12) plus one,
 * redrawn until it differs from the current position, and step becomes +1 or -1. While moving,
 * each full moveDuration advances the position by one step until it reaches the target.
 */
public final class PatrolController {

	private GameScreen owner;

	private int position, target, step;

	private long moveTimer, pauseTimer, waitTimer, idleTimer;

	private long moveDuration, pauseDuration, waitDuration, idleDuration;

	private int state;

	public PatrolController(GameScreen parent) {
		this.owner = parent;
		reset();
	}

	public final void reset() {
		position = 1;
		step = 0;
		moveTimer = pauseTimer = waitTimer = idleTimer = 0;
		moveDuration = 1500;
		pauseDuration = 100;
		waitDuration = 2500;
		idleDuration = 100;
		state = 3;
	}

	public final boolean isMoving() {
		return state == 0;
	}

	public final boolean isWaiting() {
		return state == 2;
	}

	public final int getPosition() {
		return position;
	}

	public final int getStep() {
		return step;
	}

	public final void toIdle() {
		if (state == 3) {
			return;
		}
		idleTimer = 0;
		state = 3;
	}

	public final void update(long dt) {
		if (state == 0) { // moving
			// Time past the duration is dropped when the timer resets, so a dt of 1600 still moves
			// only one unit.
			if ((moveTimer += dt) < moveDuration) {
				return;
			}
			moveTimer = 0;
			position += step;
			if (position == target) {
				if (state != 1) {
					pauseTimer = 0;
					state = 1;
				}
			}
			return;
		}

		if (state == 1) { // paused
			if ((pauseTimer += dt) < pauseDuration) {
				return;
			}
			pauseTimer = 0;
			if (state != 2) {
				waitTimer = 0;
				state = 2;
			}
			return;
		}

		if (state == 2) { // waiting
			if ((waitTimer += dt) < waitDuration) {
				return;
			}
			waitTimer = 0;
			toIdle();
			return;
		}
		
		if (state == 3) { // idle
			if ((idleTimer += dt) < idleDuration) {
				return;
			}
			idleTimer = 0;
			// pick a new position in 1..12 different from the current one
			int pos = position;
			while (pos == position) {
				pos = owner.nextRandom(12) + 1;
			}

			if (state == 0 || position == pos) { // already moving or already there
				return;
			}
			target = pos;
			if (target > position) {
				step = 1;
			} else if (target < position) {
				step = -1;
			}
			moveTimer = 0;
			state = 0;
		}
	}

}
