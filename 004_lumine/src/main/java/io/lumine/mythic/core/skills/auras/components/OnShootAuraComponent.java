/*
 * Runs a configured skill when the aura holder shoots a bow, and can cancel the shot afterwards.
 * auraStart subscribes to bow-shoot events for the holder's UUID and registers the subscription
 * with the tracker. Each event gets cloned metadata carrying the shooter and the bow event data. A
 * charge is consumed only when the skill reports a run, and only then is the cancel option
 * applied. The Factory resolves the skill name in a queued second pass.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitTriggerMetadata;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.Optional;

import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityShootBowEvent;

public class OnShootAuraComponent implements AuraComponent {
    private final Aura.AuraTracker tracker;
    private final Optional<Skill> onShootSkill;
    private final boolean cancelEvent;

    public OnShootAuraComponent(Aura.AuraTracker tracker, Optional<Skill> onShootSkill, boolean cancelEvent) {
        this.tracker = tracker;
        this.onShootSkill = onShootSkill;
        this.cancelEvent = cancelEvent;
    }

    @Override
    public void auraStart() {
        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        if (maybeEntity.isEmpty()) return;
        tracker.registerAuraComponent(
                Events.subscribe(EntityShootBowEvent.class)
                        .filter(event -> event.getEntity().getUniqueId().equals(maybeEntity.get().getUniqueId()))
                        .handler(event -> {
                            SkillMetadata meta = tracker.getSkillMetadata().deepClone();
                            // The holder becomes the entity target of this skill run, and no
                            // trigger is set here.
                            meta.setEntityTarget(BukkitAdapter.adapt((Entity) event.getEntity()));
                            // Fills the cloned metadata from the bow event before the skill runs.
                            BukkitTriggerMetadata.setEntityShotBowEventData(event, meta);
                            if (tracker.executeAuraSkill(onShootSkill, meta)) {
                                tracker.consumeCharge();
                                // Cancelling depends on success: with cancelevent=true, a shot
                                // whose skill does not run still goes through.
                                if (cancelEvent) {
                                    event.setCancelled(true);
                                }
                            }
                        }));
    }

    @MythicAuraComponent(name = "onshoot", aliases = "onbowshoot", description = "Triggers a skill when the aura holder shoots a bow")
    public static class Factory implements AuraComponentFactory {
        private final AuraMechanic mechanic;
        private final String onShootSkillName;
        /**
         * Empty until the second-pass lookup, and left empty when no skill name was configured.
         */
        private Optional<Skill> onShootSkill = Optional.empty();
        private final boolean cancelEvent;

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            onShootSkillName = mlc.getString(new String[]{"onshootskill", "onshoot", "osh","onbowshoot","onbowshootskill"});
            // Defaults to false, so shots are left alone unless cancelevent or ce is set.
            cancelEvent = mlc.getBoolean(new String[]{"cancelevent","ce"},false);
            mechanic.getManager().queueSecondPass(() -> {
                if (onShootSkillName != null) {
                    onShootSkill = mechanic.getManager().getSkill(mechanic.getFile(), mechanic, onShootSkillName);
                }
            });
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            return new OnShootAuraComponent(tracker, onShootSkill, cancelEvent);
        }
    }
}
