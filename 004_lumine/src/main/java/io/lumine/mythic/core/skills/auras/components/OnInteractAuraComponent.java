/*
 * Runs one configured skill when the aura holder takes part in a right-click. That covers a player
 * right-clicking the holder, and the holder, as a player, right-clicking air or a block. auraStart
 * registers two filtered subscriptions with the tracker, and both share the same skill and charge
 * pool. Each run the tracker reports as successful consumes a charge. The Factory resolves the
 * skill by name in a queued second pass and passes it to every component it creates.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.Optional;

import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public class OnInteractAuraComponent implements AuraComponent {
    private final Aura.AuraTracker tracker;
    private final Optional<Skill> onInteractSkill;

    public OnInteractAuraComponent(Aura.AuraTracker tracker, Optional<Skill> onInteractSkill) {
        this.tracker = tracker;
        this.onInteractSkill = onInteractSkill;
    }

    @Override
    public void auraStart() {
        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        // Without an entity, neither subscription is registered.
        if (maybeEntity.isEmpty()) return;
        tracker.registerAuraComponent(
                Events.subscribe(PlayerInteractAtEntityEvent.class)
                        .filter(event -> event.getRightClicked().getUniqueId().equals(maybeEntity.get().getUniqueId()))
                        .filter(event -> event.getHand() == EquipmentSlot.HAND)
                        .handler(event -> {
                            SkillMetadata meta = tracker.getSkillMetadata().deepClone();
                            // The clicking player becomes the trigger, so the skill receives
                            // whoever interacted with the holder.
                            meta.setTrigger(BukkitAdapter.adapt(event.getPlayer()));
                            if (tracker.executeAuraSkill(onInteractSkill, meta)) {
                                tracker.consumeCharge();
                            }
                        }));
        //This event takes care of the holder's own right clicks on air and blocks
        tracker.registerAuraComponent(
                Events.subscribe(PlayerInteractEvent.class)
                        .filter(event -> event.getPlayer().getUniqueId().equals(maybeEntity.get().getUniqueId()))
                        .filter(event -> event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)
                        .filter(event -> event.getHand() == EquipmentSlot.HAND) //the event fires once for each hand
                        .handler(event -> {
                            // Unlike the entity-click branch, this one sets no trigger, so the
                            // clone keeps whatever trigger the tracker's metadata already holds.
                            SkillMetadata meta = tracker.getSkillMetadata().deepClone();
                            if (tracker.executeAuraSkill(onInteractSkill, meta)) {
                                tracker.consumeCharge();
                            }
                        }));
    }

    @MythicAuraComponent(name = "oninteract", aliases = "onrightclick", description = "Triggers a skill when the aura holder interacts")
    public static class Factory implements AuraComponentFactory {
        private final AuraMechanic mechanic;
        private final String onInteractSkillName;
        /**
         * Empty until the second-pass lookup sets it, and never set when no skill name was given.
         */
        private Optional<Skill> onInteractSkill = Optional.empty();

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            // The short key "oi" is also read by the player input component as its skill name, so
            // one config line can set both.
            onInteractSkillName = mlc.getString(new String[]{"onrightclickskill","oninteractskill","onrightclick","oninteract", "or", "oi"});

            // Resolution waits for the second pass, so a component created before it receives the
            // empty Optional.
            mechanic.getManager().queueSecondPass(() -> {
                if (onInteractSkillName != null) {
                    onInteractSkill = mechanic.getManager().getSkill(mechanic.getFile(), mechanic, onInteractSkillName);
                }
            });
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            return new OnInteractAuraComponent(tracker, onInteractSkill);
        }
    }
}
