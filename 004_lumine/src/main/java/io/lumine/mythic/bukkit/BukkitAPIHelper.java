package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.SkillTriggers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * Plain Bukkit-typed entry points for other plugins and for the plugin's own commands: casting a
 * skill as an entity and changing a mob's threat.
 */
public class BukkitAPIHelper {

    /**
     * Casts the named skill with the entity as caster. The targets may be null or hold nulls;
     * those are skipped. The transformer, if given, can change the metadata before the skill runs.
     *
     * @return false when the skill does not exist or the caster is missing
     */
    public boolean castSkill(Entity caster, String skillName, Entity trigger, Location origin,
                             Collection<Entity> entityTargets, Collection<Location> locationTargets,
                             float power, Consumer<SkillMetadata> transformer) {
        if (caster == null || skillName == null) return false;
        final MythicBukkit plugin = MythicBukkit.inst();

        Optional<Skill> maybeSkill = plugin.getSkillManager().getSkill(skillName);
        if (maybeSkill.isEmpty()) return false;

        AbstractEntity abstractCaster = BukkitAdapter.adapt(caster);
        SkillCaster skillCaster = plugin.getSkillManager().getCaster(abstractCaster);
        if (skillCaster == null) return false;

        // Without a trigger the caster triggers its own skill. Without an origin the skill starts
        // at the caster's location.
        AbstractEntity abstractTrigger = trigger != null ? BukkitAdapter.adapt(trigger) : abstractCaster;
        AbstractLocation abstractOrigin = origin != null ? BukkitAdapter.adapt(origin) : abstractCaster.getLocation();

        // A null collection stays null rather than becoming an empty list; an empty collection
        // gives an empty list.
        List<AbstractEntity> eTargets = null;
        if (entityTargets != null) {
            eTargets = new ArrayList<>();
            for (Entity entity : entityTargets) {
                if (entity != null) eTargets.add(BukkitAdapter.adapt(entity));
            }
        }
        List<AbstractLocation> lTargets = null;
        if (locationTargets != null) {
            lTargets = new ArrayList<>();
            for (Location location : locationTargets) {
                if (location != null) lTargets.add(BukkitAdapter.adapt(location));
            }
        }

        SkillMetadataImpl meta = new SkillMetadataImpl(SkillTriggers.API, skillCaster, abstractTrigger, abstractOrigin, eTargets, lTargets, power);
        // The transformer runs before execute(), so its changes to the metadata apply to this
        // cast.
        if (transformer != null) transformer.accept(meta);

        maybeSkill.get().execute(meta);
        return true;
    }

    /**
     * Lowers the threat that the source holds on the target mob's threat table.
     *
     * @return false when the target is not an active mob with a threat table
     */
    public boolean reduceThreat(Entity target, Entity source, double amount) {
        if (target == null || source == null) return false;
        // The mob is looked up by UUID, so only entities that are active mobs qualify.
        Optional<ActiveMob> maybeMob = MythicBukkit.inst().getMobManager().getActiveMob(target.getUniqueId());
        if (maybeMob.isEmpty() || !maybeMob.get().hasThreatTable()) return false;

        // The source is adapted as it stands and need not be a mob.
        maybeMob.get().getThreatTable().threatLoss(BukkitAdapter.adapt(source), amount);
        return true;
    }
}
