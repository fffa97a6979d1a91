/*
 * Action a skill command runs with player, arguments and cast metadata.
 */
package io.lumine.mythic.core.skills.commands;

import io.lumine.mythic.api.skills.SkillMetadata;

import org.bukkit.entity.Player;

public interface CustomCommandFunction {
    void execute(Player player, String[] args, SkillMetadata meta);
}
