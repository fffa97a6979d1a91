/*
 * Passes when the caster is an active mob with a parent and the target's persistent data holds a
 * parent ID string equal to that parent's UUID text; any other caster gives false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.core.constants.MobKeys;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import java.util.UUID;

import org.bukkit.persistence.PersistentDataType;

@MythicCondition(
        author="Kestrel",
        name="issibling",
        aliases = {"sibling"},
        description="If the target is a sibling of the caster"
)
public class IsSiblingCondition extends SkillCondition implements ISkillMetaComparisonCondition {

    public IsSiblingCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(SkillMetadata meta, AbstractEntity target) {
        // The caster object itself is tested, so only skills cast by an active mob can pass.
        if (meta.getCaster() instanceof ActiveMob) {
            ActiveMob activeMob = (ActiveMob) meta.getCaster();
            // The caster must have a parent
            if (!activeMob.getParentUUID().isPresent()) return false;
            // Sibling must have a parent
            if (!target.getDataContainer().has(MobKeys.PARENT, PersistentDataType.STRING)) return false;
            // The stored value is compared as text against UUID.toString, which is lowercase and
            // hyphenated, so the PARENT entry must be in exactly that form to match.
            String targetParentId = target.getDataContainer().get(MobKeys.PARENT, PersistentDataType.STRING);
            return targetParentId.equals(activeMob.getParentUUID().get().toString());

        }

        return false;
    }

}
