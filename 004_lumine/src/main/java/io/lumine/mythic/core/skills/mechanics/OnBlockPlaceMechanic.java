/*
 * Attaches a temporary aura to a target entity that listens for block placements by that same
 * entity and casts a configured skill at each one. The constructor reads the skill name and a
 * cancel flag from the mechanic line and resolves the skill in a queued second pass. castAtEntity
 * creates a Tracker, whose auraStart subscribes to BlockPlaceEvent. Each matching placement gets
 * its own cloned metadata aimed at the placed block, and only a successful cast spends a charge
 * and, if configured, cancels the placement.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitTriggerMetadata;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Legacy mechanic - creates an aura that triggers if the entity places a block
 */
@MythicMechanic(author = "Kestrel", name = "onblockplace", aliases = {"onplaceblock"}, description = "Applies an aura to the target that triggers a skill when they place a block", deprecated = true)
public class OnBlockPlaceMechanic extends Aura implements ITargetedEntitySkill {

    @MythicField(name = "onPlace", aliases = "ob", version = "4.14", description = "Skill to execute when a block is placed")
    protected Optional<Skill> onPlaceSkill = Optional.empty();
    // Null when none of onplaceskill, onplace or op is given, in which case onPlaceSkill keeps its
    // empty value.
    protected String onPlaceSkillName;

    @MythicField(name = "cancelEvent", aliases = "ce", defValue = "false", version = "4.13", description = "Whether or not to cancel the event that triggered the aura")
    protected boolean cancelEvent;

    public OnBlockPlaceMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        onPlaceSkillName = mlc.getString(new String[]{"onplaceskill", "onplace", "op"});
        this.cancelEvent = mlc.getBoolean(new String[]{"cancelevent", "ce", "cancel"}, false);

        // Resolution is deferred, so onPlaceSkill keeps its empty initial value until the queued
        // pass runs.
        getManager().queueSecondPass(() -> {
            if (onPlaceSkillName != null)
                onPlaceSkill = getManager().getSkill(file, this, onPlaceSkillName);
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // The tracker starts itself in its constructor, so no reference is kept here and SUCCESS
        // is returned without checking the target.
        new Tracker(data, target);
        return SkillResult.SUCCESS;
    }

    private class Tracker extends AuraTracker implements IParentSkill, Runnable {

        public Tracker(SkillMetadata data, AbstractEntity entity) {
            super(entity, data);
            start();
        }

        @Override
        public void auraStart() {
            this.registerAuraComponent(Events.subscribe(BlockPlaceEvent.class)
                    .filter(e -> e.getPlayer().getUniqueId().equals(entity.get().getUniqueId()))
                    .handler(e -> {

                        // Create and decorate skill metadata
                        SkillMetadata meta = this.skillMetadata.deepClone();
                        // Block locations sit on whole-number corners, so adding 0.5 on each axis
                        // aims at the block's centre: a block at (10, 64, -3) gives (10.5, 64.5,
                        // -2.5).
                        AbstractLocation targetLoc = BukkitAdapter.adapt(e.getBlock().getLocation()).add(0.5, 0.5, 0.5);
                        // The target is set on the clone, so the tracker's shared skillMetadata
                        // stays the same base for every placement.
                        meta.setLocationTarget(targetLoc);
                        BukkitTriggerMetadata.apply(meta, e);

                        // Try to trigger onPlace skill, if that succeeds, consume one charge and optionally cancel the event
                        if (executeAuraSkill(onPlaceSkill, meta)) {
                            // Charge use and cancellation both wait for a successful cast; a
                            // failed cast leaves the charges and the placement as they were.
                            consumeCharge();
                            if (cancelEvent)
                                e.setCancelled(true);
                        }
                    }));

            // Execute user defined skill (if any)
            this.executeAuraSkill(onStartSkill, skillMetadata);
        }
    }
}
