/*
 * Holds a Bukkit item stack as a skill variable and converts it to and from text. Text that begins
 * with "{", or that matches no registered prefix, is decoded through Utils, which wraps
 * InventorySerialization. Text that starts with a registered prefix such as "mythic", "material",
 * "slot" or "drop" is resolved by the converters in itemPrefixConversionMap, which the static
 * block fills when the class loads. VariableInfo wires ofObject and of in as the constructors used
 * for plain objects and for placeholders. The nested Serializer stores the encoded item in a Gson
 * object along with the expiration time and type name.
 */
package io.lumine.mythic.core.skills.variables.types;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.mobs.GenericCaster;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.utils.serialize.InventorySerialization;
import io.lumine.mythic.core.drops.DropMetadataImpl;
import io.lumine.mythic.core.drops.DropTable;
import io.lumine.mythic.core.drops.EquipSlot;
import io.lumine.mythic.core.drops.LootBag;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.VariableUtils;
import io.lumine.mythic.core.utils.MythicGson;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemVariable extends Variable {
	/**
	 * The (BukkitItemStack, long) constructor replaces null with an air stack, while the string
	 * constructors store whatever Utils.deserializeFromString returns.
	 */
	BukkitItemStack value;

	public ItemVariable(BukkitItemStack value, long expirationTime) {
		super(expirationTime);
		if(value == null) this.value = (BukkitAdapter.adapt(new ItemStack(Material.AIR)));
		else this.value = value;
	}

	@Override
	public BukkitItemStack get() {
		return value;
	}
	
	@Override
	public BukkitItemStack getValueClone() {
		return (BukkitItemStack) value.copy();
	}

	public ItemVariable(String value) {
		this.value = Utils.deserializeFromString(value);
	}
	public ItemVariable(String value, long expirationTime) {
		super(expirationTime);
		this.value = Utils.deserializeFromString(value);
	}

	@Override
	public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
		// Items have no arithmetic, so both addition and subtraction return false and leave the
		// value unchanged.
		return false;
	}

	@Override
	public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
		return false;
	}

	@Override
	public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
		// Equality is an exact string match between this item's encoded form and the placeholder's
		// resolved text, so a prefix form such as "material:stone" never matches.
		String parsed = Utils.serializeToString(value);
		return (parsed.equals(data.getString(context)));
	}
	
	public static final VariableInfo<BukkitItemStack> variableInfo = VariableInfo.<BukkitItemStack>builder()
		.clazz(ItemVariable.class)
		.type(VariableType.ITEM)
		.typeName("Item")
		.valueClass(BukkitItemStack.class)
		.objectConstructor(ItemVariable::ofObject)
    	.polymorphicConstructor(ItemVariable::of)
		.build();

	@Override
	public VariableInfo<BukkitItemStack> getVariableInfo() {
		return variableInfo;
	}
	
	public static ItemVariable of(PolymorphicPlaceholder data, PlaceholderContext context, long expirationTime) {
		// The placeholder is resolved with the context so the "slot" and "drop" prefixes can reach
		// the caster or target. A null from a converter, such as an unknown "mythic:" name,
		// becomes an air item through the constructor.
		return new ItemVariable(fromStringWithContext(data.getString(context), context), expirationTime);
	}
	
	public static String toString(BukkitItemStack value) {
		return Utils.serializeToString(value);
	}

	@Override
	public String toString() {
		return toString(value);
	}
	
	public static BukkitItemStack fromString(String value) {
		return fromStringWithContext(value, null);
	}
	
	/**
	 * Text starting with "{" is decoded directly. Otherwise the trimmed text is tested against the
	 * registered prefixes and returns on the first one found. Text matching no prefix is decoded
	 * as a serialized item.
	 */
	public static BukkitItemStack fromStringWithContext(String value, PlaceholderContext context) {
		if (value.startsWith("{")) 
			return Utils.deserializeFromString(value);
		String key = value.trim();
		for (Map.Entry<String, BiFunction<String, PlaceholderContext, BukkitItemStack>> entry : itemPrefixConversionMap.entrySet()) {
			if (key.startsWith(entry.getKey())) 
				return entry.getValue().apply(value.substring(entry.getKey().length()+1), context);
		}
		return Utils.deserializeFromString(value);
	}

	public static String formatted(BukkitItemStack value) {
		return value.toString();
	}

	/**
	 * Built stacks are wrapped directly, and a MythicItem generates a one-item stack. Anything
	 * else is turned into text and goes through the string constructor.
	 */
	public static ItemVariable ofObject(Object o, Long expirationTime) {
		if (o instanceof ItemStack stack) 
			return new ItemVariable(BukkitAdapter.adapt(stack), expirationTime);
		if (o instanceof BukkitItemStack stack) 
			return new ItemVariable(stack, expirationTime);
		if (o instanceof MythicItem mi) 
			return new ItemVariable((BukkitItemStack) mi.generateItemStack(1), expirationTime);
		return new ItemVariable(String.valueOf(o), expirationTime);
	}
	
	/**
	 * A map linking prefixes to converters called when a string begins with a specific prefix. These converters are able to accept {@link PlaceholderContext} as well, to allow them to interact with skills.
	 */
	
	private static final Map<String, BiFunction<String, PlaceholderContext, BukkitItemStack>> itemPrefixConversionMap = new ConcurrentHashMap<>();
	
	/**
	 * Registers a conversion to be applied to the {@link ItemVariable}
	 * @param prefix The prefix used to specify this conversion
	 * @param itemPrefixConversion The conversion function
	 * @return Whether it was successful
	 */
	
	public static boolean registerItemPrefixConversion(String prefix, BiFunction<String, PlaceholderContext, BukkitItemStack> itemPrefixConversion) {
		return VariableUtils.registerOnMapUtil(itemPrefixConversionMap, prefix, itemPrefixConversion);
	}
	
	static {
		// Looks the name up in the item manager and builds a stack of one; an unknown name yields
		// null.
		registerItemPrefixConversion("mythic", (string, context) -> {
			Optional<MythicItem> maybeItem = VolatileCodeHandler.getPlugin().getItemManager().getItem(string);
			if (maybeItem.isPresent()) {
				MythicItem item = maybeItem.get();
				return (BukkitItemStack) item.generateItemStack(1);
			}
			return null;
		});
		// The key is upper-cased for Material.valueOf, so "diamond_sword" gives DIAMOND_SWORD.
		// Results are cached per raw key, so "stone" and "STONE" are separate entries, and
		// repeated lookups return the same cached instance. An unknown name makes valueOf throw
		// IllegalArgumentException, and nothing is cached.
		registerItemPrefixConversion("material", (string, context) -> Utils.materialItemStackCache.computeIfAbsent(string, key -> BukkitAdapter.adapt(new ItemStack(Material.valueOf(key.toUpperCase())))));
		registerItemPrefixConversion("slot", (string, context) -> {
			// A context is required because the item is read from an entity's equipment or
			// inventory.
			if (context == null)
				throw new NullPointerException("PlaceholderContext cannot be null");
			String parsedSlot = string.trim();
			// The context entity is preferred, then the caster's entity, then the trigger; when
			// none is found, a NullPointerException is thrown.
			AbstractEntity entity = null;
			if (context.entity() != null) {
				entity = context.entity();
			} else 
			if (context.meta() != null) {
				if (context.meta().getCaster() != null) {
					entity = context.meta().getCaster().getEntity();
				} else
				if (context.meta().getTrigger() != null) 
					entity = context.meta().getTrigger();
			}
			if (entity == null)
				throw new NullPointerException("PlaceholderContext is missing entity or trigger");
			Player player = BukkitAdapter.adapt(entity.asPlayer());
			// Named equip slots are read from the entity. Any other text must be an integer
			// inventory index, or parseInt throws NumberFormatException.
			EquipSlot tempSlot = EquipSlot.of(parsedSlot);
			ItemStack item;
			if(tempSlot != EquipSlot.NONE) {
				Optional<AbstractItemStack> maybeNamedSlotItemStack = tempSlot.get(entity);
				// An empty slot, or a slot item that is not a BukkitItemStack, yields a fresh
				// clone of the air default.
				if(maybeNamedSlotItemStack.isEmpty()) return BukkitAdapter.adapt(Utils.defaultMaterial.clone());
				Object rawSlotItem = maybeNamedSlotItemStack.get();
				if(!(rawSlotItem instanceof BukkitItemStack)) return BukkitAdapter.adapt(Utils.defaultMaterial.clone());
				BukkitItemStack bukkitItemStack = (BukkitItemStack) rawSlotItem;
				item = bukkitItemStack.getItemStack();
			} else {
				int slot = Integer.parseInt(parsedSlot);
				// Indices of 41 and above read slot 0 instead, so "slot:50" returns the item in
				// slot 0.
				ItemStack slotItem = player.getInventory().getItem(slot < 41 ? slot : 0);
				item = slotItem == null ? null : slotItem.clone();
			}
			// An empty inventory slot gives null from getItem, which is mapped to an air stack.
			if(item == null) return BukkitAdapter.adapt(Utils.defaultMaterial.clone());
			return BukkitAdapter.adapt(item);
		});
		registerItemPrefixConversion("drop", (string, context) -> {
			// Builds a one-entry drop table from the text and rolls it. The caster falls back to a
			// GenericCaster around the context entity when the skill metadata has no caster, and
			// the loot bag's single item is returned.
			DropTable droptable = new DropTable("ItemVariable", "ItemVariable", List.of(string));
			SkillCaster caster =  Objects.requireNonNullElse(context.meta() != null ? context.meta().getCaster() : null, new GenericCaster(context.entity()));
			DropMetadata dropMeta = new DropMetadataImpl(caster, context.entity(), context.meta(), null);
			LootBag bag = droptable.generate(dropMeta);
			return (BukkitItemStack) bag.getSingleItem();
		});
	}
	
	public static class Utils {
		/**
		 * Shared air fallback; the slot converter and the deserializer clone it before adapting.
		 */
		public static ItemStack defaultMaterial = new ItemStack(Material.AIR);
		private static String defaultMaterialSerialized;
		/**
		 * Encodes the air default on the first call and reuses that string in both Serializer
		 * methods.
		 */
		public static String getDefaultMaterialSerialized() {
			if(defaultMaterialSerialized == null) {
				defaultMaterialSerialized = serializeToString(BukkitAdapter.adapt(defaultMaterial));
			}
			return defaultMaterialSerialized;
		}
	    
		public static final Map<String, BukkitItemStack> materialItemStackCache = new ConcurrentHashMap<>();
		
	    private static final Type mapType = new TypeToken<Map<String, Object>>(){}.getType();
	    
		public static String serializeRawToString(ItemStack item) {
		    if (item == null) {
		        return null;
		    }
		    // Null input gives null rather than an encoded string; serialize then substitutes the
		    // air default's encoding.
		    return InventorySerialization.encodeItemStackToString(item);
		}
		
		public static String serializeToString(BukkitItemStack item) {
			return serializeRawToString(item.getItemStack());
		}
		
		public static ItemStack deserializeRawFromString(String data) {
			// Null or empty text decodes to null without reaching the decoder.
			if (data == null || data.isEmpty()) return null;
			return InventorySerialization.decodeItemStack(data);
		}
		
		public static BukkitItemStack deserializeFromString(String data) {
			return BukkitAdapter.adapt(deserializeRawFromString(data));
		}
	}
	
	public static class Serializer implements JsonSerializer<ItemVariable>, JsonDeserializer<ItemVariable> {
		
		@Override
		public JsonElement serialize(ItemVariable src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject obj = new JsonObject();

			String serialized = Utils.serializeToString(src.value);
			if (serialized == null || serialized.isBlank()) {
				serialized = Utils.getDefaultMaterialSerialized();
			}

			JsonElement valueJson;
			try {
				valueJson = MythicGson.get().fromJson(serialized, JsonElement.class);
				if (valueJson == null || valueJson.isJsonNull()) {
					valueJson = new JsonPrimitive(serialized);
				}
			} catch (Exception e) {
				valueJson = new JsonPrimitive(serialized);
			}

			obj.add("value", valueJson);
			obj.addProperty("expirationTime", src.getExpirationTime());
			obj.addProperty("type", src.getTypeName());
			return obj;
		}

		@Override
		public ItemVariable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Reverses serialize: a string value is decoded as is, while a nested element is
			// turned back into JSON text first. A missing or null value decodes the air default,
			// and a missing expirationTime becomes 0.
			JsonObject obj = json.getAsJsonObject();
			JsonElement valueElement = obj.get("value");

			String value = Utils.getDefaultMaterialSerialized();
			if (valueElement != null && !valueElement.isJsonNull()) {
				value = valueElement.isJsonPrimitive() && valueElement.getAsJsonPrimitive().isString()
					? valueElement.getAsString()
					: MythicGson.get().toJson(valueElement);
			}

			long expirationTime = obj.has("expirationTime") ? obj.get("expirationTime").getAsLong() : 0L;

			// Any decoding failure yields an air item with the same expiration time instead of
			// failing the whole load.
			try {
				return new ItemVariable(Utils.deserializeFromString(value), expirationTime);
			} catch (Exception ex) {
				return new ItemVariable(BukkitAdapter.adapt(Utils.defaultMaterial.clone()), expirationTime);
			}
		}
	}
}
