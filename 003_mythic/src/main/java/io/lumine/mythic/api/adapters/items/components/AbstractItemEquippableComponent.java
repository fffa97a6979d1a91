/*
 * Holds an item's equippable settings: the model, the slot, sounds, the camera overlay, the
 * allowed entity types and several on/off flags. The settings are read from the "Equippable"
 * config section and are later handed to an item stack by apply. The one-argument constructor sets
 * only the slot, which it guesses from the item's material. The config constructor falls back to
 * that same guess when no slot is given.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlot;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class AbstractItemEquippableComponent implements AbstractItemComponent {
	public static final String SECTION_KEY = "Equippable";
	public static final String KEY_MODEL = SECTION_KEY + ".Model";
	public static final String KEY_SLOT = SECTION_KEY + ".Slot";
	public static final String KEY_EQUIP_SOUND = SECTION_KEY + ".EquipSound";
	public static final String KEY_CAMERA_OVERLAY = SECTION_KEY + ".CameraOverlay";
	public static final String KEY_ENTITY_TYPES = SECTION_KEY + ".EntityTypes";
	public static final String KEY_DISPENSABLE = SECTION_KEY + ".Dispensable";
	public static final String KEY_SWAPPABLE = SECTION_KEY + ".Swappable";
	public static final String KEY_DAMAGE_ON_HURT = SECTION_KEY + ".DamageOnHurt";
	public static final String KEY_EQUIP_ON_INTERACT = SECTION_KEY + ".EquipOnInteract";
	public static final String KEY_CAN_BE_SHEARED = SECTION_KEY + ".CanBeSheared";
	public static final String KEY_SHEAR_SOUND = SECTION_KEY + ".ShearSound";
	/**
	 * Each field left null here stays null on the stack side, since apply passes this object
	 * through unchanged.
	 */
	private NamespacedKey model;
	private EquipmentSlot slot;
	private String equipSound;
	private NamespacedKey cameraOverlay;
	private List<String> entityTypes;
	/**
	 * The flags are boxed Booleans, so an absent key stays null and can be told apart from an
	 * explicit false.
	 */
	private Boolean dispensable;
	private Boolean swappable;
	private Boolean damageOnHurt;
	private Boolean equipOnInteract;
	private Boolean canBeSheared;
	private NamespacedKey shearSound;
	public AbstractItemEquippableComponent(MythicItem item) {
		// Only the slot is filled in; every other field stays null, and entityTypes is null too
		// rather than an empty list.
		this.slot = this.getDefaultSlot(item.getMaterial());
	}
	public AbstractItemEquippableComponent(MythicItem item, MythicConfig config) {
		var modelString = config.getString(KEY_MODEL);
		if (modelString != null) {
			// A bare name gets the vanilla namespace, so "elytra" becomes "minecraft:elytra"; a
			// value that already has a colon is used as written.
			if (!modelString.contains(":")) modelString = "minecraft:" + modelString;
			this.model = NamespacedKey.fromString(modelString);
		}
		final var slotString = config.getString(KEY_SLOT);
		if (slotString != null) {
			// The name is upper-cased first, so "head" matches HEAD; valueOf still throws
			// IllegalArgumentException for a name that matches no enum constant.
			this.slot = EquipmentSlot.valueOf(slotString.toUpperCase(Locale.ROOT));
		} else {
			// With no Slot key, the material decides the slot, for example DIAMOND_HELMET gives
			// HEAD.
			this.slot = this.getDefaultSlot(item.getMaterial());
		}
		var cameraOverlayString = config.getString(KEY_CAMERA_OVERLAY);
		if (cameraOverlayString != null) {
			if (!cameraOverlayString.contains(":")) cameraOverlayString = "minecraft:" + cameraOverlayString;
			this.cameraOverlay = NamespacedKey.fromString(cameraOverlayString);
		}
		// Each flag is read only when its key is present, so unset flags keep their null default.
		if (config.isSet(KEY_DISPENSABLE)) {
			this.dispensable = config.getBoolean(KEY_DISPENSABLE);
		}
		if (config.isSet(KEY_SWAPPABLE)) {
			this.swappable = config.getBoolean(KEY_SWAPPABLE);
		}
		if (config.isSet(KEY_DAMAGE_ON_HURT)) {
			this.damageOnHurt = config.getBoolean(KEY_DAMAGE_ON_HURT);
		}
		if (config.isSet(KEY_EQUIP_ON_INTERACT)) {
			this.equipOnInteract = config.getBoolean(KEY_EQUIP_ON_INTERACT);
		}
		if (config.isSet(KEY_CAN_BE_SHEARED)) {
			this.canBeSheared = config.getBoolean(KEY_CAN_BE_SHEARED);
		}
		final var shearSoundString = config.getString(KEY_SHEAR_SOUND);
		// An empty ShearSound is skipped like a missing one; a value that yields no key is logged,
		// and shearSound stays null.
		if (shearSoundString != null && !shearSoundString.isEmpty()) {
			this.shearSound = NamespacedKey.fromString(MythicConfig.normalizeNamespacedKey(shearSoundString));
			if (this.shearSound == null) {
				MythicLogger.errorItemConfig(item, config, "Invalid " + KEY_SHEAR_SOUND + " '" + shearSoundString + "'");
			}
		}
		final var equipSoundString = config.getString(KEY_EQUIP_SOUND);
		if (equipSoundString != null) {
			// The equip sound is kept as the raw string, with no namespace added and no check,
			// unlike the other keyed values.
			this.equipSound = equipSoundString;
		}
		// A missing EntityTypes list becomes an empty list, not null.
		this.entityTypes = config.getStringList(KEY_ENTITY_TYPES, new ArrayList<>());
	}
	@Override public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
		// The item stack adapter does the actual work of writing these fields onto the stack.
		itemStack.applyEquippableComponent(this);
	}
	/**
	 * Matches substrings of the material's enum name: IRON_LEGGINGS gives LEGS. Only the exact
	 * name SHIELD gives OFF_HAND, and any other material, such as ELYTRA, falls back to HAND.
	 */
	private EquipmentSlot getDefaultSlot(Material material) {
		var mat = material.toString();
		if (mat.contains("_HELMET")) return EquipmentSlot.HEAD;
		else if (mat.contains("_CHESTPLATE")) return EquipmentSlot.CHEST;
		else if (mat.contains("_LEGGINGS")) return EquipmentSlot.LEGS;
		else if (mat.contains("_BOOTS")) return EquipmentSlot.FEET;
		else if (mat.equals("SHIELD")) return EquipmentSlot.OFF_HAND;
		return EquipmentSlot.HAND;
	}
}
