/*
 * Checks a living entity's size against a configured integer range. Only slimes and phantoms have
 * a size here, and every other entity fails. On Folia, when the current thread does not own the
 * entity's region, the size read is scheduled on the entity and the caller blocks on join until it
 * returns.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Slime;

@MythicCondition(
        author = "Torvald",
        name = "size",
        aliases = {"mobSize"},
        description = "Checks against the entity's size"
)
public class SizeCondition extends SkillCondition implements IEntityCondition {


    // The range is parsed once at construction and reused on every check.
    @MythicField(name = "size")
    private RangedInt range;

    public SizeCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The size or s key is read first. If neither is set, the raw conditionVar becomes the
        // range text.
        range = new RangedInt(mlc.getString(new String[] {"size", "s"}, conditionVar));
    }

    @Override
    public boolean check(AbstractEntity entity) {
        // Non-living entities fail before the cast to LivingEntity.
        if (!entity.isLiving()) return false;
        LivingEntity le = (LivingEntity) entity.getBukkitEntity();
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(le)) {
            Boolean result = Schedulers.of(le).supply(() -> checkSize(le)).join();
            // A null result from the scheduled task counts as not matching.
            return result != null ? result : false;
        }
        return checkSize(le);
    }

    private boolean checkSize(LivingEntity le) {
        int size;
        // In the Bukkit API, magma cubes are Slime subtypes, so they take this branch as well.
        if (le instanceof Slime) {
            size = ((Slime) le).getSize();
        } else if (le instanceof Phantom) {
            size = ((Phantom) le).getSize();
        } else {
            // Entities without a size return false whatever the configured range is.
            return false;
        }

        return range.equals(size);
    }

}
