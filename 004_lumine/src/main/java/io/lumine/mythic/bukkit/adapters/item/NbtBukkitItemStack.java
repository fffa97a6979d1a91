/*
 * Edits a wrapped Bukkit ItemStack, mostly by writing raw NBT through the volatile code handler's
 * item handler. Flags, enchantments, attribute modifiers, potion effects and colors go through
 * ItemMeta instead. NBT writes pass through customData, which replaces the wrapped stack with the
 * one the handler returns, so each later call works on that new stack. editTag builds on this: it
 * reads a nested compound, lets a builder change it and writes it back whole. Meta edits follow a
 * get, change, set cycle in editMeta. Readers such as getDurability and getRepairCost reread the
 * full NBT on each call through getCustomData.
 */
package io.lumine.mythic.bukkit.adapters.item;

import com.pg85.otg.shaded.org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

import io.lumine.mythic.api.adapters.AbstractAttributeModifier;
import io.lumine.mythic.api.adapters.AbstractItemFlag;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.items.components.AbstractItemAttackRangeComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlockStateComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlocksAttacksComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemConsumableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemEquippableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemFoodComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemGliderComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemRepairableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemToolComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTooltipComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseCooldownComponent;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.bukkit.utils.uuid.DashedUUIDs;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.drops.EquipSlot;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.utils.jnbt.ByteTag;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;
import io.lumine.mythic.core.utils.jnbt.CompoundTagBuilder;
import io.lumine.mythic.core.utils.jnbt.IntArrayTag;
import io.lumine.mythic.core.utils.jnbt.IntTag;
import io.lumine.mythic.core.utils.jnbt.ListTagBuilder;
import io.lumine.mythic.core.utils.jnbt.StringTag;
import io.lumine.mythic.core.utils.jnbt.Tag;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

@SuppressWarnings("deprecation")
public class NbtBukkitItemStack extends BukkitItemStack {

    public NbtBukkitItemStack(ItemStack itemStack) {
        super(itemStack);
    }

    /**
     * Bukkit's getItemMeta hands back a copy, so the change reaches the stack only through
     * setItemMeta.
     */
    @Override
    public NbtBukkitItemStack editMeta(Consumer<ItemMeta> block) {
        ItemMeta meta = itemStack.getItemMeta();
        block.accept(meta);
        itemStack.setItemMeta(meta);
        return this;
    }

    /**
     * Reads the whole NBT, takes the compound under key or an empty one, lets the builder change
     * it, then writes it back whole with customData. Sibling entries are kept this way, so setting
     * Lore leaves display.Name in place.
     */
    private NbtBukkitItemStack editTag(final String key, final Consumer<CompoundTagBuilder> builder) {
        final CompoundTag nbt = MythicBukkit.inst().getVolatileCodeHandler().getItemHandler().getNBTData(itemStack);
        final CompoundTag tag = nbt.containsKey(key) ? nbt.getCompound(key) : CompoundTagBuilder.create().build();
        final CompoundTagBuilder tagBuilder = tag.createBuilder();
        builder.accept(tagBuilder);
        return customData(key, tagBuilder.build());
    }

    @Override
    public NbtBukkitItemStack setName(String name) {
        return this.name(Text.parse(name));
    }

    @Override
    public NbtBukkitItemStack name(Component component) {
        // The name is stored as an Adventure JSON string under display.Name, not through ItemMeta.
        return this.editTag("display", display -> display.putString("Name", GsonComponentSerializer.gson().serialize(component)));
    }

    @Override
    public NbtBukkitItemStack setLore(List<String> lines) {
        // Each line goes through Text.parse before lore serializes it.
        return this.lore(lines.stream().map(Text::parse).toList());
    }

    @Override
    public NbtBukkitItemStack lore(List<Component> lines) {
        // Replaces display.Lore with a list of JSON strings, one per line, in input order.
        return this.editTag("display", display -> display.put("Lore", ListTagBuilder.createWith(lines
                .stream()
                .map(GsonComponentSerializer.gson()::serialize)
                .map(StringTag::new)
                .toArray(StringTag[]::new)
        ).build()));
    }

    @Override
    public NbtBukkitItemStack amount(int amount) {
        this.itemStack.setAmount(amount);
        return this;
    }

    @Override
    @Deprecated
    public NbtBukkitItemStack data(int data) {
        // The int is narrowed to short, so values past 32767 wrap, e.g. 40000 becomes -25536.
        this.itemStack.setDurability((short) data);
        return this;
    }

    @Override
    public NbtBukkitItemStack breakable(boolean breakable) {
        // false writes Unbreakable = 1 as custom NBT, while true leaves the data as it is.
        // isBreakable reads the same key.
        if (!breakable) {
            return this.customData("Unbreakable", new ByteTag((byte) 1));
        }
        return this;
    }

    @Override
    public NbtBukkitItemStack hideAll() {
        // Servers at 1.20 or later get HideFlags 255; older ones get 127.
        if ( ServerVersion.isAfterOrEq(MinecraftVersions.v1_20) ) {
            return this.customData("HideFlags", new IntTag(255));
        }
        return this.customData("HideFlags", new IntTag(127));
    }

    @Override
    public NbtBukkitItemStack flags(Collection<AbstractItemFlag> flags) {
        // Flags are converted with BukkitAdapter.adapt and added through ItemMeta rather than NBT.
        this.editMeta(meta -> meta.addItemFlags(flags.stream().map(BukkitAdapter::adapt).toArray(ItemFlag[]::new)));
        return this;
    }

    @Override
    public NbtBukkitItemStack repairCost(int repairCost) {
        return this.customData("RepairCost", new IntTag(repairCost));
    }

    @Override
    /**
     * Makes the item non-stackable by tagging it with a random UUID.
     *
     * @param maxStackSize Size of Stack.
     *                     Only 1 has an effect; other sizes are ignored.
     * @return The modified {@link NbtBukkitItemStack}
     */
    public NbtBukkitItemStack maxStackSize(int maxStackSize) {
        if ( maxStackSize == 1 ) {
            // Each call stores a fresh random UUID as an int array, so two stacks tagged this way
            // carry different data.
            return this.customData("UUID", new IntArrayTag(DashedUUIDs.uuidToIntArray(UUID.randomUUID())));
        }
        return this;
    }

    @Override
    public NbtBukkitItemStack modelData(int modelData) {
        return this.customData("CustomModelData", new IntTag(modelData));
    }

    @Override
    public NbtBukkitItemStack addAttributeModifier(AbstractAttributeModifier modifier) {
        // Looks the modifier key up in the attribute registry and fails fast with
        // IllegalArgumentException when it is unknown.
        final var attribute = Registry.ATTRIBUTE.get(modifier.key());
        if (attribute == null) {
            throw new IllegalArgumentException("Unknown attribute '" + modifier.key() + "'");
        }

        // One random UUID serves as both the modifier's id and its name.
        final var uniqueId = UUID.randomUUID();
        final var abstractSlot = modifier.slot();

        // A null or NONE slot gives a modifier with no slot. Any other slot must map to a Bukkit
        // slot, or IllegalStateException is thrown.
        if ( abstractSlot != null && abstractSlot != EquipSlot.NONE ) {
            final var slot = modifier.slot().getBukkitSlot();
            if ( slot == null ) {
                throw new IllegalStateException("Unexpected value: " + modifier.slot());
            }
            // The operation number indexes Operation.values() by position, e.g. 0 picks
            // ADD_NUMBER. A number outside the array throws ArrayIndexOutOfBoundsException.
            return this.editMeta(meta -> meta.addAttributeModifier(attribute, new AttributeModifier(
                    uniqueId,
                    uniqueId.toString(),
                    modifier.value().get(),
                    AttributeModifier.Operation.values()[modifier.operation().getOperation()],
                    slot
            )));
        }

        return this.editMeta(meta -> meta.addAttributeModifier(attribute, new AttributeModifier(
                uniqueId,
                uniqueId.toString(),
                modifier.value().get(),
                AttributeModifier.Operation.values()[modifier.operation().getOperation()]
        )));
    }

    @Override
    public NbtBukkitItemStack enchant(Enchantment enchantment, int level) {
        // Enchanted books store enchantments in their meta. Other items get them directly, with
        // addUnsafeEnchantment skipping level and applicability checks.
        if (itemStack.getType() != Material.ENCHANTED_BOOK) {
            itemStack.addUnsafeEnchantment(enchantment, level);
        } else {
            // Passing true ignores the level limit. The cast assumes an ENCHANTED_BOOK carries
            // EnchantmentStorageMeta.
            editMeta(m -> ((EnchantmentStorageMeta) m).addStoredEnchant(enchantment, level, true));
        }
        return this;
    }

    @Override
    public BukkitItemStack removeEnchant(Enchantment enchantment) {
        if (itemStack.getType() != Material.ENCHANTED_BOOK) {
            itemStack.removeEnchantment(enchantment);
        } else {
            // Mirrors enchant: books lose a stored enchantment, other items lose a direct one.
            editMeta(m -> ((EnchantmentStorageMeta) m).removeStoredEnchant(enchantment));
        }
        return this;
    }

    @Override
    public NbtBukkitItemStack enchantmentGlow(boolean glow) {
        // The glow comes from adding Curse of Vanishing at level 1. false leaves enchantments
        // untouched, so this never removes a glow.
        return glow ? this.enchant(Enchantment.VANISHING_CURSE, 1) : this;
    }

    @Override
    public NbtBukkitItemStack durability(int durability) {
        // Custom durability lives in its own NBT key, separate from vanilla damage, and
        // getDurability reads it back.
        return this.customData("MYTHIC_CURRENT_CUSTOM_DURABILITY", new IntTag(durability));
    }

    @Override
    public NbtBukkitItemStack maxDurability(int durability) {
        // Read back by getMaxDurability, which falls back to the material's maximum when the
        // stored value is below 1.
        return this.customData("MYTHIC_MAX_CUSTOM_DURABILITY", new IntTag(durability));
    }

    @Override
    public NbtBukkitItemStack canPlaceOn(Collection<Material> materials) {
        // The handler returns the stack to keep, so the field is replaced rather than edited in
        // place.
        this.itemStack = MythicBukkit.inst().getVolatileCodeHandler().getItemHandler().setCanPlaceOn(this.itemStack, materials);
        return this;
    }

    @Override
    public NbtBukkitItemStack canBreak(Collection<Material> materials) {
        this.itemStack = MythicBukkit.inst().getVolatileCodeHandler().getItemHandler().setCanBreak(this.itemStack, materials);
        return this;
    }

    @Override
    public NbtBukkitItemStack potionEffect(PotionEffectType type, int duration, int amplifier) {
        // Only potions are changed: true overwrites an existing custom effect of the same type,
        // and other items pass through untouched.
        if (this.getItemMeta() instanceof PotionMeta meta) {
            meta.addCustomEffect(new PotionEffect(type, duration, amplifier), true);
            this.itemStack.setItemMeta(meta);
        }
        return this;
    }

    @Override
    public NbtBukkitItemStack color(int r, int g, int b) {
        ItemMeta meta = this.itemStack.getItemMeta();
        // Color.fromRGB rejects components outside 0 to 255 with IllegalArgumentException before
        // any meta is changed.
        Color color = Color.fromRGB(r, g, b);
        if (meta instanceof PotionMeta potionMeta) {
            potionMeta.setColor(color);
        } else if (meta instanceof LeatherArmorMeta leatherArmorMeta) {
            leatherArmorMeta.setColor(color);
        }
        // Meta is written back even when it is neither potion nor leather armor meta, which leaves
        // such items as they were.
        this.itemStack.setItemMeta(meta);
        return this;
    }

    @Override
    public NbtBukkitItemStack applyFoodComponent(AbstractItemFoodComponent foodData) {
        return this;
    }

    @Override
    public AbstractItemStack applyConsumableComponent(AbstractItemConsumableComponent consumableData) {
        return this;
    }

    @Override
    public NbtBukkitItemStack applyEquippableComponent(AbstractItemEquippableComponent equippableData) {
        return this;
    }

    @Override
    public AbstractItemStack applyUseCooldownComponent(AbstractItemUseCooldownComponent cooldownData) {
        return this;
    }

    @Override
    public NbtBukkitItemStack applyToolComponent(AbstractItemToolComponent toolData) {
        return this;
    }

    @Override
    public NbtBukkitItemStack applyTooltipComponent(AbstractItemTooltipComponent abstractItemTooltipComponent) {
        return this;
    }

    @Override
    public NbtBukkitItemStack applyBlocksAttacksComponent(DropMetadata dropMetadata, AbstractItemBlocksAttacksComponent abstractItemBlocksAttacksComponent) {
        return this;
    }

    @Override
    public NbtBukkitItemStack applyGliderComponent(DropMetadata dropMetadata, AbstractItemGliderComponent abstractItemGliderComponent) {
        return this;
    }

    @Override
    public NbtBukkitItemStack applyRepairableComponent(DropMetadata dropMetadata, AbstractItemRepairableComponent abstractItemRepairableComponent) {
        return this;
    }

    @Override
    public NbtBukkitItemStack customData(String key, Tag value) {
        // Every NBT write funnels through here, and the wrapped stack becomes whatever the item
        // handler returns.
        this.itemStack = MythicBukkit.inst().getVolatileCodeHandler().getItemHandler().addNBTData(itemStack, key, value);
        return this;
    }

    @Override
    public NbtBukkitItemStack customData(CompoundTag tag) {
        // Each top-level entry of tag becomes a separate customData call with that entry's key.
        tag.getValue().forEach(this::customData);
        return this;
    }

    @Override
    public NbtBukkitItemStack itemModel(NamespacedKey itemModel) {
        return this;
    }

    @Override
    public NamespacedKey getItemModel() {
        return null;
    }

    @Override
    public boolean isBreakable() {
        // The item counts as breakable unless the Unbreakable byte reads true, matching what
        // breakable(false) writes.
        return !this.getCustomData().getBoolean("Unbreakable");
    }

    @Override
    public int getRepairCost() {
        return this.getCustomData().getInt("RepairCost");
    }

    @Override
    public int getDurability() {
        // A custom value of 1 or more wins. Below that, the vanilla damage from Damageable meta is
        // used, or 0 when the meta is null or not Damageable.
        final int durability = this.getCustomData().getInt("MYTHIC_CURRENT_CUSTOM_DURABILITY");
        if (durability < 1) {
            return Optional.ofNullable(this.getItemMeta()).map(meta -> {
                if (meta instanceof Damageable damageable) {
                    return damageable.getDamage();
                }
                return 0;
            }).orElse(0);
        }
        return durability;
    }

    @Override
    public int getMaxDurability() {
        // Same fallback shape as getDurability, e.g. a stored 0 falls through to the material's
        // own maximum.
        int maxDurability = this.getCustomData().getInt("MYTHIC_MAX_CUSTOM_DURABILITY");
        if (maxDurability < 1) {
            maxDurability = this.getType().getMaxDurability();
        }
        return maxDurability;
    }

    @Override
    public CompoundTag getCustomData() {
        // Reads the full NBT from the current stack on each call, so it sees writes made through
        // customData.
        return MythicBukkit.inst().getVolatileCodeHandler().getItemHandler().getNBTData(this.itemStack);
    }

    @Override
    public NbtBukkitItemStack copy() {
        // Wraps a clone, so edits to the copy go to a separate ItemStack.
        return new NbtBukkitItemStack(itemStack.clone());
    }

    @Override
    public AbstractItemStack applyBlockStateComponent(DropMetadata dropMetadata, AbstractItemBlockStateComponent component) {
        return this;
    }

    @Override
    public AbstractItemStack applyAttackRangeComponent(DropMetadata dropMetadata, AbstractItemAttackRangeComponent abstractItemAttackRangeComponent) {
        // Logs an error and leaves the item unchanged.
        MythicLogger.error("AttackRange Component is only available on Paper 1.21.11+");
        return this;
    }

    private NbtBukkitItemStack skullData(String username, UUID uniqueId, String texture, String url) {
        if (username != null) {
            return this.customData("SkullOwner", new StringTag(username));
        }

        if (texture == null && url == null) return this;

        final var valuesTag = CompoundTag.create(data -> {
            data.putString("Value", Objects.requireNonNullElseGet(texture, () -> Base64Coder.encodeString("{textures:{SKIN:{url:\"" + url + "\"}}}")));
        });
        final var valuesList = ListTagBuilder.createWith(valuesTag).build();
        return this.customData("SkullOwner", CompoundTag.create(skullOwnerTag -> {
            skullOwnerTag.put("Properties", CompoundTag.create(properties -> {
                properties.put("textures", valuesList);
            }));
            skullOwnerTag.putUUID("Id", uniqueId);
        }));
    }
}
