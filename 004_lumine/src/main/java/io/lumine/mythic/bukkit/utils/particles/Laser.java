package io.lumine.mythic.bukkit.utils.particles;

import com.google.common.base.Preconditions;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Guardian;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * A beam drawn between two points. It shows once {@link #start(Plugin)} is called and goes away on
 * {@link #stop()}.
 */
public abstract class Laser {

	/**
	 * Both hold copies, so later changes to the caller's Location objects do not move the beam.
	 */
	protected Location start;
	protected Location end;
	/**
	 * How long the beam shows, in seconds; -1 for no limit.
	 */
	protected final int duration;
	/**
	 * How far away players see the beam, in blocks; -1 for the server's default view range.
	 */
	protected final int distance;

	protected Plugin plugin;
	protected boolean started = false;

	protected Laser(Location start, Location end, int duration, int distance) {
		Preconditions.checkNotNull(start, "start");
		Preconditions.checkNotNull(end, "end");
		this.start = start.clone();
		this.end = end.clone();
		this.duration = duration;
		this.distance = distance;
	}

	public abstract void start(Plugin plugin);

	public abstract void stop();

	/**
	 * Moves the end of the beam to the location in even steps over the given ticks, then runs the
	 * callback. With zero ticks, or before the beam is started, it moves at once.
	 */
	public abstract void moveEnd(Location location, int ticks, Runnable callback);

	public boolean isStarted() {
		return this.started;
	}

	/**
	 * The guardian's beam: an invisible, still guardian at the start locks its beam onto an
	 * invisible marker armor stand at the end. Both are ordinary entities, so players within the
	 * server's tracking range see it.
	 */
	public static class GuardianLaser extends Laser {

		private Guardian guardian;
		private ArmorStand target;
		private BukkitTask moveTask;
		private BukkitTask stopTask;

		/**
		 * @throws ReflectiveOperationException kept for callers that build the beam through the
		 *         server's internals; this entity-based beam does not throw it
		 */
		public GuardianLaser(Location start, Location end, int duration, int distance) throws ReflectiveOperationException {
			super(start, end, duration, distance);
		}

		@Override
		public void start(Plugin plugin) {
			Preconditions.checkState(!this.started, "Laser already started");
			this.plugin = plugin;
			this.started = true;

			// The target is spawned first so the guardian can be locked onto it as soon as it
			// exists.
			this.target = this.end.getWorld().spawn(this.end, ArmorStand.class);
			this.target.setVisible(false);
			this.target.setMarker(true);
			this.target.setGravity(false);
			this.target.setInvulnerable(true);
			// Not persistent, so the entity is not saved with its chunk if stop is never called.
			this.target.setPersistent(false);

			this.guardian = this.start.getWorld().spawn(this.start, Guardian.class);
			this.guardian.setInvisible(true);
			// Without AI the guardian neither moves nor picks another target.
			this.guardian.setAI(false);
			this.guardian.setSilent(true);
			this.guardian.setGravity(false);
			this.guardian.setInvulnerable(true);
			this.guardian.setPersistent(false);
			this.guardian.setTarget(this.target);
			this.guardian.setLaser(true);

			if (this.duration > 0) {
				// Seconds to ticks at 20 per second: a duration of 3 stops after 60 ticks. 0 or -1
				// means no automatic stop.
				this.stopTask = plugin.getServer().getScheduler().runTaskLater(plugin, this::stop, this.duration * 20L);
			}
		}

		@Override
		public void stop() {
			// A second call, or a call before start, does nothing.
			if (!this.started) {
				return;
			}
			this.started = false;
			if (this.moveTask != null) {
				this.moveTask.cancel();
				this.moveTask = null;
			}
			if (this.stopTask != null) {
				this.stopTask.cancel();
				this.stopTask = null;
			}
			if (this.guardian != null) {
				this.guardian.remove();
				this.guardian = null;
			}
			if (this.target != null) {
				this.target.remove();
				this.target = null;
			}
		}

		@Override
		public void moveEnd(Location location, int ticks, Runnable callback) {
			Preconditions.checkNotNull(location, "location");
			// A new move replaces one still running; the earlier callback then never runs.
			if (this.moveTask != null) {
				this.moveTask.cancel();
				this.moveTask = null;
			}
			final Location destination = location.clone();
			if (!this.started || ticks <= 0) {
				setEnd(destination);
				if (callback != null) {
					callback.run();
				}
				return;
			}
			// Per-tick offset from the current end: moving 10 blocks over 20 ticks steps 0.5
			// blocks each tick.
			final Vector step = destination.toVector().subtract(this.end.toVector()).multiply(1D / ticks);
			this.moveTask = new BukkitRunnable() {
				private int done = 0;

				@Override
				public void run() {
					this.done++;
					// The last tick places the end exactly on the destination, so rounding in the
					// steps cannot leave it short.
					if (this.done >= ticks) {
						cancel();
						GuardianLaser.this.moveTask = null;
						setEnd(destination);
						if (callback != null) {
							callback.run();
						}
					} else {
						setEnd(GuardianLaser.this.end.clone().add(step));
					}
				}
			}.runTaskTimer(this.plugin, 1L, 1L);
		}

		private void setEnd(Location location) {
			this.end = location;
			// After stop there is no target, so only the stored end changes.
			if (this.target != null) {
				this.target.teleport(location);
			}
		}
	}
}
