/*
 * Skill mechanic that changes the title of the custom menu the casting player currently has open.
 * The title is a placeholder string from the skill line and is resolved against the skill metadata
 * on each cast. A cast looks up the player's open menu and rejects it unless its holder is a
 * CustomMenu. It then sends the resolved title through MenuHelper.updateMenuTitle.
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
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Player;

@MythicMechanic(name = "SetCustomMenuTitle", aliases = "setMenuTitle", description = "Sets the title of an open custom menu")
public class SetCustomMenuTitleMechanic extends SkillMechanic implements INoTargetSkill {
    @MythicField(name = "title", aliases = "t", description = "The title text to apply to the open custom menu")
    private PlaceholderString title;

    public SetCustomMenuTitleMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);


        // With neither title nor t given, the title defaults to the empty string.
        this.title = mlc.getPlaceholderString(new String[]{"title", "t"}, "");
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        Player player = BukkitAdapter.adapt(data.getCaster().getEntity().asPlayer());

        MenuHelper.OpenMenu<?> openMenu = MenuHelper.getOpenMenu(player);

        // Only custom menus are retitled. A caster with no open menu, or with a menu of another
        // holder type, gets INVALID_TARGET before the title is resolved.
        if(openMenu == null || openMenu.getMenu().getHolder() == null || !(openMenu.getMenu().getHolder() instanceof CustomMenu)) {
            return SkillResult.INVALID_TARGET;
        }

        // The title is resolved per cast, so placeholders in it can reflect the current caster and
        // skill state.
        String titleStr = this.title.get(data);
        MenuHelper.updateMenuTitle(player, titleStr);
        return SkillResult.SUCCESS;
    }

    /**
     * Sync-only because the cast changes the view of the menu the player has open.
     */
    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        return ThreadSafetyLevel.SYNC_ONLY;
    }

    @Override
    public boolean getTargetsSpectators() {
        return true;
    }

    @Override
    public boolean getTargetsCreatives() {
        return true;
    }
}
