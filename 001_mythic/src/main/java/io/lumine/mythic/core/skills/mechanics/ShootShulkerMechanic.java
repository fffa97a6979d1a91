/*
 * Shoots a shulker bullet from the skill origin at a target entity, then follows that bullet with
 * its own tracker that fires configured skills. The constructor reads damage, tick interval, start
 * offsets, an optional disguise and three skill names from the line config, and queues a second
 * pass that turns the names into skills; shoot looks up any that are still empty at cast time.
 * Each cast spawns the bullet and builds a ProjectileTracker, which subscribes to damage events
 * for that one bullet and schedules itself on a repeating task. On each tick the tracker runs the
 * tick skill at the bullet's location, and it ends the flight when the bullet is invalid or on the
 * ground. On a hit it sets or cancels the damage and runs the hit skill; closing terminates its
 * registry, which holds both the subscription and the task.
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
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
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

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ShulkerBullet;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Registers the mechanic as shootshulkerbullet, with shootshulker as an alias.
 */
@MythicMechanic(
        author = "ExampleAuthor",
        name = "shootshulkerbullet",
        aliases = "shootshulker",
        description = "Shoots a shulker bullet at the target entity"
)
public class ShootShulkerMechanic extends SkillMechanic implements ITargetedEntitySkill {

    /**
     * Damage for each hit, evaluated against the hit entity (default 5); a value of exactly 0
     * cancels the damage event instead of setting it.
     */
    protected PlaceholderDouble damage;
    /**
     * Evaluated per cast against the metadata; they shift the start point away from the origin
     * before the bullet spawns.
     */
    protected PlaceholderFloat startYOffset, startForwardOffset;
    protected float startSideOffset;
    @Getter
    protected Boolean bounce;
    /**
     * Each stays empty when its name is absent or the skill manager lookup returns empty, and
     * every use checks isPresent first.
     */
    protected Optional<Skill> onTickSkill = Optional.empty(), onHitSkill = Optional.empty(), onEndSkill = Optional.empty();
    @Getter
    protected Boolean fromOrigin;
    /**
     * Time between tracker ticks, default "4" ticks; the tracker floors the tick count to 1.
     */
    protected PlaceholderDuration tickInterval;
    /**
     * Raw names are kept so that shoot can retry a lookup the second pass could not complete.
     */
    protected String onTickSkillName, onHitSkillName, onEndSkillName, onStartSkillName;
    protected Optional<String> disguise = Optional.empty();

    public ShootShulkerMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // Marks the mechanic as one that may only run synchronously.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        mlc.getString(new String[] { "type", "t" }, "arrow");
        this.damage = mlc.getPlaceholderDouble(new String[] { "damage", "d" }, 5.0D);
        this.bounce = mlc.getBoolean(new String[] { "bounce" }, false);
        this.tickInterval = mlc.getPlaceholderDuration(new String[] { "interval", "int", "i" }, DurationUnit.TICKS, "4");

        this.startYOffset = mlc.getPlaceholderFloat(new String[] { "startyoffset", "syo" }, 0.0F);
        this.startForwardOffset = mlc.getPlaceholderFloat(new String[] { "forwardoffset", "startfoffset", "sfo" }, 0.0F);

        this.fromOrigin = mlc.getBoolean(new String[] { "fromorigin", "fo" }, false);

        this.disguise = Optional.ofNullable(mlc.getString(new String[] { "disguise" }, null));

        // The tick skill also accepts the generic skill, s, meta and m keys.
        this.onTickSkillName = mlc.getString(new String[] { "ontickskill", "ontick", "ot", "skill", "s", "meta", "m" });
        this.onHitSkillName = mlc.getString(new String[] { "onhitskill", "onhit", "oh" });
        this.onEndSkillName = mlc.getString(new String[] { "onendskill", "onend", "oe" });

        // Skill lookups wait for the skill manager's second pass instead of running in the
        // constructor, so a name can point at a skill defined elsewhere in the config.
        this.getPlugin().getSkillManager().queueSecondPass(() -> {
            if (this.onTickSkillName != null) this.onTickSkill = this.getPlugin().getSkillManager().getSkill(file, this, this.onTickSkillName);
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "ShootShulker Loaded onTick pointing at " + this.onTickSkillName);
            if (this.onHitSkillName != null) this.onHitSkill = this.getPlugin().getSkillManager().getSkill(file, this, this.onHitSkillName);
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Loaded onHit pointing at " + this.onHitSkillName);
            if (this.onEndSkillName != null) this.onEndSkill = this.getPlugin().getSkillManager().getSkill(file, this, this.onEndSkillName);
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Loaded onEnd pointing at " + this.onEndSkillName);
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        return shoot(data, target);
    }

    public SkillResult shoot(SkillMetadata data, AbstractEntity target) {
        SkillCaster skillCaster = data.getCaster();
        // Cloned so that the offsets below build a new start point instead of changing the
        // metadata's own origin.
        AbstractLocation from = data.getOrigin().clone();
        float power = data.getPower();

        // A cast-time fallback for each name the second pass left unresolved; it is retried on
        // every cast while the Optional stays empty.
        if (!this.onTickSkill.isPresent()) {
            if (this.onTickSkillName != null)
                this.onTickSkill = this.getPlugin().getSkillManager().getSkill(this.file, this, this.onTickSkillName);
        }

        if (!this.onHitSkill.isPresent()) {
            if (this.onHitSkillName != null)
                this.onHitSkill = this.getPlugin().getSkillManager().getSkill(this.file, this, this.onHitSkillName);
        }

        if (!this.onEndSkill.isPresent()) {
            if (this.onEndSkillName != null)
                this.onEndSkill = this.getPlugin().getSkillManager().getSkill(this.file, this, this.onEndSkillName);
        }

        float yOff = this.startYOffset.get(data);
        float fOff = this.startForwardOffset.get(data);

        // Only a positive vertical offset moves the start: syo=1.5 raises it 1.5 blocks, while
        // syo=0 or syo=-1 leaves it unchanged.
        if (yOff > 0.0D) from = from.add(0.0D, yOff, 0.0D);
        // The forward offset goes in as the first component of a move relative to the caster's
        // entity; the side offset goes in as the third.
        if (fOff != 0.0D) from = MythicUtil.move(BukkitAdapter.adapt(skillCaster.getEntity()), from, fOff, 0.0D, 0.0D);
        if (this.startSideOffset != 0.0D) from = MythicUtil.move(BukkitAdapter.adapt(skillCaster.getEntity()), from, 0.0D, 0.0D, this.startSideOffset);

        AbstractEntity projectile = SkillAdapter.get().shootShulkerBullet(skillCaster, target, from, this);

        // The bullet gets a disguise only if one is configured and the LibsDisguises hook exists
        // and is enabled; otherwise it flies undisguised.
        if (this.disguise.isPresent()) {
            this.getPlugin().getCompatibility();
            if (CompatibilityManager.LibsDisguises != null && CompatibilityManager.LibsDisguises.enabled) {
                Entity projectileEntity = BukkitAdapter.adapt(projectile);
                this.getPlugin().getCompatibility();
                DisguiseAPI.disguiseEntity(projectileEntity, CompatibilityManager.LibsDisguises.getParsedDisguise(this.disguise.get()));
            }
        }

        // The tracker registers itself for hit events and ticking on construction
        new ProjectileTracker(data, projectile, power);

        // Success means only that the bullet was spawned; the tick, hit and end skills run later
        // from the tracker.
        return SkillResult.SUCCESS;
    }

    /**
     * One tracker per bullet; it is never stored, and its subscription and scheduled task keep it
     * working.
     */
    protected class ProjectileTracker implements Runnable, Terminable {
        /**
         * Holds the event subscription and the repeating task, so a single terminate stops both.
         */
        private final TerminableRegistry registry = TerminableRegistry.create();
        private SkillMetadata data;
        private SkillCaster caster;
        private AbstractEntity projectile;
        /**
         * Keeps the end skill to one run per tracker.
         */
        private boolean hasEnded = false;
        private final int tickInterval;
        private float power;

        /**
         * The first parameter is the cast's metadata, despite its name; only its caster is kept as
         * caster.
         */
        public ProjectileTracker(SkillMetadata caster, AbstractEntity projectile, float power) {
            this.caster = caster.getCaster();
            // A deep clone keeps later changes to the caller's metadata from reaching this
            // tracker; the copy is marked async.
            this.data = caster.deepClone();
            this.data.setIsAsync(true);
            this.projectile = projectile;
            // The interval is evaluated against the original metadata: a value of 4 ticks gives a
            // 4-tick period, and 0 is raised to 1.
            this.tickInterval = Math.max(1, ShootShulkerMechanic.this.tickInterval.get(caster).getTicks());
            this.power = power;

            // The three filters keep only events whose damager is a ShulkerBullet, whose victim is
            // living, and whose damager UUID matches this bullet, so hits from other bullets are
            // ignored.
            this.registry.accept(Events.subscribe(EntityDamageByEntityEvent.class)
                    .filter(event -> event.getDamager() instanceof ShulkerBullet)
                    .filter(event -> event.getEntity() instanceof LivingEntity)
                    .filter(event -> event.getDamager().getUniqueId().equals(projectile.getUniqueId()))
                    .handler(this::doHitSkill));

            // A delay of 0 makes the first tick run at once, then every tickInterval ticks.
            this.registry.accept(Schedulers.async().runRepeating(this, 0L, this.tickInterval));
        }

        @Override
        public void run() {
            // The end condition is an invalid bullet, or a Projectile bullet resting on the
            // ground; the end skill runs before the registry is terminated.
            if (!this.projectile.isValid() || (this.projectile.getBukkitEntity() instanceof Projectile && (
                    (Projectile)this.projectile.getBukkitEntity()).isOnGround())) {
                doEndSkill();
                close();
            }

            // The tick skill gets a copy without targets, whose only location target and origin
            // are the bullet's current location, and the power captured at cast.
            if (ShootShulkerMechanic.this.onTickSkill.isPresent() && ((Skill)ShootShulkerMechanic.this.onTickSkill.get()).isUsable(this.data)) {
                SkillMetadata sData = this.data.deepCloneNoTargets();
                HashSet<AbstractLocation> targets = new HashSet<>();
                targets.add(this.projectile.getLocation().clone());
                sData.setLocationTargets(targets);
                sData.setOrigin(this.projectile.getLocation().clone());
                sData.setPower(power);
                ((Skill)ShootShulkerMechanic.this.onTickSkill.get()).execute(sData);
            }
        }

        /**
         * Closing first terminates the subscription and the repeating task, so further events and
         * ticks stop reaching this tracker.
         */
        public void doHitSkill(EntityDamageByEntityEvent event) {
            close();

            Projectile projectile = (Projectile)event.getDamager();
            AbstractEntity proj = BukkitAdapter.adapt((Entity)projectile);
            AbstractEntity target = BukkitAdapter.adapt((Entity)event.getEntity());
            HashSet<AbstractEntity> t = Sets.newHashSet();
            t.add(target);
            // The hit metadata is built fresh: ATTACK trigger, the original caster, the hit entity
            // as both trigger and sole target, the bullet's location, and the cast power.
            SkillMetadata meta = new SkillMetadataImpl(SkillTriggers.ATTACK, this.caster, target, proj.getLocation(), t, null, power);


            // The damage is evaluated with the tracker's cloned metadata and the hit entity; for
            // example, damage=0 cancels the event, while damage=8 sets it to 8.
            if (ShootShulkerMechanic.this.damage.get(data, target) == 0.0){
                event.setCancelled(true);
            } else{
                event.setDamage(ShootShulkerMechanic.this.damage.get(data, target));
            }

            if (ShootShulkerMechanic.this.onHitSkill.isPresent() && ((Skill) ShootShulkerMechanic.this.onHitSkill.get()).isUsable(meta)) {
                ((Skill)ShootShulkerMechanic.this.onHitSkill.get()).execute(meta);
            }
        }

        /**
         * Unlike the tick skill, the end skill gets a full deep clone that keeps the cast's
         * targets, with the bullet's location added as its location target and origin.
         */
        private void doEndSkill() {
            if (!this.hasEnded && ShootShulkerMechanic.this.onEndSkill.isPresent()) {
                if (((Skill)ShootShulkerMechanic.this.onEndSkill.get()).isUsable(this.data)) {
                    SkillMetadata sData = this.data.deepClone();
                    HashSet<AbstractLocation> targets = new HashSet<>();
                    targets.add(this.projectile.getLocation().clone());
                    sData.setLocationTargets(targets);
                    sData.setOrigin(this.projectile.getLocation().clone());
                    sData.setPower(power);
                    ((Skill)ShootShulkerMechanic.this.onEndSkill.get()).execute(sData);
                }
                // Set even when the end skill was not usable, so a later tick does not try it
                // again.
                this.hasEnded = true;
            }
        }

        @Override
        public void close() {
            this.registry.terminate();
        }
    }
}
