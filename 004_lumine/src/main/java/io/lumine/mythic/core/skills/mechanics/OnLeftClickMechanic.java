/*
 * Attaches a temporary aura that casts a configured skill each time the holder left-clicks air or
 * a block. The constructor reads the skill name and resolves it in a queued second pass.
 * castAtEntity creates a Tracker whose auraStart subscribes to PlayerInteractEvent, filtered to
 * the holder, left-click actions and the main hand. Each matching click works on its own cloned
 * metadata, and a successful cast spends one charge.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

@MythicMechanic(author = "Marlow", name = "OnSwing", aliases = {"OnLeftClick"}, deprecated = true)
public class OnLeftClickMechanic extends Aura implements ITargetedEntitySkill {
    @MythicField(name = "onSwingSkill", aliases = {"onswing", "osw"}, description = "The name of the skill to trigger when the left click event occurs.")
    private String onSwingSkillName;
    // Stays empty until the second pass resolves onSwingSkillName, and stays empty for good if no
    // name was configured.
    private Optional<Skill> onSwingSkill = Optional.empty();

    public OnLeftClickMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.onSwingSkillName = mlc.getString(new String[]{"onswingskill", "onswing", "osw"});

        getManager().queueSecondPass(() -> {
            if (onSwingSkillName != null)
                onSwingSkill = getManager().getSkill(file, this, onSwingSkillName);
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // The tracker starts itself in its constructor, so nothing is stored here and SUCCESS is
        // returned whatever the target is.
        new OnLeftClickMechanic.Tracker(target, data);
        return SkillResult.SUCCESS;
    }

    private class Tracker extends AuraTracker implements IParentSkill, Runnable {

        public Tracker(AbstractEntity entity, SkillMetadata data) {
            super(entity, data);
            start();
        }

        /**
         * The listener keys on the interacting player, so a non-player holder never matches and
         * only the start skill runs.
         */
        @Override
        public void auraStart() {

            // Register aura triggered by left-clicks
            this.registerAuraComponent(Events.subscribe(PlayerInteractEvent.class)
                    .filter(e -> e.getPlayer().getUniqueId().equals(entity.get().getUniqueId()))
                    .filter(e -> e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK)
                    .filter(e -> e.getHand() == EquipmentSlot.HAND) // Fires twice - once for off hand, once for main
                    .handler(e -> {

                        // Create and decorate skill metadata
                        SkillMetadata meta = skillMetadata.deepClone();

                        // Trigger onSwing skill and consume one charge
                        if (executeAuraSkill(OnLeftClickMechanic.this.onSwingSkill, meta)) this.consumeCharge();
                    }));

            // Execute user defined skill (if any)
            this.executeAuraSkill(onStartSkill, skillMetadata);
        }
    }
}
