/*
 * Delays a skill by a cast time and fires skills for its start, each tick, its end and its
 * interruption. cast builds a CastTracker, which runs onStart at once and then schedules itself to
 * run on the main thread every tick. Each run checks whether the caster is gone or has moved,
 * counts ticks and finally runs onCast. The four skills are looked up by name only when the pass
 * queued in the constructor runs, so until then all four Optionals are empty and nothing fires.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.core.holograms.HologramManager;
import io.lumine.mythic.core.holograms.types.CastBar;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

import lombok.Getter;

/**
 * Casts a skill after a cast time: onStart runs at once, onTick every tick while casting,
 * onCast when the time is up, onInterrupt when the caster moves (if cancelOnMove) or dies. The
 * casting text rides on the caster as a cast bar until the cast ends.
 */
@MythicMechanic(author = "Ashijin", name = "cast", description = "Casts a skill after a cast time, with skills for its start, ticks, end and interruption")
public class CastMechanic extends SkillMechanic implements INoTargetSkill {

	@MythicField(name = "duration", aliases = { "d", "casttime", "ct" }, description = "The cast time in ticks", defValue = "20")
	protected PlaceholderInt duration;
	@MythicField(name = "cancelonmove", aliases = { "com" }, description = "Whether moving interrupts the cast", defValue = "false")
	protected boolean cancelOnMove;
	@MythicField(name = "castingtext", aliases = { "text", "t" }, description = "The text shown while casting")
	protected PlaceholderString castingText;

	/**
	 * Skill names as written in the config; each is turned into the matching Optional below by the
	 * queued pass, and a name left null keeps its Optional empty.
	 */
	protected String onStartName, onTickName, onCastName, onInterruptName;
	protected Optional<Skill> onStart = Optional.empty(), onTick = Optional.empty(), onCast = Optional.empty(), onInterrupt = Optional.empty();

	public CastMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		// Each option accepts several keys; the first array entry is the full name and the rest
		// are short aliases.
		this.duration = mlc.getPlaceholderInteger(new String[] { "duration", "d", "casttime", "ct" }, 20);
		this.cancelOnMove = mlc.getBoolean(new String[] { "cancelonmove", "com" }, false);
		this.castingText = mlc.getPlaceholderString(new String[] { "castingtext", "text", "t" }, null);

		this.onStartName = mlc.getString(new String[] { "onstart", "os" }, null);
		this.onTickName = mlc.getString(new String[] { "ontick", "ot" }, null);
		this.onCastName = mlc.getString(new String[] { "oncast", "oc", "skill", "s" }, null);
		this.onInterruptName = mlc.getString(new String[] { "oninterrupt", "oi" }, null);

		// Deferred lookup of the four skills; this is the only place the Optionals are set.
		manager.queueSecondPass(() -> {
			if (this.onStartName != null) this.onStart = manager.getSkill(this.file, this, this.onStartName);
			if (this.onTickName != null) this.onTick = manager.getSkill(this.file, this, this.onTickName);
			if (this.onCastName != null) this.onCast = manager.getSkill(this.file, this, this.onCastName);
			if (this.onInterruptName != null) this.onInterrupt = manager.getSkill(this.file, this, this.onInterruptName);
		});
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		// The tracker schedules itself in its constructor, so the result is SUCCESS even if the
		// cast is later interrupted.
		new CastTracker(data);
		return SkillResult.SUCCESS;
	}

	/**
	 * One running cast.
	 */
	public class CastTracker implements IParentSkill, Runnable {

		@Getter
		private final SkillMetadata data;
		@Getter
		private final int castTime;
		@Getter
		private int ticksElapsed = 0;
		@Getter
		private final String castingText;
		private final AbstractLocation startLocation;
		private final CastBar castBar;
		private final Task task;
		private boolean cancelled = false;

		public CastTracker(SkillMetadata data) {
			this.data = data;
			// Marks this tracker as the calling event of the metadata; the interrupt skill clears
			// it again on its clone.
			this.data.setCallingEvent(this);
			// A negative duration is clamped to 0, which makes the first run finish the cast with
			// no onTick call.
			this.castTime = Math.max(0, CastMechanic.this.duration.get(data));
			this.castingText = CastMechanic.this.castingText == null ? null : CastMechanic.this.castingText.get(data);
			// The fixed reference point for the cancel-on-move check.
			this.startLocation = data.getCaster().getLocation().clone();
			this.castBar = ((HologramManager) getPlugin().getHologramManager()).createCastBar(this, this.castingText);

			CastMechanic.this.onStart.ifPresent(skill -> skill.execute(data.deepClone()));
			// A delay and period of 1 tick: with castTime 20, runs 1 to 20 fire onTick while
			// ticksElapsed goes 0 to 19, and run 21 sees 20 >= 20 and fires onCast.
			this.task = Schedulers.sync().runRepeating(this, 1, 1);
		}

		public SkillCaster getCaster() {
			return this.data.getCaster();
		}

		public AbstractEntity getEntity() {
			return this.data.getCaster().getEntity();
		}

		/**
		 * How far the cast has come, from 0 to 1.
		 */
		public double getProgress() {
			// For example, 5 of 20 ticks gives 0.25; a zero cast time reports 1 so no division by
			// zero occurs.
			return this.castTime <= 0 ? 1D : Math.min(1D, (double) this.ticksElapsed / this.castTime);
		}

		public int getTicksRemaining() {
			return Math.max(0, this.castTime - this.ticksElapsed);
		}

		@Override
		public void run() {
			if (this.cancelled) {
				this.task.stop();
				return;
			}
			final AbstractEntity entity = this.getEntity();
			// A squared distance over 0.01 means the caster moved more than 0.1 blocks from where
			// the cast began.
			if (entity == null || entity.isDead() || !entity.isValid()
					|| (CastMechanic.this.cancelOnMove && entity.getLocation().distanceSquared(this.startLocation) > 0.01D)) {
				this.interrupt();
				return;
			}
			if (this.ticksElapsed >= this.castTime) {
				this.task.stop();
				// The bar is closed before onCast runs, so the skill never sees it still open.
				this.closeBar();
				CastMechanic.this.onCast.ifPresent(skill -> skill.execute(this.data.deepClone()));
				return;
			}
			CastMechanic.this.onTick.ifPresent(skill -> skill.execute(this.data.deepClone()));
			this.ticksElapsed++;
		}

		public void interrupt() {
			// The flag makes any run already queued stop the task without doing anything else.
			this.cancelled = true;
			this.task.stop();
			this.closeBar();
			CastMechanic.this.onInterrupt.ifPresent(skill -> skill.execute(this.data.deepClone().setCallingEvent(null)));
		}

		private void closeBar() {
			// Errors while closing the bar are swallowed so the end or interrupt skill still runs.
			try {
				if (this.castBar != null) this.castBar.close();
			} catch (Exception ignored) {
			}
		}

		@Override
		public boolean getCancelled() {
			return this.cancelled;
		}

		@Override
		public void setCancelled() {
			this.interrupt();
		}
	}
}
