/*
 * Copies equipment from a targeted entity onto the caster. The constructor parses the slot list
 * once into the slots field. Each cast reads every chosen slot from the target and equips any item
 * found there on the caster, then asks an ActiveMob caster to recheck its equipment.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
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

@MythicMechanic(
        author = "Dovrin",
        name = "equipCopy",
        description = "Causes the caster to equip a copy of the target's equipment")
public class EquipCopyMechanic extends SkillMechanic implements ITargetedEntitySkill {

    /**
     * Parsed slot list, kept in config order, with no duplicates and without EquipSlot.NONE.
     */
    private List<EquipSlot> slots = Lists.newArrayList();

    public EquipCopyMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        // A slot named more than once is kept once, and entries that EquipSlot.of turns into NONE
        // are dropped, so the list can end up empty.
        String slotsString = mlc.getString(new String[]{ "slots", "s"}, "ALL");
        for (String s : slotsString.split(",")) {
            EquipSlot slot = EquipSlot.of(s);
            if (slot != EquipSlot.NONE && !slots.contains(slot)) {
                slots.add(slot);
            }
        }
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        var caster = data.getCaster().getEntity();

        // An empty slot list copies every slot; otherwise only the listed slots are copied.
        var toCopy = slots.isEmpty() ? List.of(EquipSlot.values()) : slots;
        for (var slot : toCopy) {
            var maybeItem = slot.get(target);
            // Slots that hold nothing on the target are skipped, which leaves the caster's item in
            // that slot unchanged.
            if (maybeItem.isPresent()) {
                slot.equip(caster, maybeItem.get());
            }
        }

        if (data.getCaster() instanceof ActiveMob am) {
            am.checkEquipment();
        }

        return SkillResult.SUCCESS;
    }
}
