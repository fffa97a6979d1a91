/*
 * Changes what a display entity shows. For an item display, it sets the item built from the
 * resolved item string. For a block display, it turns that item's material into default block data
 * and rejects materials that are not blocks. Any other entity is an invalid target.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(author = "Marlowe", name = "setDisplayEntityItem", description = "Sets the item component of Item Display entity")
public class SetDisplayEntityItemMechanic extends SkillMechanic implements ITargetedEntitySkill {
	@MythicField(
	        name = "item",
	        aliases = {"i", "type", "t", "material", "mat", "m"},
	        description = "The item to use. If not set, the mechanic will remove the item from the entity instead."
	)
	private PlaceholderString item;

	public SetDisplayEntityItemMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);

		// Resolved per cast, so placeholders may pick a different item for each target; without
		// any of these keys, the string is AIR.
		this.item = mlc.getPlaceholderString(new String[]{"item", "i", "type", "t", "material", "mat", "m"}, "AIR");
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
			if(target.getBukkitEntity() instanceof ItemDisplay itemDisplay) {
					// The plugin bootstrap turns the item string into a stack, which is then
					// adapted to a Bukkit stack.
					AbstractItemStack itemStack = MythicBukkit.inst().getBootstrap().createItem(this.item.get(data, target));
					itemDisplay.setItemStack(BukkitAdapter.adapt(itemStack));
					return SkillResult.SUCCESS;
			} else if(target.getBukkitEntity() instanceof BlockDisplay blockDisplay) {
					AbstractItemStack itemStack = MythicBukkit.inst().getBootstrap().createItem(this.item.get(data, target));
					ItemStack item = BukkitAdapter.adapt(itemStack);
					// A non-block item, such as a sword, returns INVALID_TARGET and leaves the
					// display unchanged.
					if(!item.getType().isBlock()){
						return SkillResult.INVALID_TARGET;
					} else {
						// Only the material is kept, and createBlockData gives its default state,
						// so other item data does not carry over. The local item here hides the
						// field of the same name.
						blockDisplay.setBlock(item.getType().asBlockType().createBlockData());
						return SkillResult.SUCCESS;
					}
			} else {
					return SkillResult.INVALID_TARGET;
			}
	}
}
