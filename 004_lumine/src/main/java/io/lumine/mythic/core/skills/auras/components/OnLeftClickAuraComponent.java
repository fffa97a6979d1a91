/*
 * Runs a configured skill when the aura holder left-clicks air or a block, by subscribing to
 * player interact events filtered to the holder's UUID. The subscription is registered with the
 * tracker on auraStart. A charge is consumed each time the skill reports a successful run. The
 * Factory resolves the skill name in a queued second pass and passes the result to each component
 * it creates.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.Optional;

import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public class OnLeftClickAuraComponent implements AuraComponent {
    private final Aura.AuraTracker tracker;
    private final Optional<Skill> onSwingSkill;

    public OnLeftClickAuraComponent(Aura.AuraTracker tracker, Optional<Skill> onSwingSkill) {
        this.tracker = tracker;
        this.onSwingSkill = onSwingSkill;
    }

    @Override
    public void auraStart() {
        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        // Without an entity nothing is subscribed; because the filter compares the interacting
        // player's UUID, only a player holder can match.
        if (maybeEntity.isEmpty()) return;
        tracker.registerAuraComponent(
                Events.subscribe(PlayerInteractEvent.class)
                        .filter(event -> event.getPlayer().getUniqueId().equals(maybeEntity.get().getUniqueId()))
                        .filter(event -> event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK)
                        .filter(event -> event.getHand() == EquipmentSlot.HAND) //the event fires once for each hand
                        .handler(event -> {
                            // No trigger is set, so the cloned metadata keeps the tracker's own
                            // trigger.
                            SkillMetadata meta = tracker.getSkillMetadata().deepClone();
                            if (tracker.executeAuraSkill(onSwingSkill, meta)) {
                                tracker.consumeCharge();
                            }
                        }));
    }

    @MythicAuraComponent(name = "onleftclick", aliases = {"onswing"}, description = "Triggers a skill when the aura holder left-clicks")
    public static class Factory implements AuraComponentFactory {
        private final AuraMechanic mechanic;
        private final String onSwingSkillName;
        // Empty until the queued lookup runs, and empty for good when no name was configured.
        private Optional<Skill> onSwingSkill = Optional.empty();

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            onSwingSkillName = mlc.getString(new String[]{"onswingskill", "onswing","osw"});

            // The lookup waits for the second pass, so a component created before then receives
            // the empty Optional.
            mechanic.getManager().queueSecondPass(() -> {
                if (onSwingSkillName != null) {
                    onSwingSkill = mechanic.getManager().getSkill(mechanic.getFile(), mechanic, onSwingSkillName);
                }
            });
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            return new OnLeftClickAuraComponent(tracker, onSwingSkill);
        }
    }
}
