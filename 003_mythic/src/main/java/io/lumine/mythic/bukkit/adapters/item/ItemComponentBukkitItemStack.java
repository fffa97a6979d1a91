/*
 * Wraps a Bukkit ItemStack and implements the item-builder operations of BukkitItemStack using
 * ItemMeta and the item data components in the Bukkit API. Most setters go through editMeta, which
 * gets or creates the meta, lets a lambda change it and writes it back, then return this so calls
 * can be chained. Work the meta API cannot express is handed to the version-specific
 * VolatileItemHandler, and some of those calls replace the wrapped stack with the one the handler
 * returns. Many component setters check the server version or Paper first; when a feature is
 * unsupported they log an error and leave the stack unchanged.
 */
package io.lumine.mythic.bukkit.adapters.item;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractAttributeModifier;
import io.lumine.mythic.api.adapters.AbstractItemFlag;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractItemStackRarity;
import io.lumine.mythic.api.adapters.items.components.AbstractItemAttackRangeComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlockStateComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlocksAttacksComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBreakSoundComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBucketEntityDataComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemConsumableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemCustomModelDataComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemDamageResistantComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemDamageTypeComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemEnchantableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemEquippableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemFoodComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemGliderComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemInstrumentComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemJukeboxPlayableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemKineticWeaponComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemLodestoneTrackerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemMinimumAttackChargeComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemOminousBottleAmplifierComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPaintingVariantComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPiercingWeaponComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPotDecorationsComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPotionComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemRepairableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemSwingAnimationComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemToolComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTooltipComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseCooldownComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseEffectsComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseRemainderComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemWeaponComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemWorkstationComponent;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.volatilecode.handlers.VolatileItemHandler;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.adapters.BukkitPotionEffect;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersion;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.drops.EquipSlot;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;
import io.lumine.mythic.core.utils.jnbt.Tag;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.damage.DamageType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemRarity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.inventory.meta.components.EquippableComponent;
import org.bukkit.inventory.meta.components.FoodComponent;
import org.bukkit.inventory.meta.components.ToolComponent;
import org.bukkit.inventory.meta.components.UseCooldownComponent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.Nullable;

/**
 * Every mutator acts on the inherited itemStack field, so a chain of calls builds up one stack;
 * most getters read through getItemMeta and fall back to false, 0 or null when the stack has no
 * meta.
 */
public class ItemComponentBukkitItemStack extends BukkitItemStack {

    /**
     * Parsed once and compared with ServerVersion.isBefore in applyWorkstationComponent; a server
     * older than this gets an error log instead of the workstation components.
     */
    private static final MinecraftVersion WORKSTATION_COMPONENTS_VERSION = MinecraftVersion.parse("26.3");

    public ItemComponentBukkitItemStack(ItemStack itemStack) {
        super(itemStack);
    }

    public boolean isFireResistant() {
        // A stack without meta reports false, because the empty Optional falls through to
        // orElse(false).
        return Optional.ofNullable(this.getItemMeta()).map(ItemMeta::isFireResistant).orElse(false);
    }

    public @Nullable AbstractItemStackRarity getRarity() {
        // The switch maps each Bukkit ItemRarity constant to the API constant of the same name; a
        // stack without meta yields null rather than COMMON.
        return Optional.ofNullable(this.getItemMeta()).map(ItemMeta::getRarity).map(rarity -> switch (rarity) {
            case EPIC -> AbstractItemStackRarity.EPIC;
            case RARE -> AbstractItemStackRarity.RARE;
            case UNCOMMON -> AbstractItemStackRarity.UNCOMMON;
            case COMMON -> AbstractItemStackRarity.COMMON;
        }).orElse(null);
    }

    @Override
    public BukkitItemStack clone() {
        // Wraps a clone of the stack, so later edits through either wrapper change separate
        // stacks; copy does the same.
        return new ItemComponentBukkitItemStack(this.itemStack.clone());
    }

    @Override
    public ItemComponentBukkitItemStack editMeta(Consumer<ItemMeta> block) {
        // Some items may return null for getItemMeta, so fall back to fresh meta from the item factory
        ItemMeta meta = this.itemStack.getItemMeta();
        // getItemMeta can return null, and the item factory's meta for the material is the second
        // source; if that is also null the block is never run and the stack stays as it was, with
        // no error.
        if (meta == null) meta = Bukkit.getItemFactory().getItemMeta(this.itemStack.getType());
        if (meta == null) return this;
        // The consumer changes a meta object that is not yet attached to the stack, so nothing it
        // does takes effect until setItemMeta below; skipping that call would drop every edit.
        block.accept(meta);
        this.itemStack.setItemMeta(meta);
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack setName(String name) {
        // Text.parse turns the raw string into an Adventure component, so both string and
        // component names share the Paper and legacy branches of name.
        return this.name(Text.parse(name));
    }

    @Override
    public ItemComponentBukkitItemStack name(Component component) {
        // Paper can store the component as it is; on other servers the component is flattened to a
        // legacy string by Text.toLegacy, so formatting that has no legacy form is lost there.
        if (ServerVersion.isPaper()) {
            return this.editMeta(meta -> meta.displayName(component));
        } else {
            return this.editMeta(meta -> meta.setDisplayName(Text.toLegacy(component)));
        }
    }

    @Override
    public ItemComponentBukkitItemStack itemName(Component component) {
        // Same Paper and legacy split as name, but it sets the item name instead of the custom
        // display name.
        if (ServerVersion.isPaper()) {
            return this.editMeta(meta -> meta.itemName(component));
        } else {
            return this.editMeta(meta -> meta.setItemName(Text.toLegacy(component)));
        }
    }

    @Override
    public ItemComponentBukkitItemStack setLore(List<String> lore) {
        // Each raw string line is parsed into a component first; an empty list yields an empty
        // lore.
        return this.lore(lore.stream().map(Text::parse).toList());
    }

    @Override
    public ItemComponentBukkitItemStack lore(List<Component> lines) {
        if (ServerVersion.isPaper()) {
            return this.editMeta(meta -> meta.lore(lines));
        } else {
            // On non-Paper servers each component line is converted to a legacy string in order,
            // and the whole list is set in one meta edit.
            List<String> lore = Lists.newArrayList();
            lines.forEach(line -> {
                lore.add(Text.toLegacy(line));
            });
            return this.editMeta(meta -> meta.setLore(lore));
        }
    }

    @Override
    public ItemComponentBukkitItemStack amount(int amount) {
        // No range check is made here; the value goes straight to ItemStack.setAmount.
        this.itemStack.setAmount(amount);
        return this;
    }

    @Override
    @Deprecated
    public ItemComponentBukkitItemStack data(int data) {
        // The int is narrowed to a short, so values outside the short range wrap, for example
        // 40000 becomes -25536.
        this.itemStack.setDurability((short) data);
        return this;
    }

    @Override
    public boolean isBreakable() {
        // Breakable is the negation of unbreakable; with no meta the Optional yields true, so a
        // stack without meta reports false.
        return !Optional.ofNullable(this.getItemMeta()).map(ItemMeta::isUnbreakable).orElse(true);
    }

    @Override
    public ItemComponentBukkitItemStack breakable(boolean breakable) {
        // Stores the inverse flag, since the meta only knows unbreakable.
        return this.editMeta(meta -> meta.setUnbreakable(!breakable));
    }

    @Override
    public ItemComponentBukkitItemStack hideAll() {
        // Every AbstractItemFlag constant is passed to flags, so each one that BukkitAdapter maps
        // is added to the stack.
        return this.flags(Arrays.asList(AbstractItemFlag.values()));
    }

    @Override
    public ItemComponentBukkitItemStack flags(Collection<AbstractItemFlag> flags) {
        // Each API flag is adapted to a Bukkit ItemFlag and all are added in one meta edit; flags
        // already on the item stay, and none are removed.
        this.editMeta(meta -> meta.addItemFlags(flags.stream().map(BukkitAdapter::adapt).toArray(ItemFlag[]::new)));
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack hideTooltip() {
        return this.editMeta(meta -> meta.setHideTooltip(true));
    }

    @Override
    public AbstractItemStack hideTooltipComponents(Collection<String> componentIds) {
        // Logs an error only; the stack is returned unchanged.
        MythicLogger.error("Hiding tooltip components is only available on Paper 1.21.5+");
        return this;
    }

    @Override
    public int getRepairCost() {
        // Only meta that implements Repairable carries an anvil repair cost; other meta and
        // missing meta both give 0.
        return Optional.ofNullable(this.getItemMeta()).map(meta -> {
            if (meta instanceof Repairable repairable) {
                return repairable.getRepairCost();
            }
            return 0;
        }).orElse(0);
    }

    @Override
    public ItemComponentBukkitItemStack repairCost(int repairCost) {
        ItemMeta meta = this.itemStack.getItemMeta();
        // The meta is fetched directly rather than through editMeta, so a stack whose meta is not
        // Repairable, or has none, is left unchanged with no error.
        if (meta instanceof Repairable repairable) {
            repairable.setRepairCost(repairCost);
            this.itemStack.setItemMeta(repairable);
        }
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack maxStackSize(int maxStackSize) {
        // Applied through editMeta, so a stack with no obtainable meta ignores the call.
        return this.editMeta(meta -> meta.setMaxStackSize(maxStackSize));
    }

    @Override
    public ItemComponentBukkitItemStack modelData(int modelData) {
        // Sets the single integer custom model data value on the meta.
        return this.editMeta(meta -> meta.setCustomModelData(modelData));
    }

    @Override
    public ItemComponentBukkitItemStack addAttributeModifier(AbstractAttributeModifier modifier) {
        // The modifier key must name a registered attribute; an unknown key fails fast with
        // IllegalArgumentException before the meta is touched.
        Attribute attribute = Registry.ATTRIBUTE.get(modifier.key());
        if (attribute == null) throw new IllegalArgumentException("Unknown attribute '" + modifier.key() + "'");
        UUID uniqueId = modifier.uniqueId();
        EquipSlot abstractSlot = modifier.slot();

        // A null slot or EquipSlot.NONE builds a modifier with no slot argument; any other slot is
        // converted to a Bukkit EquipmentSlot and passed on.
        if (abstractSlot == null || abstractSlot == EquipSlot.NONE) {
            return this.editMeta(meta -> meta.addAttributeModifier(attribute,
                    new AttributeModifier(uniqueId, uniqueId.toString(), modifier.value().get(), AttributeModifier.Operation.values()[modifier.operation().getOperation()])));
        } else {
            // An EquipSlot with no Bukkit counterpart returns null here, which becomes an
            // IllegalStateException instead of a modifier with a null slot.
            EquipmentSlot slot = modifier.slot().getBukkitSlot();
            if (slot == null) {
                throw new IllegalStateException("Unexpected value: " + modifier.slot());
            }

            return this.editMeta(meta -> meta.addAttributeModifier(attribute,
                    new AttributeModifier(uniqueId, uniqueId.toString(), modifier.value().get(), AttributeModifier.Operation.values()[modifier.operation().getOperation()], slot)));
        }
    }

    @Override
    public ItemComponentBukkitItemStack enchant(Enchantment enchantment, int level) {
        // Normal items take the enchantment through addUnsafeEnchantment, which skips the level
        // and item-type checks; enchanted books keep enchantments in EnchantmentStorageMeta
        // instead.
        if (this.itemStack.getType() != Material.ENCHANTED_BOOK) {
            this.itemStack.addUnsafeEnchantment(enchantment, level);
        } else {
            // The true argument lets the stored level go past the enchantment's normal maximum,
            // matching the unsafe path for other items.
            this.editMeta(m -> ((EnchantmentStorageMeta) m).addStoredEnchant(enchantment, level, true));
        }
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack removeEnchant(Enchantment enchantment) {
        if (this.itemStack.getType() != Material.ENCHANTED_BOOK) {
            // Mirrors enchant: books remove from stored enchantments, other items from their
            // applied enchantments.
            this.itemStack.removeEnchantment(enchantment);
        } else {
            this.editMeta(m -> ((EnchantmentStorageMeta) m).removeStoredEnchant(enchantment));
        }
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack enchantmentGlow(boolean glow) {
        // Sets the glint override, so true shows the glint without enchantments and false hides it
        // even when enchanted.
        return this.editMeta(meta -> meta.setEnchantmentGlintOverride(glow));
    }

    @Override
    public int getDurability() {
        // Returns the damage taken as stored in Damageable meta, not the uses left; non-damageable
        // or missing meta gives 0.
        return Optional.ofNullable(this.getItemMeta()).map(meta -> {
            if (meta instanceof Damageable damageable) {
                return damageable.getDamage();
            }
            return 0;
        }).orElse(0);
    }

    @Override
    public ItemComponentBukkitItemStack durability(int durability) {
        ItemMeta meta = this.itemStack.getItemMeta();
        // The value is written as damage, so 0 means an undamaged item; meta that is not
        // Damageable leaves the stack unchanged.
        if (meta instanceof Damageable damageable) {
            damageable.setDamage(durability);
            this.itemStack.setItemMeta(meta);
        }
        return this;
    }

    @Override
    public int getMaxDurability() {
        return Optional.ofNullable(this.getItemMeta()).map(meta -> {
            if (meta instanceof Damageable damageable) {
                // Only an explicitly set max damage is reported; without one, or without
                // Damageable meta, the result is 0 rather than the material's default.
                if (damageable.hasMaxDamage()) {
                    return damageable.getMaxDamage();
                }
            }
            return 0;
        }).orElse(0);
    }

    @Override
    public ItemComponentBukkitItemStack maxDurability(int durability) {
        ItemMeta meta = this.itemStack.getItemMeta();
        // Writes the max damage on Damageable meta only; other meta leaves the stack unchanged.
        if (meta instanceof Damageable damageable) {
            damageable.setMaxDamage(durability);
            this.itemStack.setItemMeta(meta);
        }
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack canPlaceOn(Collection<Material> materials) {
        // The handler returns the stack to keep, so the field is replaced; keeping the old
        // reference would lose the change.
        this.itemStack = MythicBukkit.inst().getVolatileCodeHandler().getItemHandler().setCanPlaceOn(this.itemStack, materials);
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack canBreak(Collection<Material> materials) {
        // As with canPlaceOn, the returned stack replaces the wrapped one.
        this.itemStack = MythicBukkit.inst().getVolatileCodeHandler().getItemHandler().setCanBreak(this.itemStack, materials);
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack potionEffect(PotionEffectType type, int duration, int amplifier) {
        if (this.getItemMeta() instanceof PotionMeta meta) {
            // true replaces any existing custom effect of the same type, so calling twice with one
            // type keeps the later duration and amplifier.
            meta.addCustomEffect(new PotionEffect(type, duration, amplifier), true);
            this.itemStack.setItemMeta(meta);
        }
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack color(int r, int g, int b) {
        ItemMeta meta = this.itemStack.getItemMeta();
        // Color.fromRGB expects each channel in 0 to 255; only potion and leather armor meta take
        // the color, and other meta is written back unchanged.
        Color color = Color.fromRGB(r, g, b);

        if (meta instanceof PotionMeta potionMeta) {
            potionMeta.setColor(color);
        } else if (meta instanceof LeatherArmorMeta leatherArmorMeta) {
            leatherArmorMeta.setColor(color);
        }
        this.itemStack.setItemMeta(meta);
        return this;
    }

    public ItemComponentBukkitItemStack fireResistant(boolean fireResistant) {
        // Uses editMeta, so it is silently ignored when no meta can be obtained.
        return this.editMeta(meta -> meta.setFireResistant(fireResistant));
    }

    public ItemComponentBukkitItemStack rarity(AbstractItemStackRarity rarity) {
        // The exhaustive switch maps each API rarity to the Bukkit constant of the same name.
        return this.editMeta(meta -> meta.setRarity(switch (rarity) {
            case COMMON -> ItemRarity.COMMON;
            case UNCOMMON -> ItemRarity.UNCOMMON;
            case RARE -> ItemRarity.RARE;
            case EPIC -> ItemRarity.EPIC;
        }));
    }

    @Override
    public ItemComponentBukkitItemStack applyFoodComponent(AbstractItemFoodComponent foodData) {
        return this.editMeta(meta -> {
            // A null config removes the food component altogether rather than leaving it as it
            // was.
            if (foodData == null) {
                meta.setFood(null);
                return;
            }
            // The current component is read and only non-null fields are overwritten, so a config
            // setting only nutrition to 4 keeps the existing saturation and can-always-eat values.
            FoodComponent foodComponent = meta.getFood();
            if (foodData.getCanAlwaysEat() != null) foodComponent.setCanAlwaysEat(foodData.getCanAlwaysEat());
            if (foodData.getNutrition() != null) foodComponent.setNutrition(foodData.getNutrition());
            if (foodData.getSaturation() != null) foodComponent.setSaturation(foodData.getSaturation());
            meta.setFood(foodComponent);
        });
    }

    @Override
    public AbstractItemStack applyConsumableComponent(AbstractItemConsumableComponent consumableData) {
        // Returns the stack without changing it.
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack applyPotionComponent(DropMetadata dropMetadata, AbstractItemPotionComponent potionData) {
        // The duration scale cannot be applied here, so it is only reported; the other potion
        // settings are still applied below.
        if (potionData.getDurationScale() != null) {
            MythicLogger.error("Potion.DurationScale requires Paper 1.21.5 or newer");
        }

        return this.editMeta(meta -> {
            if (meta instanceof PotionMeta potionMeta) {
                if (potionData.getBasePotionType() != null) {
                    potionMeta.setBasePotionType(potionData.getBasePotionType());
                }
                if (potionData.getPotionColor() != null) {
                    try {
                        // The color is resolved against the drop metadata; any exception while
                        // resolving or converting it is logged and the remaining settings still go
                        // through.
                        potionMeta.setColor(potionData.getPotionColor().get(dropMetadata).toBukkitColor());
                    } catch (Exception ex) {
                        MythicLogger.error("Potion color is configured incorrectly");
                    }
                }
                if (potionData.getEffects() != null) {
                    // A configured effect list replaces all existing custom effects; because the
                    // list was just cleared, the false flag only matters for a type listed twice,
                    // where the first entry is kept.
                    potionMeta.clearCustomEffects();
                    for (BukkitPotionEffect effect : potionData.getEffects()) {
                        potionMeta.addCustomEffect(effect.getEffect(), false);
                    }
                }
            }
        });
    }

    @Override
    public ItemComponentBukkitItemStack applyEquippableComponent(AbstractItemEquippableComponent equippableData) {
        // Before 1.21.3 the call returns at once, even for a null config, so nothing is cleared or
        // logged.
        if (ServerVersion.isBefore(MinecraftVersions.v1_21_3)) return this;
        this.editMeta(meta -> {
            if (equippableData == null) {
                meta.setEquippable(null);
                return;
            }
            // Only non-null fields overwrite the current equippable component, so a partial config
            // keeps the rest of what the item already had.
            EquippableComponent equippableComponent = meta.getEquippable();
            if (equippableData.getModel() != null) equippableComponent.setModel(equippableData.getModel());
            if (equippableData.getSlot() != null) equippableComponent.setSlot(equippableData.getSlot());
            if (equippableData.getCameraOverlay() != null) equippableComponent.setCameraOverlay(equippableData.getCameraOverlay());
            if (equippableData.getDispensable() != null) equippableComponent.setDispensable(equippableData.getDispensable());
            if (equippableData.getSwappable() != null) equippableComponent.setSwappable(equippableData.getSwappable());
            if (equippableData.getDamageOnHurt() != null) equippableComponent.setDamageOnHurt(equippableData.getDamageOnHurt());
            if (equippableData.getEquipSound() != null) {
                // The sound name is lowercased and given the minecraft namespace when it has none,
                // so "Foo.Bar" is looked up as "minecraft:foo.bar".
                String soundKey = equippableData.getEquipSound().toLowerCase(Locale.ROOT);
                if (!soundKey.contains(":")) soundKey = "minecraft:" + soundKey;
                Sound sound = Registry.SOUNDS.get(NamespacedKey.fromString(soundKey));
                equippableComponent.setEquipSound(sound);
            }
            if (equippableData.getEntityTypes() != null && !equippableData.getEntityTypes().isEmpty()) {
                // Entity type names go through EntityType.valueOf, so a name that is not an exact
                // constant name throws IllegalArgumentException and stops the edit.
                equippableComponent.setAllowedEntities(equippableData.getEntityTypes().stream().map(EntityType::valueOf).toList());
            }
            if (equippableData.getEquipOnInteract() != null) {
                // Equip-on-interact is set only from 1.21.5; on older versions the other fields
                // are still applied and this one is logged.
                if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_5)) {
                    equippableComponent.setEquipOnInteract(equippableData.getEquipOnInteract());
                } else {
                    MythicLogger.error("Equippable.EquipOnInteract requires 1.21.5 or newer");
                }
            }

            meta.setEquippable(equippableComponent);
        });
        // The shearing check runs after the meta edit and only for a non-null config; it is
        // protected so a subclass can apply those settings instead of logging.
        if (equippableData != null) {
            this.applyEquippableShearing(equippableData);
        }
        return this;
    }

    protected void applyEquippableShearing(AbstractItemEquippableComponent equippableData) {
        // Either setting alone triggers the log; neither is applied here.
        if (equippableData.getCanBeSheared() != null || equippableData.getShearSound() != null) {
            MythicLogger.error("Equippable.CanBeSheared and Equippable.ShearSound are only available on Paper");
        }
    }

    @Override
    public AbstractItemStack applyUseCooldownComponent(AbstractItemUseCooldownComponent cooldownData) {
        // Same pre-1.21.3 early return as the equippable component; otherwise a null config clears
        // the cooldown and non-null fields overwrite the current one.
        if (ServerVersion.isBefore(MinecraftVersions.v1_21_3)) return this;
        return this.editMeta(meta -> {
            if (cooldownData == null) {
                meta.setUseCooldown(null);
                return;
            }
            UseCooldownComponent useCooldownComponent = meta.getUseCooldown();
            if (cooldownData.getCooldownGroup() != null) useCooldownComponent.setCooldownGroup(cooldownData.getCooldownGroup());
            if (cooldownData.getCooldownSeconds() != null) useCooldownComponent.setCooldownSeconds(cooldownData.getCooldownSeconds());
            meta.setUseCooldown(useCooldownComponent);
        });
    }

    @Override
    public AbstractItemStack applyToolComponent(AbstractItemToolComponent toolData) {
        // A null config removes the tool component; otherwise damage per block and default mining
        // speed are overwritten only when given.
        return this.editMeta(meta -> {
            if (toolData == null) {
                meta.setTool(null);
                return;
            }
            ToolComponent toolComponent = meta.getTool();
            if (toolData.getDamagePerBlock() != null) toolComponent.setDamagePerBlock(toolData.getDamagePerBlock());
            if (toolData.getDefaultMiningSpeed() != null) toolComponent.setDefaultMiningSpeed(toolData.getDefaultMiningSpeed());
            // Rules are appended to those already on the component; a rule with no material list
            // is added by its tag, otherwise by its materials.
            if (!toolData.getRules().isEmpty()) {
                for (AbstractItemToolComponent.AbstractToolRule rule : toolData.getRules()) {
                    if (rule.getMaterials() == null) {
                        toolComponent.addRule(rule.getTag(), rule.getSpeed(), rule.getIsCorrectForBlock());
                    } else {
                        toolComponent.addRule(rule.getMaterials(), rule.getSpeed(), rule.getIsCorrectForBlock());
                    }
                }
            }
            meta.setTool(toolComponent);
        });
    }

    @Override
    public CompoundTag getCustomData() {
        // Reads the custom NBT through the volatile handler rather than the meta API.
        return MythicBukkit.inst().getVolatileCodeHandler().getItemHandler().getNBTData(this.itemStack);
    }

    @Override
    public ItemComponentBukkitItemStack customData(String key, Tag value) {
        // The handler returns the stack to keep, so the field is replaced after each key is
        // written.
        this.itemStack = MythicBukkit.inst().getVolatileCodeHandler().getItemHandler().addNBTData(this.itemStack, key, value);
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack customData(CompoundTag tag) {
        // Each entry of the compound is written as its own key through the single-key overload,
        // replacing the stack each time; an empty compound changes nothing.
        tag.getValue().forEach(this::customData);
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack itemModel(NamespacedKey itemModel) {
        // Sets the item model key on the meta through editMeta.
        return this.editMeta(meta -> meta.setItemModel(itemModel));
    }

    @Override
    public NamespacedKey getItemModel() {
        // Reads straight from getItemMeta, with no Optional fallback like the other getters.
        return this.getItemMeta().getItemModel();
    }

    @Override
    public ItemComponentBukkitItemStack copy() {
        // Same as clone: a new wrapper around a cloned stack.
        return new ItemComponentBukkitItemStack(this.itemStack.clone());
    }

    @Override
    public AbstractItemStack applyBlockStateComponent(DropMetadata dropMetadata, AbstractItemBlockStateComponent component) {
        // The block states from the config are written by the volatile handler onto the current
        // stack.
        MythicBukkit.inst().getVolatileCodeHandler().getItemHandler().setItemBlockStateComponent(itemStack, component.getStates());
        return this;
    }

    @Override
    public AbstractItemStack applyAttackRangeComponent(DropMetadata dropMetadata, AbstractItemAttackRangeComponent abstractItemAttackRangeComponent) {
        // This and the similar methods below only log that the component needs Paper and return
        // the stack unchanged.
        MythicLogger.error("AttackRange Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyEnchantableComponent(DropMetadata dropMetadata, AbstractItemEnchantableComponent componentConfig) {
        MythicLogger.error("Enchantable Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyWeaponComponent(DropMetadata dropMetadata, AbstractItemWeaponComponent componentConfig) {
        MythicLogger.error("Weapon Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyKineticWeaponComponent(DropMetadata dropMetadata, AbstractItemKineticWeaponComponent componentConfig) {
        MythicLogger.error("KineticWeapon Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyUseEffectsComponent(DropMetadata dropMetadata, AbstractItemUseEffectsComponent componentConfig) {
        MythicLogger.error("UseEffects Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applySwingAnimationComponent(DropMetadata dropMetadata, AbstractItemSwingAnimationComponent componentConfig) {
        // The {0} placeholder is filled with the section name of the component's kind, so the
        // message names the configured section.
        MythicLogger.error("{0} Component is only available on Paper", componentConfig.getKind().getSection());
        return this;
    }

    @Override
    public AbstractItemStack applyMinimumAttackChargeComponent(DropMetadata dropMetadata, AbstractItemMinimumAttackChargeComponent componentConfig) {
        MythicLogger.error("MinimumAttackCharge Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyUseRemainderComponent(DropMetadata dropMetadata, AbstractItemUseRemainderComponent componentConfig) {
        MythicLogger.error("UseRemainder Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyJukeboxPlayableComponent(DropMetadata dropMetadata, AbstractItemJukeboxPlayableComponent componentConfig) {
        MythicLogger.error("JukeboxPlayable Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyLodestoneTrackerComponent(DropMetadata dropMetadata, AbstractItemLodestoneTrackerComponent componentConfig) {
        // Meta that is not CompassMeta returns early, so the meta is written back unchanged.
        return this.editMeta(meta -> {
            if (!(meta instanceof CompassMeta compassMeta)) {
                return;
            }

            String worldName = componentConfig.getWorld();
            Double x = componentConfig.getX();
            Double y = componentConfig.getY();
            Double z = componentConfig.getZ();

            // The location is all or nothing: if any of world, x, y or z is set, all four must be
            // set.
            boolean hasAnyPositionPart = worldName != null || x != null || y != null || z != null;
            if (hasAnyPositionPart) {
                // A partial location, for example world and x without y, logs and returns before
                // the tracked flag below, so neither setting is applied.
                if (worldName == null || x == null || y == null || z == null) {
                    MythicLogger.error("LodestoneTracker component requires a complete location (x,y,z,world)");
                    return;
                }

                // The world is looked up by name among loaded worlds; an unknown or unloaded name
                // logs an error and applies nothing.
                World world = Bukkit.getWorld(worldName);
                if (world == null) {
                    MythicLogger.error("LodestoneTracker component has an invalid world: {0}", worldName);
                    return;
                }

                compassMeta.setLodestone(new Location(world, x, y, z));
            }

            // The tracked flag can be set on its own when no location part is configured.
            if (componentConfig.getTracked() != null) {
                compassMeta.setLodestoneTracked(componentConfig.getTracked());
            }
        });
    }

    @Override
    public AbstractItemStack applyInstrumentComponent(DropMetadata dropMetadata, AbstractItemInstrumentComponent componentConfig) {
        MythicLogger.error("Instrument Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyBreakSoundComponent(DropMetadata dropMetadata, AbstractItemBreakSoundComponent componentConfig) {
        MythicLogger.error("BreakSound Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyDamageTypeComponent(DropMetadata dropMetadata, AbstractItemDamageTypeComponent componentConfig) {
        MythicLogger.error("DamageType Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyDamageResistantComponent(DropMetadata dropMetadata, AbstractItemDamageResistantComponent componentConfig) {
        // With no tag configured the call returns at once, before the version check, so nothing is
        // logged.
        if (componentConfig.getTag() == null) {
            return this;
        }

        if (ServerVersion.isBefore(MinecraftVersions.v1_21_2)) {
            MythicLogger.error("DamageResistant Component requires 1.21.2 or newer");
            return this;
        }

        // The tag is looked up in the damage_types registry by the configured name; an unknown
        // name is logged and the meta is left unchanged.
        org.bukkit.Tag<DamageType> tag = Bukkit.getTag("damage_types", componentConfig.getTag(), DamageType.class);
        if (tag == null) {
            MythicLogger.error("DamageResistant Component has an unknown damage type tag: {0}", componentConfig.getTag());
            return this;
        }

        return this.editMeta(meta -> meta.setDamageResistant(tag));
    }

    @Override
    public AbstractItemStack applyPaintingVariantComponent(DropMetadata dropMetadata, AbstractItemPaintingVariantComponent componentConfig) {
        MythicLogger.error("PaintingVariant Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyWorkstationComponent(DropMetadata dropMetadata, AbstractItemWorkstationComponent componentConfig) {
        // Unlike the Paper-only stubs, these components work on non-Paper servers once the version
        // is new enough, and go through the volatile handler.
        if (ServerVersion.isBefore(WORKSTATION_COMPONENTS_VERSION)) {
            MythicLogger.error("{0} Component requires 26.3 or newer", componentConfig.getKind().getSection());
            return this;
        }

        VolatileItemHandler handler = MythicBukkit.inst().getVolatileCodeHandler().getItemHandler();
        switch (componentConfig.getKind()) {
            // Each kind calls its own handler method; only the two fuel kinds also pass the speed
            // multiplier.
            case COMPOSTABLE -> handler.setCompostableComponent(this.itemStack, componentConfig.getValue());
            case COOKING_FUEL -> handler.setCookingFuelComponent(this.itemStack, componentConfig.getValue(), componentConfig.getSpeedMultiplier());
            case BREWING_FUEL -> handler.setBrewingFuelComponent(this.itemStack, componentConfig.getValue(), componentConfig.getSpeedMultiplier());
        }
        return this;
    }

    @Override
    public AbstractItemStack unsetComponents(Collection<String> componentIds) {
        // Logs an error only; no component is removed.
        MythicLogger.error("UnsetComponents is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyPotDecorationsComponent(DropMetadata dropMetadata, AbstractItemPotDecorationsComponent componentConfig) {
        MythicLogger.error("PotDecorations Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyOminousBottleAmplifierComponent(DropMetadata dropMetadata, AbstractItemOminousBottleAmplifierComponent componentConfig) {
        MythicLogger.error("OminousBottleAmplifier Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyBucketEntityDataComponent(DropMetadata dropMetadata, AbstractItemBucketEntityDataComponent componentConfig) {
        MythicLogger.error("BucketEntityData Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyPiercingWeaponComponent(DropMetadata dropMetadata, AbstractItemPiercingWeaponComponent componentConfig) {
        MythicLogger.error("PiercingWeapon Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyCustomModelDataComponent(DropMetadata dropMetadata, AbstractItemCustomModelDataComponent componentConfig) {
        // Logs only; the integer form is still available through modelData.
        MythicLogger.error("CustomModelData Component is only available on Paper 1.21.4+");
        return this;
    }

    @Override
    public AbstractItemStack applyTooltipComponent(AbstractItemTooltipComponent abstractItemTooltipComponent) {
        MythicLogger.error("ToolTip Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyBlocksAttacksComponent(DropMetadata dropMetadata, AbstractItemBlocksAttacksComponent abstractItemBlocksAttacksComponent) {
        MythicLogger.error("BlocksAttacks Component is only available on Paper");
        return this;
    }

	@Override
	public AbstractItemStack applyGliderComponent(DropMetadata dropMetadata, AbstractItemGliderComponent abstractItemGliderComponent) {
        // Like the other Paper-only component methods, this logs and leaves the stack unchanged.
        MythicLogger.error("Glider Component is only available on Paper");
        return this;
    }

    @Override
	public AbstractItemStack applyRepairableComponent(DropMetadata dropMetadata, AbstractItemRepairableComponent abstractItemRepairableComponent) {
        // The last of the Paper-only stubs; the repair cost handled by repairCost is separate and
        // still works here.
        MythicLogger.error("Repairable Component is only available on Paper");
        return this;
    }

}
