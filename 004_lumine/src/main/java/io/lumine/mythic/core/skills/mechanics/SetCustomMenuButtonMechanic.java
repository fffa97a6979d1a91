/*
 * Replaces an icon in the custom menu that the casting player has open, using an icon defined by
 * that menu's builder. cast checks that the caster has an open menu whose holder is a CustomMenu.
 * It then looks the icon up by its placeholder-resolved name and hands it to setIcon, which builds
 * the icon and places it in the configured slot. Each failed check returns a result code instead
 * of throwing. The mechanic runs sync-only and also accepts spectator and creative players.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.menu.EditableIcon;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.MenuHelper;
import io.lumine.mythic.core.menus.custom.CustomMenu;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

import org.bukkit.entity.Player;

@MythicMechanic(
        name = "SetCustomMenuButton",
        description = "Opens a custom menu"
)
public class SetCustomMenuButtonMechanic extends SkillMechanic implements INoTargetSkill {
    private PlaceholderInt slot;
    private PlaceholderString icon;

    public SetCustomMenuButtonMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // The slot defaults to 0 and the icon name defaults to "default".
        this.slot = mlc.getPlaceholderInteger(new String[]{"slot", "s"}, 0, new String[0]);
        this.icon = mlc.getPlaceholderString(new String[]{"icon", "i"}, "default");
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        // The caster's entity is converted to a Bukkit player, which the open-menu lookup below
        // needs.
        Player player = BukkitAdapter.adapt(data.getCaster().getEntity().asPlayer());
        var openMenu = MenuHelper.getOpenMenu(player);
        // Three guards run in order: no open menu, a menu without a holder, or a holder that is
        // not a CustomMenu each return INVALID_TARGET.
        if (openMenu == null) return SkillResult.INVALID_TARGET;
        if (openMenu.getMenu().getHolder() == null) return SkillResult.INVALID_TARGET;
        if (!(openMenu.getMenu().getHolder() instanceof CustomMenu rpgMenu)) return SkillResult.INVALID_TARGET;

        Optional<EditableIcon<?>> icon = openMenu.getMenu().getBuilder().getIcon(this.icon.get(data));

        // The menu itself was valid here, so an icon name the builder does not know returns
        // INVALID_CONFIG instead.
        if (icon == null || icon.isEmpty()) return SkillResult.INVALID_CONFIG;

        setIcon(data, openMenu, this.slot.get(data), icon.get());
        return SkillResult.SUCCESS;
    }

    /**
     * Builds a new icon from the editable icon's builder and places it in the open menu. The type
     * parameter links the editable icon to the icon type its builder produces.
     */
    private <T> void setIcon(SkillMetadata data, MenuHelper.OpenMenu openMenu, int slot, EditableIcon<T> editableIcon) {
        Icon<? super T> icon = editableIcon.getBuilder().build();

        openMenu.setIcon(this.slot.get(data), icon);
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        return ThreadSafetyLevel.SYNC_ONLY;
    }

    /**
     * Spectator and creative players are also valid casters.
     */
    @Override
    public boolean getTargetsSpectators() {
        return true;
    }

    @Override
    public boolean getTargetsCreatives() {
        return true;
    }
}
