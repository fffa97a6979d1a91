/*
 * Changes the title of the custom menu the casting player has open. cast converts the caster to a
 * Bukkit player and checks that an open menu exists and that its holder is a CustomMenu. It then
 * resolves the title placeholders for this cast and passes the text to the menu helper. The
 * mechanic runs sync-only and accepts spectator and creative players.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.menu.MenuHelper;
import io.lumine.mythic.core.menus.custom.CustomMenu;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Player;

@MythicMechanic(
        name = "SetCustomMenuTitle",
        aliases = {"setMenuTitle"},
        description = "Sets the title of an open custom menu"
)
public class SetCustomMenuTitleMechanic extends SkillMechanic implements INoTargetSkill {
    private PlaceholderString title;

    public SetCustomMenuTitleMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Defaults to an empty string when neither title nor t is set.
        this.title = mlc.getPlaceholderString(new String[]{"title", "t"}, "");
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        Player player = BukkitAdapter.adapt(data.getCaster().getEntity().asPlayer());
        var openMenu = MenuHelper.getOpenMenu(player);
        // No open menu, a menu without a holder, or a holder that is not a CustomMenu each return
        // INVALID_TARGET before the title is touched, so this mechanic only retitles custom menus.
        if (openMenu == null) return SkillResult.INVALID_TARGET;

        var menu = openMenu.getMenu();
        if (menu.getHolder() == null) return SkillResult.INVALID_TARGET;

        if (!(menu.getHolder() instanceof CustomMenu)) return SkillResult.INVALID_TARGET;

        // Placeholders are resolved against the skill metadata alone, because this mechanic has no
        // target.
        String titleStr = title.get(data);
        MenuHelper.updateMenuTitle(player, titleStr);
        return SkillResult.SUCCESS;
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        return ThreadSafetyLevel.SYNC_ONLY;
    }

    // Spectator and creative players are also valid casters.
    @Override
    public boolean getTargetsSpectators() {
        return true;
    }

    @Override
    public boolean getTargetsCreatives() {
        return true;
    }
}
