/*
 * Runs a configured skill at a block each time the aura's holding player places one, optionally
 * cancelling the placement. The Factory reads the skill name and cancel flag and resolves the
 * skill in the manager's second pass. Its create() builds one component per aura tracker.
 * auraStart registers a BlockPlaceEvent subscription with the tracker, and each successful skill
 * run consumes a charge.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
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

import org.bukkit.event.block.BlockPlaceEvent;

public class OnBlockPlaceAuraComponent implements AuraComponent {
    private final Aura.AuraTracker tracker;
    private final Optional<Skill> onPlaceSkill;
    private final boolean cancelEvent;


    public OnBlockPlaceAuraComponent(Aura.AuraTracker tracker, Optional<Skill> onPlaceSkill, boolean cancelEvent) {
        this.tracker = tracker;
        this.onPlaceSkill = onPlaceSkill;
        this.cancelEvent = cancelEvent;
    }

    @Override
    public void auraStart() {
        Optional<AbstractEntity> maybeEntity = this.tracker.getEntity();
        // No listener is registered without a holder entity.
        if (maybeEntity.isEmpty()) return;

        this.tracker.registerAuraComponent(
                Events.subscribe(BlockPlaceEvent.class)
                        .filter(event -> event.getPlayer().getUniqueId().equals(maybeEntity.get().getUniqueId()))
                        .handler(event -> {
                            SkillMetadata meta = tracker.getSkillMetadata().deepClone();
                            // Centre of the placed block, which is its corner plus 0.5 on each
                            // axis; a block at (10, 64, -3) gives (10.5, 64.5, -2.5).
                            AbstractLocation target = BukkitAdapter.adapt(event.getBlock().getLocation()).add(0.5D, 0.5D, 0.5D);
                            meta.setLocationTarget(target);
                            BukkitTriggerMetadata.apply(meta, event);

                            // Cancelling only happens after a successful run, which also consumes
                            // one charge.
                            if (!this.tracker.executeAuraSkill(onPlaceSkill, meta)) return;
                            this.tracker.consumeCharge();
                            if (cancelEvent) event.setCancelled(true);
                        })
        );
    }

    @MythicAuraComponent(
            name = "onblockplace",
            aliases = {"onplaceblock"},
            description = "Triggers a skill when the aura holder places a block"
    )
    public static class Factory implements AuraComponentFactory {
        private final AuraMechanic mechanic;

        private final String onPlaceSkillName;
        // Filled by the second-pass lookup, so components created before it get an empty Optional.
        private Optional<Skill> onPlaceSkill = Optional.empty();
        private final boolean cancelEvent;

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            this.onPlaceSkillName = mlc.getString(new String[]{"onplaceskill", "onplace", "op"});
            this.cancelEvent = mlc.getBoolean(new String[]{"cancelevent", "ce", "cancel"}, false);

            mechanic.getManager().queueSecondPass(() -> {
                if (this.onPlaceSkillName != null) this.onPlaceSkill = mechanic.getManager().getSkill(mechanic.getFile(), mechanic, this.onPlaceSkillName);
            });
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            return new OnBlockPlaceAuraComponent(tracker, this.onPlaceSkill, cancelEvent);
        }
    }
}
