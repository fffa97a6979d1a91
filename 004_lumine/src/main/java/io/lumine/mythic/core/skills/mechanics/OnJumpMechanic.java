/*
 * Attaches a temporary aura that casts a configured skill when the holder jumps, and can cancel
 * the jump. The constructor reads the skill name and cancel flag, then resolves the skill by name
 * alone through the plugin's skill manager in a queued second pass. castAtEntity refuses to run
 * outside Paper, since both jump events come from the Paper API, and otherwise creates a Tracker.
 * auraStart registers one listener for EntityJumpEvent and one for PlayerJumpEvent, each filtered
 * to the holder. A successful cast spends a charge and cancels the event when cancelEvent is set.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.destroystokyo.paper.event.entity.EntityJumpEvent;
import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

@MythicMechanic(author = "Marlow", name = "OnJump", description = "Applies an aura to the target that triggers a skill when they jump")
public class OnJumpMechanic extends Aura implements ITargetedEntitySkill {
    private String onJumpSkillName;
    private Optional<Skill> onJumpSkill;
    private boolean cancelEvent;

    public OnJumpMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.onJumpSkillName = mlc.getString(new String[]{"onjumpskill", "onjump", "oj"});
        // Defaults to false, so jumps proceed unless cancelevent or ce is set.
        this.cancelEvent = mlc.getBoolean(new String[]{"cancelevent", "ce"}, false);

        getPlugin().getSkillManager().queueSecondPass(() -> {
            // Unlike the file-aware lookups in the other mechanics, this one passes only the name.
            if (onJumpSkillName != null)
                onJumpSkill = getPlugin().getSkillManager().getSkill(onJumpSkillName);
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // The check runs on every cast, so on other servers each cast logs a config error and
        // returns INVALID_VERSION without building a tracker.
        if (!ServerVersion.isPaper()) {
            MythicLogger.errorMechanicConfig(this, config, "Mechanic requires Paper");
            return SkillResult.INVALID_VERSION;
        }
        new OnJumpMechanic.Tracker(target, data);
        return SkillResult.SUCCESS;
    }

    private class Tracker extends AuraTracker implements IParentSkill, Runnable {

        public Tracker(AbstractEntity entity, SkillMetadata data) {
            super(entity, data);
            start();
        }

        @Override
        public void auraStart() {

            // Mobs
            this.registerAuraComponent(Events.subscribe(EntityJumpEvent.class)
                    .filter(e -> e.getEntity().getUniqueId().equals(entity.get().getUniqueId()))
                    .handler(e -> {

                        // Create and decorate skill metadata
                        SkillMetadata meta = this.skillMetadata.deepClone();

                        // Trigger onJump skill and consume one charge. Event will be cancelled if so specified.
                        if (executeAuraSkill(OnJumpMechanic.this.onJumpSkill, meta)) {
                            // Charge use and cancellation both wait for a successful cast, so a
                            // failed cast never blocks the jump.
                            this.consumeCharge();
                            if (cancelEvent)
                                e.setCancelled(true);
                        }
                    }));

            // Players
            this.registerAuraComponent(Events.subscribe(PlayerJumpEvent.class)
                    .filter(e -> e.getPlayer().getUniqueId().equals(entity.get().getUniqueId()))
                    .handler(e -> {

                        // Create and decorate skill metadata
                        SkillMetadata meta = this.skillMetadata.deepClone();

                        // Trigger onJump skill and consume one charge. Event will be cancelled if so specified.
                        if (executeAuraSkill(OnJumpMechanic.this.onJumpSkill, meta)) {
                            // Mirrors the mob handler step for step, so a change to one handler
                            // usually needs the same change in the other.
                            this.consumeCharge();
                            if (cancelEvent)
                                e.setCancelled(true);
                        }
                    }));

            // Execute user defined skill (if any)
            this.executeAuraSkill(onStartSkill, skillMetadata);
        }
    }
}
