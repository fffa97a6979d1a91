/*
 * Fires a homing missile that, each time it hits its current target, turns toward the nearest
 * eligible living entity near that target, until its bounce count runs out. When returnToCaster is
 * set, the missile then flies back to the caster for a final hit. The constructor reads the
 * settings and defers resolving the bounce conditions. Each castAtEntity call builds its own
 * ChainMissileTracker. The tracker collects its candidate entities once when it is built, then
 * moves through doHit, doBounce and getNextTarget, which share the target, alreadyHit and
 * finalBounce state.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.Getter;

@MythicMechanic(author = "Rowan", name = "chainmissile", aliases = {"cmi"}, description = "Shoots a chaining homing missile at the target")
public class ChainMissileMechanic extends MissileMechanic implements ITargetedEntitySkill {

    @MythicField(name = "bounces", aliases = {"b"}, defValue = "2", version = "4.12", description = "How many times the chain should bounce")
    protected PlaceholderInt bounces;

    @MythicField(name = "radius", aliases = {"r"}, defValue = "5", version = "4.12", description = "How far the skill will bounce to a new target")
    protected PlaceholderDouble bounceRadius;

    @MythicField(name = "returnToCaster", aliases = {"return", "rtc"}, defValue = "false", version = "4.12", description = "If the missile should return to the caster")
    protected boolean returnToCaster;

    protected ChainMechanic.BounceSelector bounceSelector;

    protected String bounceConditionString;

    @MythicField(name = "bounceConditions", aliases = {"conditions", "cond", "c"}, defValue = "NONE", version = "4.8", description = "Conditions applied to the bounce target")
    protected List<SkillCondition> bounceConditions = null;

    // On a non-premium server this logs an error and returns early, leaving the bounce fields
    // unset; castAtEntity repeats the same check before any tracker reads them.
    public ChainMissileMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        if (!MythicBukkit.isVolatile()) {
            MythicLogger.errorMechanicConfig(this, config, "ChainMissile mechanic requires Mythic Premium");
            return;
        }
        this.bounces = mlc.getPlaceholderInteger(new String[]{"bounces", "b"}, 2);
        this.bounceRadius = mlc.getPlaceholderDouble(new String[]{"bounceradius", "bouncerange", "radius", "range", "r"}, 5.0);
        this.returnToCaster = mlc.getBoolean(new String[]{"returntocaster", "return", "rtc"}, false);
        // Forcing hitSelf keeps the caster in the candidate set and makes sure
        // evaluatePotentialTargets fills inRange even when players and non-players are both
        // excluded.
        if (returnToCaster) {
            hitSelf = true;
        }
        this.bounceConditionString = mlc.getString(new String[]{"bounceconditions", "conditions", "cond", "c"}, null);
        // The condition string is turned into conditions later, in the skill manager's second
        // pass. Until that runs, bounceConditions stays null, and getNextTarget treats null as no
        // filtering.
        getPlugin().getSkillManager().queueSecondPass(() -> {
            if (bounceConditionString != null) {
                this.bounceConditions = getPlugin().getSkillManager().getConditions(bounceConditionString);
            }
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (!MythicBukkit.isVolatile()) {
            MythicLogger.errorMechanicConfig(this, config, "ChainMissile mechanic requires Mythic Premium");
            return SkillResult.REQUIRES_PREMIUM;
        }
        // Any exception thrown while building or starting the tracker is logged and reported as
        // ERROR rather than passed on to the caller.
        try {
            new ChainMissileTracker(data, target).start();
            return SkillResult.SUCCESS;
        } catch (Exception ex) {
            MythicLogger.error("An error occurred executing a Missile Mechanic", ex);
            return SkillResult.ERROR;
        }
    }

    public class ChainMissileTracker extends MissileTracker {

        @Getter
        AbstractEntity currentBounce;
        @Getter
        UUID currentBounceUUID;

        @Getter
        AbstractLocation currentOrigin;

        @Getter
        protected final double bounceRadius;
        @Getter
        protected final double bounceRadiusSq;
        @Getter
        protected int bouncesRemaining;
        @Getter
        protected float power;

        /**
         * Once set, the next hit on the current target ends the missile instead of bouncing again.
         */
        protected boolean finalBounce = false;

        /**
         * Every entity the missile has struck, in hit order or not. Entities in this set are never
         * chosen again as a bounce target.
         */
        protected ObjectOpenHashSet<AbstractEntity> alreadyHit = new ObjectOpenHashSet<>();

        public ChainMissileTracker(SkillMetadata data, AbstractEntity target) {
            super(data, target);

            this.currentBounce = data.getCaster().getEntity();
            this.currentBounceUUID = currentBounce.getUniqueId();

            this.currentOrigin = data.getCaster().getLocation();

            // The bounce count and radius are resolved from the context once per cast and do not
            // change during flight.
            this.bouncesRemaining = ChainMissileMechanic.this.bounces.get(context);
            this.bounceRadius = ChainMissileMechanic.this.bounceRadius.get(context);
            // Squared so that distance checks can compare squared distances without taking a
            // square root; for example, radius 5 gives 25.
            this.bounceRadiusSq = Math.pow(bounceRadius, 2);

            // inRange is filled only here, so later bounces can only pick entities that were near
            // enough when the missile was fired.
            evaluatePotentialTargets();

            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "++ ChainMissile fired by Entity {0}: skill = {1}", data.getCaster().getEntity().getName(), line);
        }

        @Override
        public AbstractLocation getTarget() {
            // If the homing target dies or becomes invalid in mid-flight, that counts as a bounce
            // from it. If no new target is found, target becomes null and the missile steers at
            // its own current location.
            if (target != null) {
                if (target.isDead() || !target.isValid())
                    doBounce(target);
                return target != null ? target.getLocation() : currentLocation.clone();
            } else {
                return targetLocation.clone();
            }
        }

        @Override
        public void doHit(Collection<AbstractEntity> targets) {
            // When there is no on-hit skill, the method returns here, before the code that bounces
            // the missile.
            hasHitEntity = true;

            if (!onHitSkill.isPresent()) {
                return;
            }

            // The metadata is replaced with a deep clone before its targets and origin are set, so
            // each hit runs the skill with its own copy.
            context = context.toBuilder()
                    .meta(context.skillMetadata().deepClone())
                    .build();
            data = context.skillMetadata();
            context.skillMetadata().setEntityTargets(targets);
            context.skillMetadata().setOrigin(currentLocation.clone());

            AbstractEntity hit = null;
            // Only the first entity in the collection counts as the hit. An empty collection ends
            // the method without any effect.
            for (AbstractEntity t : targets) {
                hit = t;
                break;
            }
            if (hit == null) return;

            alreadyHit.add(hit);

            if (onHitSkill.get().isUsable(this.data)) {

                VariableRegistry vars = this.data.getVariables();
                // Exposes the number of bounces left before this hit is counted. With bounces=2,
                // the first hit sees 2 and the second hit sees 1.
                vars.putInt("chain-bounces", this.bouncesRemaining);

                onHitSkill.get().execute(this.data);
            }
            // Only a hit on the current homing target moves the chain forward. Other entities
            // struck on the way run the skill and are marked as hit, but the missile keeps its
            // course.
            if (hit.equals(target)) {
                if (finalBounce) {
                    terminate();
                } else {
                    doBounce(hit);
                }
            }
        }

        /**
         * Decrements the count and picks the outcome. With bounces=2, the first bounce leaves 1
         * and looks for a new target. The second leaves 0, which either sends the missile back to
         * the caster as a final bounce or ends it. A configured count of 0 goes to -1 and
         * terminates at once.
         */
        private void doBounce(AbstractEntity hit) {
            this.currentBounce = hit;
            this.currentBounceUUID = hit.getUniqueId();
            bouncesRemaining--;
            if (bouncesRemaining == 0) {
                if (returnToCaster && !target.equals(data.getCaster().getEntity())) {
                    target = data.getCaster().getEntity();
                    finalBounce = true;
                } else {
                    terminate();
                }
            } else if (bouncesRemaining < 0) {
                terminate();
            } else {
                target = getNextTarget();
            }
        }

        private void evaluatePotentialTargets() {
            // Coarse pre-filter on the farthest any chain could reach: radius times bounces times
            // two, squared. For example, radius 5 and 2 bounces give 20 blocks, or 400 squared.
            double maxDistance = Math.pow(bounceRadius * (double) bouncesRemaining * 2, 2);

            // populate inRange if we care about nearby entities
            if (hitSelf || hitPlayers || hitNonPlayers) {
                inRange.addAll(data.getCaster().getLocation().getWorld().getLivingEntities());
                inRange.removeIf((e) -> {
                    if (e == null) {
                        return true;
                    }
                    if (bullet != null && bullet.equals(e)) {
                        return true;
                    }
                    // The caster is never dropped for distance, so a return trip or a self-hit
                    // stays possible.
                    if (currentOrigin.distanceSquared(e.getLocation()) > maxDistance && !e.getUniqueId().equals(data.getCaster().getEntity().getUniqueId())) {
                        return true;
                    }
                    if (!e.isLiving() || e.isCitizensNPC()) {
                        return true;
                    }
                    if (!hitSelf && e.getUniqueId().equals(data.getCaster().getEntity().getUniqueId())) {
                        return true;
                    }
                    if (!hitPlayers && e.isPlayer()) {
                        return true;
                    }
                    if (!hitNonPlayers && !e.isPlayer()) {
                        return true;
                    }
                    if (alreadyHit.contains(e)) {
                        return true;
                    }
                    return false;
                });
                // The caster is added back after filtering, whatever the filters decided, so the
                // return trip always has a target in the set.
                if (ChainMissileMechanic.this.returnToCaster) {
                    inRange.add(data.getCaster().getEntity());
                }
            }
        }

        /**
         * Picks the entity in inRange that is closest to currentBounce, within bounceRadiusSq and
         * passing every bounce condition. Dead, invalid and already-hit entities are skipped, and
         * so is the caster when returnToCaster is set.
         */
        private AbstractEntity getNextTarget() {
            if (currentBounce == null)
                return null;
            AbstractEntity target = null;
            double range = 0;
            for (AbstractEntity entity : inRange) {
                if (entity == null || entity.isDead() || !entity.isValid()
                        || alreadyHit.contains(entity)
                        || (returnToCaster && entity.equals(data.getCaster().getEntity()))
                ) {
                    continue;
                }

                // The null check at the top of the method means currentBounce is always set here,
                // so distances are measured from its current location.
                AbstractLocation origin = this.currentBounce != null ? this.currentBounce.getLocation() : this.currentOrigin;
                double nextRange = origin.distanceSquared(entity.getLocation());
                if (nextRange > bounceRadiusSq)
                    continue;
                if (bounceConditions != null) {
                    boolean ok = true;
                    for (SkillCondition condition : bounceConditions) {
                        // Each condition is checked with the entity just bounced from as the
                        // source and the candidate as the target. One failure rejects the
                        // candidate.
                        if (!condition.evaluateToEntity(currentBounce, entity)) {
                            ok = false;
                            break;
                        }
                    }
                    if (!ok)
                        continue;
                }

                if (target == null) {
                    target = entity;
                    range = currentBounce.getLocation().distanceSquared(entity.getLocation());
                } else {
                    if (nextRange < range) {
                        target = entity;
                        range = nextRange;
                    }
                }
            }

            // When no candidate qualifies, the missile goes back to the caster for a final bounce
            // if returnToCaster is set. Otherwise it terminates and returns null, which leaves the
            // tracker with no target.
            if (target == null) {
                if (returnToCaster) {
                    target = data.getCaster().getEntity();
                    finalBounce = true;
                } else {
                    terminate();
                    return null;
                }
            }
            return target;
        }
    }
}
