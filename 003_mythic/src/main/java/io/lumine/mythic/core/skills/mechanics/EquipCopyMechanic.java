/*
 * Makes the caster wear copies of the items the targeted entity has equipped. If the caster is an
 * ActiveMob, it then refreshes that mob's equipment state and AI goals to match.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.core.drops.EquipSlot;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.List;
import java.util.Optional;

@MythicMechanic(
        author = "DevAlpha",
        name = "equipCopy",
        description = "Causes the caster to equip a copy of the target's equipment")
public class EquipCopyMechanic extends SkillMechanic implements ITargetedEntitySkill
{

    private List<EquipSlot> slots = Lists.newArrayList();

    public EquipCopyMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        mlc.getString(new String[] { "slots", "s" }, "ALL");
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        AbstractEntity caster = data.getCaster().getEntity();

        // With no slots listed, every EquipSlot is visited; a slot that is empty on the target is
        // skipped, so the caster keeps its own item there instead of being cleared.
        if (this.slots.isEmpty()) {
            for(EquipSlot slot : EquipSlot.values()) {
                Optional<AbstractItemStack> maybeItem = slot.get(target);
                if (maybeItem.isPresent()) {
                    slot.equip(caster, maybeItem.get());
                    slot.preventDrop(caster);
                }
            }
        }

        // Only an ActiveMob caster is refreshed: checkEquipment and the AI goal reapply let the
        // mob's state follow its new gear, while other casters just receive the items.
        if (data.getCaster() instanceof ActiveMob am) {
            am.checkEquipment();
            am.getType().reapplyAIGoalSelectors(am);
        }

        return SkillResult.SUCCESS;
    }

}
