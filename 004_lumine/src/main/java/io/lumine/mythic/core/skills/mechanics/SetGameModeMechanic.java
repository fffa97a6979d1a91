/*
 * Switches a targeted player to a configured, placeholder-resolved game mode. Targets that are not
 * players are rejected. A mode string that AbstractGameMode cannot parse is logged as a config
 * error and returns INVALID_CONFIG without changing anything.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractGameMode;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
            author = "Corvin Hale",
            name = "setgamemode",
            description = "Sets the gamemode of the target player"
    )
    public class SetGameModeMechanic extends SkillMechanic implements ITargetedEntitySkill {
        private PlaceholderString mode;

        public SetGameModeMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
            super(manager, file, skill, mlc);
            this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
            // Creative players are included as targets, so a player already in creative mode can
            // still be switched.
            this.target_creative = true;

            // The mode defaults to SURVIVAL.
            this.mode = mlc.getPlaceholderString(new String[]{"mode", "m"}, "SURVIVAL");
        }

        @Override
        public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
            if (!target.isPlayer()) return SkillResult.INVALID_TARGET;

            // The mode is resolved per target, so a placeholder can choose a different mode for
            // each player.
            String strInput = this.mode.get(data, target);
            AbstractGameMode mode = AbstractGameMode.fromString(strInput);
            // fromString gives null for unrecognised text, and the error is logged on every cast
            // that hits it.
            if (mode == null) {
                MythicLogger.errorMechanicConfig(this, getConfig(), "'" + strInput + "' is not a valid GameMode");
                return SkillResult.INVALID_CONFIG;
            }

            target.asPlayer().setGameMode(mode);
            return SkillResult.SUCCESS;
        }
    }
