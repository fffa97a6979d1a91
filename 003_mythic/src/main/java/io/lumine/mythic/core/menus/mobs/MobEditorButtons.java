/*
 * Builds the fixed set of mob-editor buttons, and each one registers itself in buttons when
 * constructed. List order follows the calls here, with sort indexes 0 to 12. Stat buttons share
 * one helper that binds a StatType to read, write and clear functions.
 */
package io.lumine.mythic.core.menus.mobs;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.core.menus.mobs.editor.EditAttrButton;
import io.lumine.mythic.core.menus.mobs.editor.EditDisplayButton;
import io.lumine.mythic.core.menus.mobs.editor.EditTypeButton;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.skills.stats.Stats;

import java.util.List;

import lombok.Getter;

import org.bukkit.Material;

@Getter
public class MobEditorButtons {
	public List<MobEditorButton> buttons;

	public MobEditorButtons() {
		this.buttons = Lists.newArrayList();

		//@formatter:off
		new EditTypeButton(this, 0);
		new EditDisplayButton(this, 1);
		stat(2, "Health", null, Material.COOKED_BEEF, Stats.HEALTH);
		stat(3, "Damage", null, Material.IRON_SWORD, Stats.ATTACK_DAMAGE);
		stat(4, "Armor", null, Material.IRON_CHESTPLATE, Stats.ARMOR);
		stat(5, "Movement Speed", "Options.MovementSpeed", Material.GOLDEN_BOOTS, Stats.MOVEMENT_SPEED);
		new EditAttrButton(this, 6, "Faction", Material.ITEM_FRAME, MythicMob::getFaction, (mm, in) -> mm.setFaction(in), mm -> mm.setFaction(null));
		stat(7, "Attack Speed", "Options.AttackSpeed", Material.CLOCK, Stats.ATTACK_SPEED);
		stat(8, "Flying Speed", "Options.FlyingSpeed", Material.FEATHER, Stats.FLYING_SPEED);
		stat(9, "Knockback Resistance", "Options.KnockbackResistance", Material.SHIELD, Stats.KNOCKBACK_RESISTANCE);
		stat(10, "Follow Range", "Options.FollowRange", Material.SPYGLASS, Stats.FOLLOW_RANGE);
		stat(11, "Step Height", "StepHeight", Material.STONE_SLAB, Stats.STEP_HEIGHT);
		stat(12, "Scale", "Options.Scale", Material.SLIME_BLOCK, Stats.SCALE);
		//@formatter:on

	}

	/**
	 * The getter turns a present stat value into text, or null when unset. The setter passes the
	 * typed text to setStatValue, and the clear removes the stat entry. The option is null for
	 * Health, Damage and Armor.
	 */
	private void stat(int sort, String label, String option, Material icon, StatType type) {
		new EditAttrButton(this, sort, label, option, icon, mm -> mm.getStatValue(type).map(Object::toString).orElse(null), (mm, in) -> mm.setStatValue(type, in), mm -> mm.getStats().remove(type));
	}
}
