/*
 * Resolves a game mode name for each player target and applies it, returning INVALID_TARGET for
 * non-players. A name that does not parse is logged as a config error against this mechanic and
 * returns INVALID_CONFIG without changing the player. The constructor marks the mechanic sync-only
 * and sets the inherited target_creative flag to true.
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
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(author = "Kestrel", name = "setgamemode", description = "Sets the gamemode of the target player")
public class SetGameModeMechanic extends SkillMechanic implements ITargetedEntitySkill {
    @MythicField(
            name = "mode",
            aliases = "m",
            description = "The game mode to apply to the target player",
            defValue = "SURVIVAL")
    private PlaceholderString mode;

    public SetGameModeMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Game mode changes are limited to synchronous execution.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        this.target_creative = true;
        this.mode = mlc.getPlaceholderString(new String[] { "mode", "m" }, "SURVIVAL");
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (!target.isPlayer()) {
            return SkillResult.INVALID_TARGET;
        }

        // The mode is resolved per cast against the target, so a placeholder can pick a different
        // mode for each player; with no key the string is SURVIVAL.
        String strInput = this.mode.get(data, target);

        final AbstractGameMode mode = AbstractGameMode.fromString(strInput);

        // A null from fromString marks an unknown name, e.g. mode=FLY logs "'FLY' is not a valid
        // GameMode" with the raw input quoted, and the player keeps their current mode.
        if (mode == null) {
            MythicLogger.errorMechanicConfig(this, getConfig(), "'" + strInput + "' is not a valid GameMode");
            return SkillResult.INVALID_CONFIG;
        }

        target.asPlayer().setGameMode(mode);
        return SkillResult.SUCCESS;
    }
}
