/*
 * Decides whether an entity is in combat. Players are checked against a combat tracker within a
 * configurable time window. Active custom mobs use their threat table, or, when they have none,
 * whether they currently have a target. Any other entity is reported as not in combat. On Folia, a
 * mob's target is read on the thread that owns the entity.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.entity.Mob;

@MythicCondition(name = "incombat", aliases = {}, description = "If the target is considered in combat", author = "Corvin")
public class InCombatCondition extends SkillCondition implements IEntityCondition {

    @MythicField(
            name = "timeout",
            aliases = "t",
            description = "Combat-tag window for players, in ticks"
    )
    private final int timeoutTicks;

    public InCombatCondition(String line, MythicLineConfig mlc) {
        super(line);
        // Defaults to 200 ticks, which check converts to 10,000 ms.
        timeoutTicks = mlc.getInteger(new String[] { "timeout", "t" }, 200);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if (entity.isPlayer()) {
            // Negative timeouts clamp to 0, and one tick counts as 50 ms. Multiplying by a long
            // keeps large tick counts from overflowing int.
            long millis = Math.max(0, timeoutTicks) * 50L;
            return MythicBukkit.inst().getPlayerManager().getCombatTracker().isInCombat(entity.getUniqueId(), millis);
        }

        // Only active custom mobs reach the threat-table and target checks; other non-player
        // entities fall through to false.
        if (MythicBukkit.inst().getMobManager().isActiveMob(entity)) {
            ActiveMob am = MythicBukkit.inst().getMobManager().getMythicMobInstance(entity);
            if (am.hasThreatTable()) {
                return am.getThreatTable().inCombat();
            }
            if (!(entity.getBukkitEntity() instanceof Mob)) {
                return false;
            }
            // On Folia only the owning region may read the entity, so the lookup runs on the
            // entity's scheduler and join blocks this thread until the result arrives.
            if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(entity.getBukkitEntity())) {
                return Schedulers.of(entity.getBukkitEntity())
                        .supply(() -> ((Mob) entity.getBukkitEntity()).getTarget() != null)
                        .join();
            }
            // Falls back to having any target; entities that are not Mob instances were
            // excluded above.
            if (((Mob) entity.getBukkitEntity()).getTarget() != null) {
                return true;
            }
        }

        return false;
    }
}
