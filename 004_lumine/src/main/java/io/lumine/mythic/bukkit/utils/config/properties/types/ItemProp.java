/*
 * Builds an ItemStack from config, taking either a plain material name at the node or a subsection
 * with Material, Amount, Display, Lore, model, colour, hide-flag and skull settings. Each setting
 * is its own sub-property, and compute reads them all from the same section before passing them to
 * an ItemFactory. An AIR or absent material gives the default item, unless a Model is set, in
 * which case paper is used.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public class ItemProp extends PropertyType<ItemStack> {

	private ItemStack defaultValue;

	private MaterialProp MATERIAL;
	private StringProp ITEM_MODEL;
	private IntProp AMOUNT;
	private StringProp DISPLAY;
	private StringListProp LORE;
	private BooleanProp HIDE_FLAGS;
	private StringProp COLOR;
	private StringProp SKULL_OWNER;
	private StringProp SKULL_TEXTURE;

	public ItemProp(LuminePlugin plugin, Object file, String node) {
		super(plugin, file, node);
		// The prefix lets an empty or null node read keys at the section's top level, such as
		// "Material", while node "Icon" reads "Icon.Material".
		if (node != null && !node.isEmpty()) {
			node += ".";
		} else {
			node = "";
		}
		this.MATERIAL = new MaterialProp(plugin, file, node + "Material", Material.AIR);
		this.ITEM_MODEL = new StringProp(plugin, file, node + "ItemModel", null);
		this.AMOUNT = new IntProp(plugin, file, node + "Amount", 1);
		this.DISPLAY = new StringProp(plugin, file, node + "Display", " ");
		this.LORE = new StringListProp(plugin, file, node + "Lore");
		this.HIDE_FLAGS = new BooleanProp(plugin, file, node + "HideFlags", false);
		this.COLOR = new StringProp(plugin, file, node + "Color", null);
		this.SKULL_OWNER = new StringProp(plugin, file, node + "SkullOwner", null);
		this.SKULL_TEXTURE = new StringProp(plugin, file, node + "SkullTexture", null);
		// Stone is the default unless the four-argument constructor replaces it.
		this.defaultValue = new ItemStack(Material.STONE);
	}

	public ItemProp(LuminePlugin plugin, Object file, String node, ItemStack defaultValue) {
		this(plugin, file, node);
		this.defaultValue = defaultValue;
	}

	@Override
	protected ItemStack compute(ConfigurationSection section, String node) {
		if (section == null)
			return defaultValue;

		// a plain value is read as a material name
		if (!section.isConfigurationSection(node)) {
			// "diamond" is upper-cased to DIAMOND. An unknown name, or no value at all, makes
			// toUpperCase or valueOf throw and returns the default.
			try {
				String str = section.getString(node);
				Material mat = Material.valueOf(str.toUpperCase());
				return new ItemStack(mat);
			} catch (Throwable ex) {
				return this.defaultValue;
			}
		}

		Material material = this.MATERIAL.get(section);
		// Model is read straight from the section rather than through a sub-property, so it may be
		// an integer or a string.
		String modelNode = (node == null || node.isEmpty()) ? "Model" : node + ".Model";
		// MATERIAL defaults to AIR, so a missing Material key also reaches this check.
		if (material == Material.AIR) {
			if (!section.isSet(modelNode)) {
				return this.defaultValue;
			}
			material = Material.PAPER;
		}

		int amount = this.AMOUNT.get(section);
		String display = this.DISPLAY.get(section);
		List<String> lore = this.LORE.get(section);
		String itemModel = this.ITEM_MODEL.get(section);
		boolean hideFlags = this.HIDE_FLAGS.get(section);
		String color = this.COLOR.get(section);
		String skullOwner = this.SKULL_OWNER.get(section);
		String skullTexture = this.SKULL_TEXTURE.get(section);

		final ItemFactory factory = ItemFactory.of(material)
			.name(display)
			.lore(lore)
			.amount(amount);

		// An ItemModel the factory rejects is logged and skipped, so the rest of the item still
		// builds.
		if (itemModel != null) {
			try {
				factory.itemModel(itemModel);
			} catch (IllegalArgumentException exception) {
				Log.error("Error while setting ItemProp item model " + itemModel + ": " + exception.getMessage());
			}
		}

		// A string Model goes to itemModel after ItemModel has been applied, so the two calls run
		// in that order.
		if (section.isSet(modelNode)) {
			if (section.isInt(modelNode)) {
				factory.model(section.getInt(modelNode));
			} else if (section.isString(modelNode)) {
				factory.itemModel(section.getString(modelNode));
			}
		}
		if (color != null) {
			factory.color(color);
		}
		if (hideFlags) {
			factory.hideAttributes();
		}
		if (skullOwner != null) {
			factory.skullOwner(skullOwner);
		}
		if (skullTexture != null) {
			factory.skullTexture(skullTexture);
		}
		return factory.build();

	}

	@Override
	public void set(String holder, ItemStack value) {
		if (config == null)
			return;
	}

	@Override
	public ItemStack getDefaultValue() {
		return this.defaultValue;
	}

}
