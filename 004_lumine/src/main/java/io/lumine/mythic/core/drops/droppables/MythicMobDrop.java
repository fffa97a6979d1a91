/*
 * Spawns MythicMobs or plain entity types as a drop at a target location. The constructor reads
 * the type, amount, level, spread and velocity options. It defers resolving the type to the skill
 * manager's second pass, which tries a MythicMob first and a MythicEntity type second. drop()
 * spawns the rolled count through whichever type was resolved, placing each at the target or, when
 * noise is set, at a safe random spot. Each spawn then gets a random push scaled by force and
 * yForce.
 */
package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.ILocationDrop;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.MobExecutor;

import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class MythicMobDrop extends Drop implements ILocationDrop {

    /**
     * Set in the second pass; it stays null when the type is not a MythicMob, and then me is
     * tried.
     */
    protected MythicMob mm;
    /**
     * Fallback entity type, looked up only when mm is null; null if neither lookup matched.
     */
    protected BukkitEntityType me;
    protected String strType;
    /**
     * Base count per drop, multiplied by the drop's configured amount in drop().
     */
    protected PlaceholderInt amount;
    /**
     * Defaults to -1. Only the MythicMob path passes it to spawn; plain entities ignore it.
     */
    protected PlaceholderDouble level;

    protected int noise;
    protected int yNoise;
    protected double force;
    protected double yForce;
    protected boolean yUpOnly;
    protected boolean onSurface;

    public MythicMobDrop(String line, MythicLineConfig mlc) {
        super(line, mlc);

        this.strType = mlc.getString("type;t;mob;m".split(";"), "SKELETON");
        this.amount = mlc.getPlaceholderInteger("amount;a".split(";"), 1);
        this.level = mlc.getPlaceholderDouble(new String[] { "level", "lvl", "l" }, -1);

        //Leave values at 0 to restore default behavior
        noise = mlc.getInteger("noise;n;radius;r".split(";"), 0); // Random position
        // Must come after noise is read, since the vertical radius defaults to the horizontal one;
        // yForce likewise defaults to force.
        yNoise = mlc.getInteger("ynoise;yn;yradius;yr".split(";"), this.noise); // How high or low it can go
        yUpOnly = mlc.getBoolean("yradiusuponly;yradiusonlyup;yruo;yu".split(";"), false); // Only go up
        force = mlc.getDouble("force;f;velocity;v".split(";"), 0);
        yForce = mlc.getDouble("yforce;yf;yvelocity;yv".split(";"), this.force);
        onSurface = mlc.getBoolean("onsurface;os;s".split(";"), false);

        /* Defer this until all mobs have been loaded */
        MythicBukkit.inst().getSkillManager().queueSecondPass(() -> {
            // orElseGet(() -> null) turns a missing mob into null, so the entity-type fallback
            // below can run.
            this.mm = MythicBukkit.inst().getMobManager().getMythicMob(strType).orElseGet(() -> null);

            if (this.mm == null) {
                this.me = BukkitEntityType.getMythicEntity(strType);

                if (this.me == null) {
                    // An unknown type is only logged here; drop() later logs again and spawns
                    // nothing.
                    MythicLogger.errorDropConfig(this, mlc, "The 'type' attribute must be a valid MythicMob or MythicEntity type.");
                }
            }
        });
    }

    public MythicMobDrop(String line, MythicLineConfig config, double amount) {
        super(line, config, amount);
        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "In the constructor with line: " + line + " config: " + config.toString() + " amount: " + amount);
    }

    @Override
    public void drop(AbstractLocation target, DropMetadata metadata, double configAmount) {
        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Attempting to drop a MythicMob {0} via the MythicMob drop", strType);
        // The floored product of both amounts, e.g. 3 * 1.5 = 4.5 gives 4 spawns; a result of zero
        // or less skips every loop.
        int amount = Numbers.floor(this.amount.get() * configAmount);
        double level = this.level.get();

        if (this.mm != null) {

            // With noise 0 every mob spawns exactly at the target; a positive noise searches a new
            // safe location for each mob.
            if (this.noise > 0) {
                for (int i = 1; i <= amount; i++) {
                    // Height passed to the safe-spot search; it is 2 when the mob has no
                    // MythicEntity.
                    int height = (mm.getMythicEntity() == null ? 2 : mm.getMythicEntity().getHeight());

                    AbstractLocation l = MobExecutor.findSafeSpawnLocation(target, noise, yNoise, height, yUpOnly, onSurface);
                    ActiveMob ams = this.mm.spawn(l, level, SpawnReason.SUMMON);
                    // Each velocity component is (r - 0.5) times its force, e.g. r = 0.9 with
                    // force 2 gives 0.8; force 0 leaves a zero vector.
                    ams.getEntity().setVelocity(new AbstractVector((Numbers.randomDouble() - 0.5) * force, (Numbers.randomDouble() - 0.5) * yForce, (Numbers.randomDouble() - 0.5) * force));
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Summoning {0} at {1}", strType, l.toString());
                }
            } else {
                for (int i = 1; i <= amount; i++) {
                    ActiveMob ams = this.mm.spawn(target, level, SpawnReason.SUMMON);
                    ams.getEntity().setVelocity(new AbstractVector((Numbers.randomDouble() - 0.5) * force, (Numbers.randomDouble() - 0.5) * yForce, (Numbers.randomDouble() - 0.5) * force));
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Summoning {0} at {1}", strType, target.toString());
                }
            }
        } else if (this.me != null) {
            // The same two placement modes for plain entity types, using the Bukkit entity and
            // vector directly.
            if (this.noise > 0) {
                for (int i = 1; i <= amount; i++) {
                    AbstractLocation l = MobExecutor.findSafeSpawnLocation(target, noise, yNoise, this.me.getHeight(), yUpOnly, onSurface);
                    Entity entity = this.me.spawn(BukkitAdapter.adapt(l), SpawnReason.SUMMON);
                    entity.setVelocity(new Vector((Numbers.randomDouble() - 0.5) * force, (Numbers.randomDouble() - 0.5) * yForce, (Numbers.randomDouble() - 0.5) * force));
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Summoning {0} at {1} with noise", strType, l.toString());
                }
            } else {
                for (int i = 1; i <= amount; i++) {
                    Entity entity = this.me.spawn(BukkitAdapter.adapt(target), SpawnReason.SUMMON);
                    entity.setVelocity(new Vector((Numbers.randomDouble() - 0.5) * force, (Numbers.randomDouble() - 0.5) * yForce, (Numbers.randomDouble() - 0.5) * force));
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Summoning {0} at {1}", strType, target.toString());
                }
            }
        } else {
            // Reached when the type matched nothing, or when drop() runs before the second pass
            // has resolved it.
            MythicLogger.error("MythicMobDrop: Mob Type {0} not found", strType);
        }
    }

}
