/*
 * Runs a configured skill at a block whenever the aura's holding player breaks one, optionally
 * limited to a comma-separated list of block types. The Factory parses the options and resolves
 * the skill name in the manager's second pass. Its create() gives each tracker a component that
 * shares those values. auraStart registers one BlockBreakEvent subscription with the tracker. A
 * successful skill run consumes a charge and then either cancels the break or suppresses its
 * drops.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitTriggerMetadata;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.skills.targeters.ILocationSelector;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.List;
import java.util.Optional;

import org.bukkit.event.block.BlockBreakEvent;

public class OnBlockBreakAuraComponent implements AuraComponent {
    private final Aura.AuraTracker tracker;
    private final Optional<Skill> onBreakSkill;
    private final PlaceholderString blockType;
    private final boolean cancelEvent;
    private final boolean dropItems;

    public OnBlockBreakAuraComponent(Aura.AuraTracker tracker, Optional<Skill> onBreakSkill, PlaceholderString blockType, boolean cancelEvent, boolean dropItems) {
        this.tracker = tracker;
        this.onBreakSkill = onBreakSkill;
        this.blockType = blockType;
        this.cancelEvent = cancelEvent;
        this.dropItems = dropItems;
    }

    @Override
    public void auraStart() {
        Optional<AbstractEntity> maybeEntity = this.tracker.getEntity();
        // With no holder entity, no listener is registered.
        if (maybeEntity.isEmpty()) return;

        this.tracker.registerAuraComponent(
                Events.subscribe(BlockBreakEvent.class)
                    .filter(event -> event.getPlayer().getUniqueId().equals(maybeEntity.get().getUniqueId()))
                    .filter(event -> {
                        if (blockType != null) {
                            // The block-type placeholder is resolved against a fresh clone of the
                            // tracker metadata and split on commas, so "STONE,DIRT" gives two
                            // entries for blockMatches.
                            List<String> wantedBlocks = List.of(blockType.get(tracker.getSkillMetadata().deepClone()).split(","));
                            return ILocationSelector.blockMatches(event.getBlock().getType(), wantedBlocks);
                        }
                        return true;
                    })
                    .handler(event -> {
                        SkillMetadata meta = tracker.getSkillMetadata().deepClone();
                        // Targets the block's centre, which is its corner plus 0.5 on each axis.
                        AbstractLocation target = BukkitAdapter.adapt(event.getBlock().getLocation()).add(0.5D, 0.5D, 0.5D);
                        meta.setLocationTarget(target);
                        // Attaches the break event to the per-event metadata through
                        // BukkitTriggerMetadata.
                        BukkitTriggerMetadata.apply(meta, event);

                        if (blockType != null) {
                            // Re-checks the types against the per-event metadata, which now holds
                            // the location target and the event data, so placeholders that depend
                            // on them are evaluated here.
                            List<String> wantedBlocks = List.of(blockType.get(meta).split(","));
                            boolean blockMatch = ILocationSelector.blockMatches(event.getBlock().getType(), wantedBlocks);
                            if (!blockMatch) return;
                        }

                        // A failed skill run leaves the event alone and uses no charge.
                        if (!this.tracker.executeAuraSkill(onBreakSkill, meta)) return;
                        this.tracker.consumeCharge();
                        // Cancelling wins. Otherwise drops are turned off only when dropItems is
                        // false, so the default keeps normal drops.
                        if (cancelEvent) event.setCancelled(true);
                        else if (!dropItems) event.setDropItems(false);
                    })
        );
    }

    @MythicAuraComponent(
            name = "onblockbreak",
            aliases = {"onbreakblock"},
            description = "Triggers a skill when the aura holder breaks a block"
    )
    public static class Factory implements AuraComponentFactory {
        private final AuraMechanic mechanic;

        private final String onBreakSkillName;
        // Empty until the second-pass lookup, and create() copies whatever value is held at call
        // time.
        private Optional<Skill> onBreakSkill = Optional.empty();
        private final PlaceholderString blockType;
        private final boolean cancelEvent;
        private final boolean dropItems;

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            this.onBreakSkillName = mlc.getString(new String[]{"onbreakskill", "onbreak", "ob"});
            this.blockType = mlc.getPlaceholderString(new String[] {
                    "blocktypes", "blocktypes", "bt", "t",
                    "material", "materials", "m",
                    "blocks", "block", "b"
            }, null);
            this.cancelEvent = mlc.getBoolean(new String[]{"cancelevent", "ce", "cancel"}, false);
            // Defaults to true, meaning drops are left alone unless this is configured off.
            this.dropItems = mlc.getBoolean(new String[]{"dropItem", "drop", "allowDrop"}, true);

            mechanic.getManager().queueSecondPass(() -> {
                if (this.onBreakSkillName != null) this.onBreakSkill = mechanic.getManager().getSkill(mechanic.getFile(), mechanic, this.onBreakSkillName);
            });
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            return new OnBlockBreakAuraComponent(tracker, this.onBreakSkill, blockType, cancelEvent, dropItems);
        }
    }
}
