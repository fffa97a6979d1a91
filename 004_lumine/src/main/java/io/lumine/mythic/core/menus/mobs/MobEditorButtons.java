/*
 * Builds the fixed set of mob editor buttons. Each constructor call adds its button to the list,
 * so the list holds seven buttons with sort indices 0 to 6.
 */
package io.lumine.mythic.core.menus.mobs;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.core.menus.mobs.editor.EditAttrButton;
import io.lumine.mythic.core.menus.mobs.editor.EditDisplayButton;
import io.lumine.mythic.core.menus.mobs.editor.EditTypeButton;
import io.lumine.mythic.core.skills.stats.Stats;

import java.util.List;

import lombok.Getter;

import org.bukkit.Material;

@Getter
public class MobEditorButtons {

    public List<MobEditorButton> buttons = Lists.newArrayList();

    public MobEditorButtons() {
        new EditTypeButton(this, 0);
        new EditDisplayButton(this, 1);
        // Attribute buttons take a label, an icon, a reader that shows the mob's current value and
        // a writer that applies the new value.
        new EditAttrButton(this, 2, "Health", Material.COOKED_BEEF, (mm) -> mm.getStatValueDisplay(Stats.HEALTH), (mm, in) -> mm.setStatValue(Stats.HEALTH, in));
        new EditAttrButton(this, 3, "Damage", Material.IRON_SWORD, (mm) -> mm.getStatValueDisplay(Stats.ATTACK_DAMAGE), (mm, in) -> mm.setStatValue(Stats.ATTACK_DAMAGE, in));
        new EditAttrButton(this, 4, "Armor", Material.IRON_CHESTPLATE, (mm) -> mm.getStatValueDisplay(Stats.ARMOR), (mm, in) -> mm.setStatValue(Stats.ARMOR, in));
        // Only Movement Speed also passes a config path, Options.MovementSpeed.
        new EditAttrButton(this, 5, "Movement Speed", "Options.MovementSpeed", Material.GOLDEN_BOOTS, (mm) -> mm.getStatValueDisplay(Stats.MOVEMENT_SPEED), (mm, in) -> mm.setStatValue(Stats.MOVEMENT_SPEED, in));
        // Faction is read and written straight through the mob's own getter and setter rather than
        // through a stat.
        new EditAttrButton(this, 6, "Faction", Material.ITEM_FRAME, MythicMob::getFaction, MythicMob::setFaction);
    }
}
