package io.lumine.mythic.bukkit.utils.cooldown;

/**
 * A timer that lets an action through at most once per period.
 */
public class Cooldown {

	private final long timeoutMillis;
	private long lastTested = 0;

	private Cooldown(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * A cooldown of this many server ticks, at 20 ticks a second.
	 */
	public static Cooldown ofTicks(long ticks) {
		// 50 ms per tick, so ofTicks(20) gives a 1000 ms period.
		return new Cooldown(ticks * 50);
	}

	/**
	 * True when the period has passed since the last time this returned true (or always the first
	 * time); it then starts the period again.
	 */
	public synchronized boolean test() {
		long now = System.currentTimeMillis();
		// Zero means it has never passed, so the first call always passes. If the clock goes
		// backwards, the difference is negative and the call is refused.
		if (this.lastTested != 0 && now - this.lastTested < this.timeoutMillis) return false;
		this.lastTested = now;
		return true;
	}
}
