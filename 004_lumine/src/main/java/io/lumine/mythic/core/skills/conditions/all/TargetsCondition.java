/*
 * Tests how many targets a skill carries against a configured integer range. If the targeter
 * option names a known targeter, targets are resolved again on a deep clone of the metadata, so
 * the caller's own metadata is not handed to processTargets. Otherwise the inherited targets are
 * counted.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Optional;

@MythicCondition(
        author = "CoreDev",
        name = "targets",
        aliases = { },
        description = "Tests if the number of inherited targets from the parent skilltree matches the given range."
)
public class TargetsCondition extends SkillCondition implements ISkillMetaCondition {

    @MythicField(
            name = "amount",
            aliases = { "a" },
            description = "Range of how many targets to check for",
            defValue = ">0"
    )
    private RangedInt amount;

    @MythicField(
            name = "location",
            aliases = { "target", "to", "loc", "l", "coordinates", "c" },
            version = "?",
            description = "The coordinates to teleport to in format x,y,z."
    )
    private Optional<SkillTargeter> targeter = Optional.empty();

    public TargetsCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The range string defaults to >0. RangedInt.equals is the membership test used below.
        amount = new RangedInt(mlc.getString(new String[] {"amount", "a"}, conditionVar, ">0"));
        // The key read here is targeter, not the aliases listed on the annotated field. An unknown
        // name leaves the Optional empty through ofNullable.
        String tar = mlc.getString("targeter", null);
        if(tar != null){
            targeter = Optional.ofNullable(getPlugin().getSkillManager().getTargeter(tar));
        }
    }


    @Override
    public boolean check(SkillMetadata meta) {
        if (targeter.isPresent()) {
            SkillTargeter targeter = this.targeter.get();
            // Reassigning the parameter makes the counts below come from the processed clone
            // instead of the inherited targets.
            meta = getPlugin().getSkillManager().processTargets(meta.deepClone(), targeter);
        }
        // Entity targets take precedence over location targets, which are never null.
        if (meta.getEntityTargets() != null) {
            return amount.equals(meta.getEntityTargets().size());
        } else if (meta.getLocationTargets() != null) {
            return amount.equals(meta.getLocationTargets().size());
        }
        // Reached only when both target collections are null.
        return false;
    }
}
