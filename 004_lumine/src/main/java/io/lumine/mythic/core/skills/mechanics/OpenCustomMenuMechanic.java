/*
 * Opens a configured custom menu for a player, who is either the caster (no-target cast) or a
 * targeted entity. Both entry points hand off to one helper. The helper checks a feature gate,
 * rejects non-player entities, resolves the menu name for this cast, and looks the menu up in the
 * plugin's menu manager before opening it.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.menus.custom.CustomMenu;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

import org.bukkit.entity.Player;

@MythicMechanic(name = "openCustomMenu", aliases = "openMenu", description = "Opens a custom menu")
public class OpenCustomMenuMechanic extends SkillMechanic implements ITargetedEntitySkill, INoTargetSkill {

    private PlaceholderString menu;

    public OpenCustomMenuMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // The menu name is read from the "menu" or "m" key and falls back to "default"; it is kept
        // as a placeholder string so it is resolved again on each cast.
        this.menu = mlc.getPlaceholderString(new String[] { "menu", "m" }, "default");
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        // A no-target cast targets the caster itself, so a non-player caster ends with
        // INVALID_TARGET.
        return this.openMenuFor(data, data.getCaster().getEntity());
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        return this.openMenuFor(data, target);
    }

    private SkillResult openMenuFor(SkillMetadata data, AbstractEntity entity) {
        // The mechanic works only when MythicBukkit reports volatile or an RPG compatibility hook
        // is present; otherwise it logs a config error on every cast. This check runs before the
        // target check, so it is reported even for non-player targets.
        if (!MythicBukkit.isVolatile() && this.getPlugin().getCompatibility().getRpg().isEmpty()) {
            MythicLogger.errorMechanicConfig(this, this.config, "OpenCustomMenu mechanic requires Mythic Premium or MythicRPG");
            return SkillResult.INVALID_CONFIG;
        }
        if (!entity.isPlayer()) return SkillResult.INVALID_TARGET;

        String menuName = this.menu.get(data);
        Optional<CustomMenu> maybeMenu = this.getPlugin().getMenuManager().getMenu(menuName);
        // An unknown menu name fails with INVALID_CONFIG but, unlike the gate above, logs nothing.
        if (maybeMenu.isEmpty()) return SkillResult.INVALID_CONFIG;

        // The abstract player is adapted to a Bukkit Player because openMenu receives that type.
        Player player = BukkitAdapter.adapt(entity.asPlayer());
        maybeMenu.get().openMenu(player);
        return SkillResult.SUCCESS;
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        // SYNC_ONLY marks the cast as not to be run off the main thread, since it opens a player
        // inventory view.
        return ThreadSafetyLevel.SYNC_ONLY;
    }

    @Override
    public boolean getTargetsSpectators() {
        // Spectators and creative-mode players are accepted as targets, so the menu opens for them
        // too.
        return true;
    }

    @Override
    public boolean getTargetsCreatives() {
        return true;
    }
}
