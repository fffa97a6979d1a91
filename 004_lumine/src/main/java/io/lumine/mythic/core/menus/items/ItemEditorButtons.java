/*
 * Assembles the fixed set of item editor buttons: the constructor makes an empty list, then
 * constructs each button with this holder and a sort number, and Lombok adds a getter for the
 * list. Nothing here orders or reads the sort numbers, and the buttons are linked to this holder
 * only through the reference each one receives.
 */
package io.lumine.mythic.core.menus.items;

import com.google.common.collect.Lists;

import io.lumine.mythic.core.menus.items.editor.EditAttackRangeComponentsButton;
import io.lumine.mythic.core.menus.items.editor.EditBreakSoundButton;
import io.lumine.mythic.core.menus.items.editor.EditColorButton;
import io.lumine.mythic.core.menus.items.editor.EditConsumableComponentsButton;
import io.lumine.mythic.core.menus.items.editor.EditCustomModelDataButton;
import io.lumine.mythic.core.menus.items.editor.EditDisplayButton;
import io.lumine.mythic.core.menus.items.editor.EditDurabilityButton;
import io.lumine.mythic.core.menus.items.editor.EditDurabilityMaxButton;
import io.lumine.mythic.core.menus.items.editor.EditEnchantableButton;
import io.lumine.mythic.core.menus.items.editor.EditEnchantsButton;
import io.lumine.mythic.core.menus.items.editor.EditEquippableComponentsButton;
import io.lumine.mythic.core.menus.items.editor.EditFoodComponentsButton;
import io.lumine.mythic.core.menus.items.editor.EditGliderButton;
import io.lumine.mythic.core.menus.items.editor.EditGroupButton;
import io.lumine.mythic.core.menus.items.editor.EditLoreButton;
import io.lumine.mythic.core.menus.items.editor.EditMaterialButton;
import io.lumine.mythic.core.menus.items.editor.EditPiercingWeaponComponentsButton;
import io.lumine.mythic.core.menus.items.editor.EditRepairableButton;
import io.lumine.mythic.core.menus.items.editor.EditStatsButton;
import io.lumine.mythic.core.menus.items.editor.EditTooltipStyleButton;
import io.lumine.mythic.core.menus.items.editor.EditTrimButton;
import io.lumine.mythic.core.menus.items.editor.EditUnbreakableButton;
import io.lumine.mythic.core.menus.items.editor.EditUseCooldownComponentsButton;
import io.lumine.mythic.core.menus.items.editor.EditWeaponComponentsButton;

import java.util.List;

import lombok.Getter;

public class ItemEditorButtons {
	/**
	 * Public and reassignable, with a Lombok getter added; this class itself never adds to it
	 * after creating it empty.
	 */
	public @Getter List<ItemEditorButton > buttons;

	public ItemEditorButtons() {
		// Created before any button is constructed, so the list is already non-null whenever a
		// button receives this holder.
		this.buttons = Lists.newArrayList();
		
		// The constructed objects are not kept in local variables, so their only link to this
		// holder is the parent argument. Sort numbers come in groups with gaps: 0 to 5, 20 to 21,
		// 29 to 32, 40, 45 to 48, then 90 and 100.
		new EditMaterialButton(this, 0);
		new EditCustomModelDataButton(this, 1);
		new EditGroupButton(this, 2);
		new EditDisplayButton(this, 3);
		new EditLoreButton(this, 4);
		new EditColorButton(this, 5);
	
		new EditEnchantsButton(this, 20);
		new EditEnchantableButton(this, 21);
	
		new EditUnbreakableButton(this, 29);
		new EditDurabilityButton(this, 30);
		new EditDurabilityMaxButton(this, 31);
		new EditRepairableButton(this, 32);
	
		new EditStatsButton(this, 40);
	
		new EditTooltipStyleButton(this, 45);
		new EditBreakSoundButton(this, 46);
		new EditGliderButton(this, 47);
		new EditTrimButton(this, 48);

		// The component buttons share sort values, with four using 90 and three using 100, so the
		// number alone does not set their relative order.
		new EditFoodComponentsButton(this, 90);
		new EditUseCooldownComponentsButton(this, 90);
		new EditEquippableComponentsButton(this, 90);
		new EditWeaponComponentsButton(this, 90);

		new EditAttackRangeComponentsButton(this, 100);
		new EditConsumableComponentsButton(this, 100);
		new EditPiercingWeaponComponentsButton(this, 100);
	}
}
