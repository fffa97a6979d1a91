/*
 * Fires a shulker bullet from the caster at a targeted entity, then follows it with an inner
 * tracker that holds one damage-event subscription and one repeating async task. The tick, hit and
 * end skill names are looked up in a deferred second pass, and looked up again at shoot time if
 * still empty. At each interval the tracker runs the tick skill at the bullet's location, and it
 * runs the end skill once the bullet is invalid or on the ground. When a damage event comes from
 * that exact bullet, the tracker sets or cancels the damage and runs the hit skill. One registry
 * ends the subscription and the task together.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.SkillAdapter;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.compatibility.CompatibilityManager;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableRegistry;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.utils.MythicUtil;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.HashSet;
import java.util.Optional;

import lombok.Getter;

import me.libraryaddict.disguise.DisguiseAPI;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ShulkerBullet;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

@MythicMechanic(author = "Korvanthe", name = "shootshulkerbullet", aliases = {"shootshulker"}, description = "Shoots a shulker bullet at the target entity")
public class ShootShulkerMechanic extends SkillMechanic implements ITargetedEntitySkill {
	// Evaluated per hit against the tracker's cloned metadata and the struck entity; a result of
	// exactly 0 cancels the damage event instead of setting it.
	protected PlaceholderDouble damage;
	@Getter
	protected Boolean bounce;
	protected float startYOffset, startForwardOffset, startSideOffset;
	// These stay empty until the second pass or shoot() resolves the matching names, and a name
	// that matches no skill leaves its Optional empty.
	protected Optional<Skill> onTickSkill = Optional.empty(), onHitSkill = Optional.empty(), onEndSkill = Optional.empty();
	// Holds the time between tick-skill runs; the tracker clamps it to at least 1 tick, so the
	// default 4 means a run every 4 ticks.
	protected PlaceholderDuration tickInterval;
	protected String onTickSkillName, onHitSkillName, onEndSkillName, onStartSkillName;
	@Getter
	protected Boolean fromOrigin;
	// Applied only when a disguise string was configured and the disguise integration reports
	// itself enabled.
	protected Optional<String> disguise = Optional.empty();

	public ShootShulkerMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		// Marks the mechanic as main-thread only, though the tracker it starts runs its tick
		// checks on the async scheduler.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		mlc.getString(new String[]{"type", "t"}, "arrow");
		this.damage = mlc.getPlaceholderDouble(new String[]{"damage", "d"}, 5.0D);
		this.bounce = mlc.getBoolean(new String[]{"bounce"}, false);
		this.tickInterval = mlc.getPlaceholderDuration(new String[]{"interval", "int", "i"}, DurationUnit.TICKS, "4");

		this.startYOffset = mlc.getFloat((new String[]{"startyoffset", "syo"}), 0.0F);
		this.startForwardOffset = mlc.getFloat((new String[]{"forwardoffset", "startfoffset", "sfo"}), 0.0F);
		this.fromOrigin = mlc.getBoolean((new String[]{"fromorigin", "fo"}), false);
		this.disguise = Optional.ofNullable(mlc.getString((new String[]{"disguise"}), (String)null));

		// The tick skill also answers to the generic skill/s/meta/m keys, so a line that names
		// just one skill gets it as the tick skill.
		this.onTickSkillName = mlc.getString(new String[]{"ontickskill", "ontick", "ot", "skill", "s", "meta", "m"});
		this.onHitSkillName = mlc.getString(new String[]{"onhitskill", "onhit", "oh"});
		this.onEndSkillName = mlc.getString(new String[]{"onendskill", "onend", "oe"});


		// The lookup is deferred to the second pass so that skills loaded after this line can
		// still be found; a null name keeps its Optional empty.
		this.getPlugin().getSkillManager().queueSecondPass(() -> {
			if (this.onTickSkillName != null) {
				this.onTickSkill = this.getPlugin().getSkillManager().getSkill(file, this, this.onTickSkillName);
			}

			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "ShootShulker Loaded onTick pointing at " + this.onTickSkillName);
			if (this.onHitSkillName != null) {
				this.onHitSkill = this.getPlugin().getSkillManager().getSkill(file, this, this.onHitSkillName);
			}

			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Loaded onHit pointing at " + this.onHitSkillName);
			if (this.onEndSkillName != null) {
				this.onEndSkill = this.getPlugin().getSkillManager().getSkill(file, this, this.onEndSkillName);
			}

			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Loaded onEnd pointing at " + this.onEndSkillName);
		});
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		return this.shoot(data, target);
	}

	public SkillResult shoot(SkillMetadata data, AbstractEntity target) {
		SkillCaster caster = data.getCaster();
		// Cloned so that the offsets below shift a copy and not the metadata's own origin.
		AbstractLocation origin = data.getOrigin().clone();
		float power = data.getPower();
		// Tries again to resolve any skill the second pass did not find, and caches the result in
		// the shared field for later shots.
		if (!onTickSkill.isPresent() && onTickSkillName != null) this.onTickSkill = this.getPlugin().getSkillManager().getSkill(this.file, this, this.onTickSkillName);
		if (!this.onHitSkill.isPresent() && onHitSkillName != null) this.onHitSkill = this.getPlugin().getSkillManager().getSkill(this.file, this, this.onHitSkillName);
		if (!this.onEndSkill.isPresent() && onEndSkillName != null) this.onEndSkill = this.getPlugin().getSkillManager().getSkill(this.file, this, this.onEndSkillName);
		// Only a positive vertical offset is applied; a negative startYOffset is ignored.
		if (this.startYOffset > 0.0F) {
			origin = origin.add(0.0D, this.startYOffset, 0.0D);
		}

		// Forward and side shifts go through MythicUtil.move relative to the caster, and a zero
		// offset skips the call.
		if (this.startForwardOffset != 0.0F) {
			origin = MythicUtil.move(caster, origin, this.startForwardOffset, 0.0D, 0.0D);
		}

		if (this.startSideOffset != 0.0F) {
			origin = MythicUtil.move(caster, origin, 0.0D, 0.0D, this.startSideOffset);
		}

		// The adapter spawns the bullet aimed at the target and returns its wrapper; the tracker
		// later matches events by this wrapper's UUID.
		AbstractEntity projectile = SkillAdapter.get().shootShulkerBullet(caster, target, origin, this);

		if (disguise.isPresent() && CompatibilityManager.LibsDisguises.enabled)
		  DisguiseAPI.disguiseEntity(BukkitAdapter.adapt(projectile), CompatibilityManager.LibsDisguises.getParsedDisguise(disguise.get()));

		// The tracker registers its subscription and task in its constructor, so no reference to
		// it has to be kept here.
		new ProjectileTracker(data, projectile, power);

		return SkillResult.SUCCESS;
	}

	// Ties one damage subscription and one repeating task to a single bullet through a shared
	// registry, so close() stops both.
	protected class ProjectileTracker implements Runnable, Terminable {

		private final TerminableRegistry registry = TerminableRegistry.create();
		private final int tickInterval;
		private SkillMetadata data;
		private SkillCaster caster;
		private AbstractEntity projectile;
		private float power;
		private boolean hasEnded = false;

		public ProjectileTracker(SkillMetadata metadata, AbstractEntity projectile, float power) {
			this.caster = metadata.getCaster();
			// Deep-cloned and flagged async because the repeating task runs off the main thread,
			// and later casts must not share state with the caller's metadata.
			this.data = metadata.deepClone();
			this.data.setIsAsync(true);
			this.projectile = projectile;
			// Clamped so that a zero interval never reaches runRepeating; for example "0" becomes
			// 1 tick.
			this.tickInterval = Math.max(1, ShootShulkerMechanic.this.tickInterval.get(metadata).getTicks());
			this.power = power;

			// Matches only damage events where this exact bullet hits a living entity; every other
			// bullet has its own tracker.
			this.registry.accept(Events.subscribe(EntityDamageByEntityEvent.class)
					.filter(event -> event.getDamager() instanceof ShulkerBullet)
					.filter(event -> event.getEntity() instanceof LivingEntity)
					.filter(event -> event.getDamager().getUniqueId().equals(projectile.getUniqueId()))
					.handler(this::doHitSkill)
			);

			// Starts with no delay, so the first check runs at once and then repeats every
			// tickInterval ticks.
			this.registry.accept(Schedulers.async().runRepeating(this, 0L, this.tickInterval));
		}

		@Override
		public void run() {

			// End skill
			if (!this.projectile.isValid() || (this.projectile.getBukkitEntity() instanceof Projectile && ((Projectile)this.projectile.getBukkitEntity()).isOnGround())) {
				// The end condition is either an invalid entity or, for a projectile, one resting
				// on the ground.
				this.doEndSkill();
				this.close();
			}

			// Runs on an async thread; each tick skill gets its own clone of the metadata.
			if (ShootShulkerMechanic.this.onTickSkill.isPresent() && ShootShulkerMechanic.this.onTickSkill.get().isUsable(this.data)) {
				// Each run gets a fresh clone that targets the bullet's current location, with the
				// origin at the same point and the power captured when the bullet was fired.
				SkillMetadata sData = this.data.deepClone();
				HashSet<AbstractLocation> targets = new HashSet<>();
				targets.add(this.projectile.getLocation().clone());
				sData.setLocationTargets(targets);
				sData.setOrigin(this.projectile.getLocation().clone());
				sData.setPower(this.power);
				ShootShulkerMechanic.this.onTickSkill.get().execute(sData);
			}
		}

		public void doHitSkill(EntityDamageByEntityEvent event) {
			// Closed first so that tick runs and the end check stop once the bullet has hit
			// something.
			this.close();

			Projectile projectile = (Projectile)event.getDamager();
			AbstractEntity proj = BukkitAdapter.adapt(projectile);
			AbstractEntity target = BukkitAdapter.adapt(event.getEntity());
			HashSet<AbstractEntity> t = Sets.newHashSet();
			t.add(target);

			// The hit metadata is built fresh with the ATTACK trigger, the struck entity as its
			// only target and the bullet's location, not taken from the cloned cast data.
			SkillMetadata meta = new SkillMetadataImpl(SkillTriggers.ATTACK, this.caster, target, proj.getLocation(), t, null, this.power);
			// The damage placeholder is evaluated once for the zero check and again for the value
			// that is set.
			if (ShootShulkerMechanic.this.damage.get(this.data, target) == 0.0) {
				event.setCancelled(true);
			} else {
				event.setDamage(ShootShulkerMechanic.this.damage.get(this.data, target));
			}

			if (onHitSkill.isPresent() && ShootShulkerMechanic.this.onHitSkill.get().isUsable(meta)) {
				ShootShulkerMechanic.this.onHitSkill.get().execute(meta);
			}

		}

		private void doEndSkill() {
			// hasEnded keeps the end skill from running twice if run() sees the end condition
			// again before the task stops; the flag is set only when an end skill is present.
			if (!hasEnded && ShootShulkerMechanic.this.onEndSkill.isPresent()) {
				if (ShootShulkerMechanic.this.onEndSkill.get().isUsable(this.data)) {
					SkillMetadata sData = this.data.deepClone();
					HashSet<AbstractLocation> targets = new HashSet<>();
					targets.add(this.projectile.getLocation().clone());
					sData.setLocationTargets(targets);
					sData.setOrigin(this.projectile.getLocation().clone());
					sData.setPower(this.power);
					ShootShulkerMechanic.this.onEndSkill.get().execute(sData);
				}
			this.hasEnded = true;
			}
		}

		@Override
		public void close() {
			// Ends both the event subscription and the repeating task, and is reached from both
			// the end path and the hit path.
			this.registry.terminate();
		}
	}
}
