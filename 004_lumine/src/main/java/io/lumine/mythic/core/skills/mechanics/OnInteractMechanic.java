/*
 * Attaches a temporary aura that casts a configured skill on right-click interactions involving
 * the holder. The constructor accepts six config keys for the skill name and resolves it in a
 * queued second pass. castAtEntity creates a Tracker whose auraStart registers two listeners. One
 * fires when any player right-clicks the holder and makes that player the trigger. The other fires
 * when the holder itself right-clicks air or a block. Either path clones the metadata per event
 * and spends one charge on a successful cast.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

@MythicMechanic(author = "Marlow", name = "OnInteract", aliases = {"OnInteract"}, deprecated = true)
public class OnInteractMechanic extends Aura implements ITargetedEntitySkill {
    // Null when none of the six keys is present, which leaves onInteractSkill empty.
    private String onInteractSkillName;
    private Optional<Skill> onInteractSkill = Optional.empty();

    public OnInteractMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.onInteractSkillName = mlc.getString(new String[]{"onrightclickskill", "oninteractskill", "onrightclick", "oninteract", "or", "oi"});

        // Lookup is deferred, so onInteractSkill keeps its empty initial value until the queued
        // pass runs.
        getManager().queueSecondPass(() -> {
            if (onInteractSkillName != null)
                onInteractSkill = getManager().getSkill(file, this, onInteractSkillName);
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // The tracker starts itself in its constructor, and the target is not checked. A
        // non-player holder can only trigger through the at-entity listener, because the second
        // listener matches on the interacting player.
        new OnInteractMechanic.Tracker(target, data);
        return SkillResult.SUCCESS;
    }

    private class Tracker extends AuraTracker implements IParentSkill, Runnable {

        public Tracker(AbstractEntity entity, SkillMetadata data) {
            super(entity, data);
            start();
        }

        @Override
        public void auraStart() {

            // At-entity interaction
            this.registerAuraComponent(Events.subscribe(PlayerInteractAtEntityEvent.class)
                    .filter(e -> e.getRightClicked().getUniqueId().equals(entity.get().getUniqueId()))
                    .filter(e -> e.getHand() == EquipmentSlot.HAND) // Fires twice - once for off hand, once for main
                    .handler(e -> {

                        // Create and decorate skill metadata
                        SkillMetadata meta = skillMetadata.deepClone();
                        // The clicking player becomes the trigger on the clone. The second
                        // listener sets no trigger, so its cast keeps whatever trigger
                        // skillMetadata already held.
                        meta.setTrigger(BukkitAdapter.adapt(e.getPlayer()));

                        // Trigger onInteract skill and consume one charge
                        if (executeAuraSkill(OnInteractMechanic.this.onInteractSkill, meta)) this.consumeCharge();
                    }));

            // Normal interaction (air or block)
            this.registerAuraComponent(Events.subscribe(PlayerInteractEvent.class)
                    .filter(e -> e.getPlayer().getUniqueId().equals(entity.get().getUniqueId()))
                    .filter(e -> e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)
                    .filter(e -> e.getHand() == EquipmentSlot.HAND) // Fires twice - once for off hand, once for main
                    .handler(e -> {

                        // Create and decorate skill metadata
                        SkillMetadata meta = skillMetadata.deepClone();

                        // Trigger onInteract skill and consume one charge
                        if (executeAuraSkill(OnInteractMechanic.this.onInteractSkill, meta)) this.consumeCharge();
                    }));

            // Execute user defined skill (if any)
            this.executeAuraSkill(onStartSkill, skillMetadata);
        }
    }
}
