/*
 * Skill mechanic that replaces the icon in one slot of the custom menu the casting player has
 * open. Slot and icon key are placeholders from the skill line and are resolved against the skill
 * metadata on each cast. A cast finds the player's open menu and checks that its holder is a
 * CustomMenu. It then looks the icon key up in that menu's builder, builds the icon and places it
 * in the slot. It runs sync-only and also accepts spectator and creative casters.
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
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

import org.bukkit.entity.Player;

@MythicMechanic(name = "SetCustomMenuButton", description = "Opens a custom menu")
public class SetCustomMenuButtonMechanic extends SkillMechanic implements INoTargetSkill {
    @MythicField(name = "slot", aliases = "s", description = "The menu slot index to update", defValue = "0")
    private PlaceholderInt slot;

    @MythicField(name = "icon", aliases = "i", description = "The icon key to place in the target slot", defValue = "default")
    private PlaceholderString icon;

    public SetCustomMenuButtonMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        // The slot defaults to 0 and the icon key to "default" when not set. Both stay unresolved
        // until a cast.
        this.slot = mlc.getPlaceholderInteger(new String[]{"slot", "s"}, 0);
        this.icon = mlc.getPlaceholderString(new String[]{"icon", "i"}, "default");
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        // The caster's entity is taken as a player, and the open-menu lookup below is keyed on
        // that player.
        Player player = BukkitAdapter.adapt(data.getCaster().getEntity().asPlayer());

        MenuHelper.OpenMenu<?> openMenu = MenuHelper.getOpenMenu(player);

        // A caster with no open menu, or with a menu whose holder is not a CustomMenu, gets
        // INVALID_TARGET and nothing is changed.
        if(openMenu == null || openMenu.getMenu().getHolder() == null || !(openMenu.getMenu().getHolder() instanceof CustomMenu rpgMenu)) {
            return SkillResult.INVALID_TARGET;
        }
        // The icon key is resolved here, per cast, so a placeholder can pick a different builder
        // icon each time.
        Optional<EditableIcon<?>> icon = openMenu.getMenu().getBuilder().getIcon(this.icon.get(data));
        // A key the builder does not know gives an empty Optional, and the cast reports
        // INVALID_CONFIG without touching the menu.
        if(icon == null || icon.isEmpty()) return SkillResult.INVALID_CONFIG;
        setIcon(data, openMenu, this.slot.get(data), icon.get());
        return SkillResult.SUCCESS;
    }

    /**
     * The type parameter T captures the wildcard of EditableIcon<?>, so the built Icon<? super T>
     * can be handed to the open menu with a matching type.
     */
    private <T> void setIcon(SkillMetadata data, MenuHelper.OpenMenu openMenu, int slot, EditableIcon<T> editableIcon) {
        Icon<? super T> icon = editableIcon.getBuilder().build();
        openMenu.setIcon(this.slot.get(data), icon);
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        return ThreadSafetyLevel.SYNC_ONLY;
    }

    @Override
    public boolean getTargetsSpectators() {
        return true;
    }

    /**
     * Returning true from both target checks marks spectator and creative players as acceptable
     * for this mechanic.
     */
    @Override
    public boolean getTargetsCreatives() {
        return true;
    }
}
