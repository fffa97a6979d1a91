/*
 * Passes in stat triggers when the damage multiplier stored in the skill metadata is at least a
 * threshold. The threshold is a placeholder resolved against the metadata and the target each
 * time.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMetadataKey;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import java.util.Optional;

@MythicCondition(author = "Fenwick", name = "statDamageModifier", aliases = "statDamage", description = "Used in stat triggers to check the increased damage (as a multiplier).")
public class StatDamageModifierCondition extends SkillCondition implements ISkillMetaComparisonCondition {
    protected final PlaceholderDouble value;

    public StatDamageModifierCondition(String line, MythicLineConfig mlc) {
        super(line);
        // The threshold accepts eight key aliases and defaults to 1.0, so with no option any
        // stored multiplier of 1.0 or more passes.
        this.value = mlc.getPlaceholderDouble(new String[] { "value", "v", "amount", "a", "damage", "d", "multiplier", "m" }, 1.0, new String[0]);
    }

    @Override
    public boolean check(SkillMetadata meta, AbstractEntity target) {
        Optional<Object> data = meta.getMetadata(PlaceholderMetadataKey.STAT_DAMAGE_MODIFIER);
        // With no modifier stored in the metadata, the condition fails instead of comparing.
        if (data.isEmpty())
            return false;

        // The stored object must be a Double, which this cast unboxes. Example: a stored 1.5
        // passes against value=1.25 and fails against 2.
        double damageModifier = (double) data.get();
        return damageModifier >= this.value.get(meta, target);
    }
}
