/*
 * Casts a ray from the caster's eye along its look direction, optionally jittered by random noise,
 * and runs configured meta-skills on whatever the ray reaches. The constructor reads the ray,
 * noise and headshot settings and queues a second pass that resolves skill names and condition
 * text later, so the Optional skill fields stay empty until that pass runs. In cast, an entity hit
 * runs the headshot skill, when the hit counts as one, and then the entity skill. The location
 * skill runs at the hit point, or at the caster's target block on a miss, and each branch works on
 * its own deep clone of the metadata.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IMetaSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

@MythicMechanic(author = "Skillwright", name = "raytrace", premium = true, aliases = {}, description = "Executes a skill with the result of a raytrace")
public class RaytraceMechanic extends SkillMechanic implements IMetaSkill {

    protected String strEntitySkill;
    protected String strLocationSkill;
    protected String strHeadshotSkill;

    // These stay empty until the second pass fills them, and they stay empty if a name cannot be
    // resolved, so cast simply skips that branch.
    protected Optional<Skill> entitySkill = Optional.empty();
    protected Optional<Skill> locationSkill = Optional.empty();
    protected Optional<Skill> headshotSkill = Optional.empty();

    // Ray Trace
    protected String rtConditionString;
    // Used as the ray length and, truncated to an int, as the target-block range on a miss.
    protected double maxDistance;
    protected double rayWidth;
    protected boolean ignorePassableBlocks;
    protected FluidCollisionMode fluidCollisionMode;

    // The noise fields are derived once from the accuracy in the constructor and are only read in
    // cast.
    protected float projectileVelocityAccuracy;
    protected float projectileVelocityVertNoise;
    protected float projectileVelocityHorizNoise;
    protected float projectileVelocityVertNoiseBase;
    protected float projectileVelocityHorizNoiseBase;

    protected float headshotMultiplier;


    /**
     * Conditions to be checked against the raytrace target
     */
    @MythicField(name = "raytraceConditions", aliases = { "rconditions", "rcond", "rc" }, defValue = "NONE", version = "4.10", description = "Conditions applied to the bounce target")
    protected List<SkillCondition> raytraceConditions = null;

    public RaytraceMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        this.target_creative = true;

        strEntitySkill = mlc.getString(new String[]{"entityskill", "eskill", "es"}, null);
        strLocationSkill = mlc.getString(new String[]{"locationskill", "lskill", "ls"}, null);
        strHeadshotSkill = mlc.getString(new String[]{"headshotskill", "hsskill", "hs"}, null);

        maxDistance = mlc.getDouble(new String[]{"maxdistance", "distance", "md", "d"}, 50D);
        rayWidth = mlc.getDouble(new String[]{"raywidth", "rw", "w"}, 0.2D);
        ignorePassableBlocks = mlc.getBoolean(new String[]{"ignorepassableblocks", "ignorepassable", "ip"}, true);

        // An unknown mode name makes valueOf throw, which leaves the ray on NEVER instead of
        // failing the mechanic load.
        try {
            String strFluidCollisionMode = mlc.getString(new String[]{"fluidcollisionmode", "fcm"}, "NEVER");
            fluidCollisionMode = FluidCollisionMode.valueOf(strFluidCollisionMode.toUpperCase());
        } catch (Error | Exception ex) {
            fluidCollisionMode = FluidCollisionMode.NEVER;
        }

        // Resolve projectile velocity accuracy settings
        projectileVelocityAccuracy = mlc.getFloat(new String[] { "accuracy", "ac", "a" }, 1f);
        // With accuracy 0.8, defNoise is 9, giving a vertical spread of 0.9 and a horizontal
        // spread of 45, with bases -0.45 and -22.5. Accuracy 1 gives 0, and accuracy above 1 gives
        // a negative spread; cast skips jitter in both cases because it only applies a spread
        // above zero.
        float defNoise = (1f - projectileVelocityAccuracy) * 45f;
        projectileVelocityVertNoise = (mlc.getFloat(new String[] { "verticalnoise", "vn" }, defNoise)) / 10f;
        projectileVelocityHorizNoise = (mlc.getFloat(new String[] { "horizontalnoise", "hn" }, defNoise)) * 5f;
        // A base of minus half the spread makes base plus r times spread symmetric around zero for
        // r from 0 to 1.
        projectileVelocityVertNoiseBase = 0 - (projectileVelocityVertNoise / 2f);
        projectileVelocityHorizNoiseBase = 0 - (projectileVelocityHorizNoise / 2f);

        // Headshot
        headshotMultiplier = mlc.getFloat(new String[]{"headshotmultiplier", "hsmultipler", "hsm"}, 1F);

        // Only the raw text is kept here; it is parsed into conditions in the second pass.
        rtConditionString = mlc.getString(new String[]{"raytraceConditions", "rconditions", "rcond", "rc"}, null);

        // Deferred because the referenced skills may be defined later than this mechanic, so they
        // can only be looked up once loading has progressed.
        getManager().queueSecondPass(() -> {

            if (strEntitySkill != null) {
                entitySkill = getManager().getSkill(file, this, strEntitySkill);
                if (entitySkill.isEmpty()) {
                    MythicLogger.errorMechanicConfig(this, mlc, "Could not find RayTrace Entity MetaSkill " + strEntitySkill);
                } else
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ Loaded RayTraceMechanic EntitySkill successfully");
            }

            if (strLocationSkill != null) {
                locationSkill = getManager().getSkill(file, this, strLocationSkill);
                if (locationSkill.isEmpty()) {
                    MythicLogger.errorMechanicConfig(this, mlc, "Could not find RayTrace Location MetaSkill " + strLocationSkill);
                } else
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ Loaded RayTraceMechanic LocationSkill successfully");
            }

            if (strHeadshotSkill != null) {
                headshotSkill = getManager().getSkill(file, this, strHeadshotSkill);
                if (headshotSkill.isEmpty()) {
                    MythicLogger.errorMechanicConfig(this, mlc, "Could not find RayTrace Headshot MetaSkill " + strHeadshotSkill);
                } else
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ Loaded RayTraceMechanic LocationSkill successfully");
            }

            if (rtConditionString != null)
                raytraceConditions = getPlugin().getSkillManager().getConditions(rtConditionString);

        });

    }

    @Override
    public SkillResult cast(SkillMetadata data) {

        // The cast assumes the caster is a living entity; its UUID and world are used below.
        LivingEntity caster = (LivingEntity) data.getCaster().getEntity().getBukkitEntity();
        AbstractLocation aSLocation = data.getCaster().getEntity().getEyeLocation();
        Location location = BukkitAdapter.adapt(aSLocation);

        AbstractVector aDirection = aSLocation.getDirection();
        if (projectileVelocityHorizNoise > 0) {
            float noise = (float) (projectileVelocityHorizNoiseBase + Numbers.randomDouble() * projectileVelocityHorizNoise);
            // The horizontal jitter rotates the look direction by a random amount drawn from the
            // symmetric range.
            aDirection.rotate(noise);
        }
        if (projectileVelocityVertNoise > 0) {
            float noise = (float) (projectileVelocityVertNoiseBase + Numbers.randomDouble() * projectileVelocityVertNoise);
            // The vertical jitter is added to the y component and the vector is renormalized, so
            // only the angle changes while the length stays at one.
            aDirection.add(new AbstractVector(0f, noise, 0f)).normalize();
        }

        Vector direction = BukkitAdapter.adapt(aDirection);
        RayTraceResult result = getPlugin().getVolatileCodeHandler().getWorldHandler().rayTrace(location, direction, maxDistance, fluidCollisionMode,
                rayWidth, entity -> {
                    // The ray starts inside the caster's own eye position, so the caster is
                    // excluded to keep the ray from reporting the shooter.
                    if (entity.getUniqueId().equals(caster.getUniqueId())) {
                        return false;
                    } else if (raytraceConditions != null) {
                        for (SkillCondition condition : raytraceConditions) {
                            if (!condition.evaluateEntity(BukkitAdapter.adapt(entity))) {
                                return false;
                            }
                        }
                    }
                    return true;
                }, (m) -> m == Material.BARRIER);

        // A null result means neither an entity nor a block was hit within maxDistance.
        if (result != null) {
            if (entitySkill.isPresent() && result.getHitEntity() != null) {

                AbstractEntity aEntity = BukkitAdapter.adapt(result.getHitEntity());

                boolean headshot = false;
                // Headshot
                if (result.getHitPosition().getY() - aEntity.getLocation().getY() >= result.getHitEntity().getBoundingBox().getHeight() - 0.40D) {
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Mechanic was a headshot");
                    headshot = true;
                }

                // The clone keeps the entity target and origin from leaking into the caller's
                // metadata.
                SkillMetadata entityData = data.deepClone().setEntityTarget(aEntity);
                entityData.setOrigin(aSLocation);
                // The power is scaled on the entity clone only, so it does not reach the location
                // skill or anything run after this mechanic.
                if (headshot) {
                    // With power 2 and a multiplier of 1.5, the entity and headshot skills run at
                    // power 3.
                    entityData.setPower(entityData.getPower() * headshotMultiplier);
                }

                Skill entitySkill = this.entitySkill.get();

                // The headshot skill sits inside the entity branch, so it runs only when an entity
                // skill is also configured. It receives the same cloned metadata and runs before
                // the entity skill.
                if (this.headshotSkill.isPresent() && headshot) {

                    Skill headshotSkill = this.headshotSkill.get();
                    if (headshotSkill.isUsable(entityData)) {
                        headshotSkill.execute(entityData);
                    }

                }
                if (entitySkill.isUsable(entityData)) {
                    entitySkill.execute(entityData);
                }

            }
            // This runs even after an entity hit, targeting the exact hit position instead of the
            // entity.
            if (locationSkill.isPresent()) {
                Location loc = result.getHitPosition().toLocation(caster.getWorld());
                AbstractLocation aLocation = BukkitAdapter.adapt(loc);

                SkillMetadata locationData = data.deepClone().setLocationTarget(aLocation);
                locationData.setOrigin(aSLocation);
                // Get Hit Block
                if (result.getHitBlock() != null) {
                    locationData.getVariables().putString("hit-block-type", result.getHitBlock().getType().toString());
                } else {
                    locationData.getVariables().putString("hit-block-type", "AIR");
                }
                Skill skill = locationSkill.get();
                if (skill.isUsable(locationData)) {
                    skill.execute(locationData);
                }
            }
        } else {
            if (locationSkill.isPresent()) {
                // On a miss, the first block not listed as transparent along the caster's line of
                // sight is used instead. The range is truncated, so 50.9 becomes 50. This branch
                // sets neither an origin nor the hit-block-type variable.
                AbstractLocation aLocation = BukkitAdapter.adapt(caster.getTargetBlock(getPlugin().getConfiguration().getTransparentBlocks(), (int) maxDistance).getLocation());

                SkillMetadata locationData = data.deepClone().setLocationTarget(aLocation);

                Skill skill = locationSkill.get();
                if (skill.isUsable(locationData)) {
                    skill.execute(locationData);
                }
            }
        }
        // Success is returned even when no skill was configured, usable or hit.
        return SkillResult.SUCCESS;
    }

}
