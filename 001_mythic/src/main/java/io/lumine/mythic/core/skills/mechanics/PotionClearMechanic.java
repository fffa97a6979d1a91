/*
 * Removes potion effects from a living target as a skill mechanic, choosing between clearing every
 * active effect, one named type, or a comma-separated list of types. The optional types setting is
 * read once at construction and resolved per cast against the skill data and target. Unknown type
 * names end the cast with INVALID_CONFIG. The actual removal is handed to the region scheduler for
 * the entity instead of being done inline.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

@MythicMechanic(author = "ExampleAuthor", name = "potionclear", aliases = { "clearpotions", "clearpotion" }, description = "Clears all potion effects on the target entity")
public class PotionClearMechanic extends SkillMechanic implements ITargetedEntitySkill {

    private PlaceholderString types;

    public PotionClearMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        // Any of the three keys is accepted; a null default means no types were configured, which
        // castAtEntity treats as clear everything.
        types = mlc.getPlaceholderString(new String[] {"types", "type", "t"}, null);
    }

    @Override
    public SkillResult castAtEntity(final SkillMetadata data, final AbstractEntity target) {
        // Only living entities carry potion effects, and the LivingEntity cast below depends on
        // this check.
        if (!target.isLiving()) {
            return SkillResult.INVALID_TARGET;
        }

        // Resolved on each cast so placeholders can differ per caster and target; an unset value
        // becomes an empty string and selects the clear-all branch.
        String types = this.types == null ? "" : this.types.get(data, target);

        LivingEntity bukkitEntity = (LivingEntity) target.getBukkitEntity();

        if (types.isEmpty()) {
            Schedulers.runOnRegion(bukkitEntity, () -> {
                // The active effects are read inside the scheduled task, so it removes whatever is
                // active when the task runs.
                for (PotionEffect pe : bukkitEntity.getActivePotionEffects()) {
                    bukkitEntity.removePotionEffect(pe.getType());
                }
            });
        } else if (!types.contains(",")) {
            try {
                // A name matching no effect type gives null, and the cast returns INVALID_CONFIG
                // without scheduling anything.
                PotionEffectType potionType = PotionEffectType.getByName(types);
                if (potionType == null) return SkillResult.INVALID_CONFIG;
                Schedulers.runOnRegion(bukkitEntity, () -> bukkitEntity.removePotionEffect(potionType));
            } catch (Throwable e) {}
        } else {
            List<PotionEffectType> toRemove = new ArrayList<>();
            // For "SPEED,POISON" this yields two names, each looked up exactly as written, with no
            // trimming of spaces.
            for (String type : types.split(",")) {
                try {
                    PotionEffectType potionType = PotionEffectType.getByName(type);
                    if (potionType == null) return SkillResult.INVALID_CONFIG;
                    toRemove.add(potionType);
                } catch (Throwable e) {}
            }

            Schedulers.runOnRegion(bukkitEntity, () -> toRemove.forEach(bukkitEntity::removePotionEffect));
        }
        // SUCCESS is returned once removal is scheduled, before the task itself has run.
        return SkillResult.SUCCESS;
    }
}
