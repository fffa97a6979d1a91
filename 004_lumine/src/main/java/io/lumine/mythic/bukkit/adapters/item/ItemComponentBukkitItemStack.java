/*
 * Wraps a Bukkit ItemStack and applies the plugin's abstract item settings to it through ItemMeta
 * and the data components it exposes. Most setters go through editMeta, which gets or creates the
 * meta, runs one edit on it, writes it back and returns this so calls can be chained. The
 * component appliers merge only the non-null fields of a config onto the item's existing
 * component, and a null config clears that component. Custom data, block states and place or break
 * rules go through the volatile item handler, which can hand back a different stack that then
 * replaces the held one. Many component appliers only log that the component needs Paper and leave
 * the item unchanged.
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
import io.lumine.mythic.api.adapters.items.components.AbstractItemEnchantableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemEquippableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemFoodComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemGliderComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemInstrumentComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemJukeboxPlayableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemKineticWeaponComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemLodestoneTrackerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemOminousBottleAmplifierComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPiercingWeaponComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPotDecorationsComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPotionComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemRepairableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemToolComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTooltipComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseCooldownComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseRemainderComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemWeaponComponent;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.adapters.BukkitPotionEffect;
import io.lumine.mythic.bukkit.utils.text.Text;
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
 * Every builder method mutates the wrapped stack in place and returns this, so one instance should
 * not be shared between callers that expect independent items.
 */
public class ItemComponentBukkitItemStack extends BukkitItemStack {

    public ItemComponentBukkitItemStack(ItemStack itemStack) {
        super(itemStack);
    }

    /**
     * Returns false when the item has no meta, so items without meta always count as not fire
     * resistant.
     */
    public boolean isFireResistant() {
        return Optional.ofNullable(getItemMeta()).map(ItemMeta::isFireResistant).orElse(false);
    }

    @Nullable
    public AbstractItemStackRarity getRarity() {
        // Maps the Bukkit rarity one to one onto the abstract enum and yields null when there is
        // no meta.
        return Optional.ofNullable(getItemMeta()).map(ItemMeta::getRarity).map(rarity -> switch (rarity) {
            case COMMON -> AbstractItemStackRarity.COMMON;
            case UNCOMMON -> AbstractItemStackRarity.UNCOMMON;
            case RARE -> AbstractItemStackRarity.RARE;
            case EPIC -> AbstractItemStackRarity.EPIC;
        }).orElse(null);
    }

    @Override
    public BukkitItemStack clone() {
        // Wraps a clone of the stack, so later edits on the copy do not reach this instance's
        // item.
        return new ItemComponentBukkitItemStack(this.itemStack.clone());
    }

    @Override
    public ItemComponentBukkitItemStack editMeta(Consumer<ItemMeta> block) {
        ItemMeta meta = this.itemStack.getItemMeta();
        // Falls back to a fresh meta from the item factory for the stack's material, so the edit
        // can still apply to an item that has no meta yet.
        if (meta == null)
            meta = Bukkit.getItemFactory().getItemMeta(this.itemStack.getType());

        // The factory can still give no meta, for example for a material that cannot carry one;
        // the edit is then skipped silently and the stack is left as it was.
        if (meta == null)
            return this;

        block.accept(meta);
        this.itemStack.setItemMeta(meta);

        return this;
    }

    @Override
    public ItemComponentBukkitItemStack setName(String name) {
        // The string is parsed into a component first, so formatted names follow the same Paper or
        // legacy path as name(Component).
        return name(Text.parse(name));
    }

    @Override
    public ItemComponentBukkitItemStack name(Component component) {
        // Paper accepts the component directly; other servers get a legacy-formatted string
        // converted from the same component.
        if (ServerVersion.isPaper()) {
            return this.editMeta(meta -> meta.displayName(component));
        } else {
            return this.editMeta(meta -> meta.setDisplayName(Text.toLegacy(component)));
        }
    }

    @Override
    public ItemComponentBukkitItemStack setLore(List<String> lore) {
        // Each string becomes one parsed component line, and the list then goes through
        // lore(List), which picks the Paper or legacy path.
        return lore(lore.stream().map(Text::parse).toList());
    }

    @Override
    public ItemComponentBukkitItemStack lore(List<Component> lines) {
        if (ServerVersion.isPaper()) {
            return this.editMeta(meta -> meta.lore(lines));
        }
        // Lines are converted one by one into a new list, so the lore keeps the input order and
        // has exactly as many lines as the input.
        final List<String> lore = Lists.newArrayList();
        lines.forEach(line -> lore.add(Text.toLegacy(line)));

        return this.editMeta(meta -> meta.setLore(lore));
    }

    @Override
    public ItemComponentBukkitItemStack amount(int amount) {
        this.itemStack.setAmount(amount);
        return this;
    }

    @Override
    @Deprecated
    public ItemComponentBukkitItemStack data(int data) {
        // The value is cast to short, so numbers outside the short range wrap around; for example
        // 40000 becomes -25536.
        this.itemStack.setDurability((short) data);
        return this;
    }

    @Override
    public boolean isBreakable() {
        // With no meta the lookup defaults to unbreakable=true, which negates to false, so an item
        // without meta reports as not breakable.
        return !Optional.ofNullable(getItemMeta()).map(ItemMeta::isUnbreakable).orElse(true);
    }

    @Override
    public ItemComponentBukkitItemStack breakable(boolean breakable) {
        // Breakable is stored as its inverse, the unbreakable flag.
        return this.editMeta(meta -> meta.setUnbreakable(!breakable));
    }

    @Override
    public ItemComponentBukkitItemStack hideAll() {
        // Passes every abstract flag constant, so every mapped Bukkit flag is added.
        return flags(Arrays.asList(AbstractItemFlag.values()));
    }

    @Override
    public ItemComponentBukkitItemStack flags(Collection<AbstractItemFlag> flags) {
        // Flags are only added, never removed; each abstract flag is adapted to its Bukkit
        // counterpart before being set.
        this.editMeta(meta -> meta.addItemFlags(flags.stream().map(BukkitAdapter::adapt).toArray(ItemFlag[]::new)));
        return this;
    }

    @Override
    public int getRepairCost() {
        // Only Repairable meta carries a cost; any other meta, or no meta, gives 0.
        return Optional.ofNullable(getItemMeta()).map(meta -> {
            if (meta instanceof Repairable repairable) {
                return repairable.getRepairCost();
            }
            return 0;
        }).orElse(0);
    }

    @Override
    public ItemComponentBukkitItemStack repairCost(int repairCost) {
        // Unlike editMeta there is no factory fallback here, so an item with no meta or
        // non-repairable meta is left unchanged.
        ItemMeta meta = this.itemStack.getItemMeta();
        if (meta instanceof Repairable repairable) {
            repairable.setRepairCost(repairCost);
            this.itemStack.setItemMeta(repairable);
        }
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack maxStackSize(int maxStackSize) {
        return this.editMeta(meta -> meta.setMaxStackSize(maxStackSize));
    }

    @Override
    public ItemComponentBukkitItemStack modelData(int modelData) {
        return this.editMeta(meta -> meta.setCustomModelData(modelData));
    }

    @Override
    public ItemComponentBukkitItemStack addAttributeModifier(AbstractAttributeModifier modifier) {
        // The attribute is looked up by the modifier's namespaced key, and an unknown key fails
        // fast with IllegalArgumentException before the item is touched.
        Attribute attribute = Registry.ATTRIBUTE.get(modifier.key());
        if (attribute == null) {
            throw new IllegalArgumentException("Unknown attribute '" + modifier.key() + "'");
        }

        // The modifier's unique id is used both as the UUID and, as a string, as the modifier
        // name.
        UUID uniqueId = modifier.uniqueId();
        EquipSlot abstractSlot = modifier.slot();
        // If no abstractSlot is specified, we can use the AttributeModifier constructor that takes no slot
        if (abstractSlot == null || abstractSlot == EquipSlot.NONE) {
            // The operation is chosen by position in Bukkit's Operation enum, so an operation
            // number of 1 selects the second constant and a number past the last constant throws
            // ArrayIndexOutOfBoundsException.
            return this.editMeta(meta -> meta.addAttributeModifier(attribute, new AttributeModifier(
                    uniqueId,
                    uniqueId.toString(),
                    modifier.value().get(),
                    AttributeModifier.Operation.values()[modifier.operation().getOperation()]
            )));
        }

        // A concrete slot that has no Bukkit equivalent is treated as a configuration error rather
        // than silently dropping the slot.
        EquipmentSlot slot = modifier.slot().getBukkitSlot();
        if (slot == null) {
            throw new IllegalStateException("Unexpected value: " + modifier.slot());
        }

        // Same modifier as above, but limited to the resolved equipment slot so it only applies
        // while the item is in that slot.
        return this.editMeta(meta -> meta.addAttributeModifier(attribute, new AttributeModifier(
                uniqueId,
                uniqueId.toString(),
                modifier.value().get(),
                AttributeModifier.Operation.values()[modifier.operation().getOperation()],
                slot
        )));
    }

    @Override
    public ItemComponentBukkitItemStack enchant(Enchantment enchantment, int level) {
        // Ordinary items take the enchantment directly through the unsafe call, which skips the
        // level limits of the enchantment.
        if (this.itemStack.getType() != Material.ENCHANTED_BOOK) {
            this.itemStack.addUnsafeEnchantment(enchantment, level);
        } else {
            // Enchanted books keep enchantments as stored enchants in their meta; the true
            // argument lets levels above the normal maximum through, matching the unsafe path.
            this.editMeta(m -> ((EnchantmentStorageMeta) m).addStoredEnchant(enchantment, level, true));
        }
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack removeEnchant(Enchantment enchantment) {
        // Mirrors enchant: books drop the stored enchant, every other item drops the applied one.
        if (this.itemStack.getType() != Material.ENCHANTED_BOOK) {
            this.itemStack.removeEnchantment(enchantment);
        } else {
            this.editMeta(m -> ((EnchantmentStorageMeta) m).removeStoredEnchant(enchantment));
        }
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack enchantmentGlow(boolean glow) {
        // Overrides the glint independently of whether the item actually has enchantments.
        return this.editMeta(meta -> meta.setEnchantmentGlintOverride(glow));
    }

    @Override
    public int getDurability() {
        // Returns the damage taken, not the uses left, and 0 for items that are not Damageable or
        // have no meta.
        return Optional.ofNullable(getItemMeta()).map(meta -> {
            if (meta instanceof Damageable damageable) {
                return damageable.getDamage();
            }
            return 0;
        }).orElse(0);
    }

    @Override
    public ItemComponentBukkitItemStack durability(int durability) {
        ItemMeta meta = this.itemStack.getItemMeta();
        // Only Damageable meta is changed; the value is the damage amount, so 0 means undamaged.
        if (meta instanceof Damageable damageable) {
            damageable.setDamage(durability);
            this.itemStack.setItemMeta(meta);
        }
        return this;
    }

    @Override
    public int getMaxDurability() {
        return Optional.ofNullable(getItemMeta()).map(meta -> {
            // Reports 0 unless the meta explicitly holds a max damage value, so items relying on
            // their material's default also give 0.
            if (meta instanceof Damageable damageable && damageable.hasMaxDamage()) {
                return damageable.getMaxDamage();
            }
            return 0;
        }).orElse(0);
    }

    @Override
    public ItemComponentBukkitItemStack maxDurability(int durability) {
        ItemMeta meta = this.itemStack.getItemMeta();
        // Sets the max damage on the meta; items whose meta is not Damageable are left unchanged.
        if (meta instanceof Damageable damageable) {
            damageable.setMaxDamage(durability);
            this.itemStack.setItemMeta(meta);
        }
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack canPlaceOn(Collection<Material> materials) {
        // The handler returns the stack to keep, so the field must be reassigned or the
        // restriction would be lost.
        this.itemStack = MythicBukkit.inst().getVolatileCodeHandler().getItemHandler()
                .setCanPlaceOn(this.itemStack, materials);
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack canBreak(Collection<Material> materials) {
        // Same pattern as canPlaceOn: the returned stack replaces the held one.
        this.itemStack = MythicBukkit.inst().getVolatileCodeHandler().getItemHandler()
                .setCanBreak(this.itemStack, materials);
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack potionEffect(PotionEffectType type, int duration, int amplifier) {
        if (getItemMeta() instanceof PotionMeta meta) {
            // The true argument overwrites an existing effect of the same type, so repeating a
            // type replaces it instead of stacking.
            meta.addCustomEffect(new PotionEffect(type, duration, amplifier), true);
            this.itemStack.setItemMeta(meta);
        }
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack color(int r, int g, int b) {
        // Only potion and leather armor meta take the color; other meta is written back unchanged.
        ItemMeta meta = this.itemStack.getItemMeta();
        // Bukkit's Color.fromRGB rejects channel values outside 0 to 255 with an exception, before
        // the meta is touched.
        Color color = Color.fromRGB(r, g, b);

        if (meta instanceof PotionMeta potionMeta) {
            potionMeta.setColor(color);
        } else if (meta instanceof LeatherArmorMeta leatherArmorMeta) {
            leatherArmorMeta.setColor(color);
        }

        this.itemStack.setItemMeta(meta);
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack applyFoodComponent(AbstractItemFoodComponent foodData) {
        // A null config removes the food component entirely; otherwise only non-null fields
        // overwrite the current values, so unset fields keep what the item already had.
        return editMeta((meta) -> {
            if (foodData == null) {
                meta.setFood(null);
                return;
            }

            // The current component is edited and then set again, because changes to it only reach
            // the item through setFood.
            FoodComponent foodComponent = meta.getFood();
            if (foodData.getCanAlwaysEat() != null) {
                foodComponent.setCanAlwaysEat(foodData.getCanAlwaysEat());
            }
            if (foodData.getNutrition() != null) {
                foodComponent.setNutrition(foodData.getNutrition());
            }
            if (foodData.getSaturation() != null) {
                foodComponent.setSaturation(foodData.getSaturation());
            }
            meta.setFood(foodComponent);
        });
    }

    @Override
    public AbstractItemStack applyConsumableComponent(AbstractItemConsumableComponent consumableData) {
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack applyPotionComponent(DropMetadata dropMetadata,
                                                             AbstractItemPotionComponent potionData) {
        return editMeta((meta) -> {
            // Non-potion items are left unchanged even though editMeta still writes their meta
            // back.
            if (!(meta instanceof PotionMeta potionMeta)) {
                return;
            }
            if (potionData.getPotionColor() != null) {
                // A color that cannot be resolved against the drop metadata is logged and skipped,
                // so the effects below are still applied.
                try {
                    potionMeta.setColor(potionData.getPotionColor().get(dropMetadata).toBukkitColor());
                } catch (Exception ex) {
                    MythicLogger.error("Potion color is configured incorrectly");
                }
            }

            // When effects are configured they replace all existing custom effects; a null effect
            // list leaves the current ones as they are.
            if (potionData.getEffects() != null) {
                potionMeta.clearCustomEffects();
                for (BukkitPotionEffect effect : potionData.getEffects()) {
                    // False means a later effect of the same type does not overwrite an earlier
                    // one from this list.
                    potionMeta.addCustomEffect(effect.getEffect(), false);
                }
            }
        });
    }

    @Override
    public ItemComponentBukkitItemStack applyEquippableComponent(AbstractItemEquippableComponent equippableData) {
        // Servers before 1.21.3 get the item back unchanged, with nothing logged.
        if (ServerVersion.isBefore(MinecraftVersions.v1_21_3)) {
            return this;
        }

        return editMeta((meta) -> {
            // A null config removes the equippable component; otherwise each non-null field is
            // merged onto the item's current component.
            if (equippableData == null) {
                meta.setEquippable(null);
                return;
            }

            EquippableComponent equippableComponent = meta.getEquippable();
            if (equippableData.getModel() != null) {
                equippableComponent.setModel(equippableData.getModel());
            }
            if (equippableData.getSlot() != null) {
                equippableComponent.setSlot(equippableData.getSlot());
            }
            if (equippableData.getCameraOverlay() != null) {
                equippableComponent.setCameraOverlay(equippableData.getCameraOverlay());
            }
            if (equippableData.getDispensable() != null) {
                equippableComponent.setDispensable(equippableData.getDispensable());
            }
            if (equippableData.getSwappable() != null) {
                equippableComponent.setSwappable(equippableData.getSwappable());
            }
            if (equippableData.getDamageOnHurt() != null) {
                equippableComponent.setDamageOnHurt(equippableData.getDamageOnHurt());
            }
            if (equippableData.getEquipSound() != null) {
                // The sound name is lowercased and given the minecraft namespace when it has none,
                // so "Item.Armor.Equip_Generic" becomes "minecraft:item.armor.equip_generic"
                // before the registry lookup.
                String soundKey = equippableData.getEquipSound().toLowerCase(Locale.ROOT);

                if (!soundKey.contains(":")) {
                    soundKey = "minecraft:" + soundKey;
                }

                // A key missing from the sound registry yields null, which is passed on as the
                // equip sound.
                Sound sound = Registry.SOUNDS.get(NamespacedKey.fromString(soundKey));
                equippableComponent.setEquipSound(sound);
            }
            // An empty or missing entity list leaves the allowed entities as they were rather than
            // clearing them.
            if (equippableData.getEntityTypes() != null && !equippableData.getEntityTypes().isEmpty()) {
                equippableComponent.setAllowedEntities(equippableData
                        .getEntityTypes()
                        .stream()
                        .map(EntityType::valueOf)
                        .toList());
            }

            // The edited component must be set back on the meta for the merged fields to take
            // effect.
            meta.setEquippable(equippableComponent);
        });
    }

    @Override
    public AbstractItemStack applyUseCooldownComponent(AbstractItemUseCooldownComponent cooldownData) {
        // Same version gate as the equippable component: older servers get the item back
        // unchanged.
        if (ServerVersion.isBefore(MinecraftVersions.v1_21_3)) {
            return this;
        }

        return editMeta((meta) -> {
            // A null config removes the cooldown; otherwise the group and seconds are merged onto
            // the existing component.
            if (cooldownData == null) {
                meta.setUseCooldown(null);
                return;
            }

            UseCooldownComponent useCooldownComponent = meta.getUseCooldown();
            if (cooldownData.getCooldownGroup() != null) {
                useCooldownComponent.setCooldownGroup(cooldownData.getCooldownGroup());
            }
            if (cooldownData.getCooldownSeconds() != null) {
                useCooldownComponent.setCooldownSeconds(cooldownData.getCooldownSeconds());
            }

            meta.setUseCooldown(useCooldownComponent);
        });
    }

    @Override
    public AbstractItemStack applyToolComponent(AbstractItemToolComponent toolData) {
        return editMeta((meta) -> {
            // A null config removes the tool component; otherwise damage per block and default
            // speed are merged and the configured rules are added.
            if (toolData == null) {
                meta.setTool(null);
                return;
            }

            ToolComponent toolComponent = meta.getTool();
            if (toolData.getDamagePerBlock() != null) {
                toolComponent.setDamagePerBlock(toolData.getDamagePerBlock());
            }
            if (toolData.getDefaultMiningSpeed() != null) {
                toolComponent.setDefaultMiningSpeed(toolData.getDefaultMiningSpeed());
            }
            // Rules are appended to those already on the component, so applying the same config
            // twice adds them twice.
            if (!toolData.getRules().isEmpty()) {
                for (AbstractItemToolComponent.AbstractToolRule rule : toolData.getRules()) {
                    // A rule without a material list is matched by its tag; a rule with materials
                    // uses the material overload and its tag is not used.
                    if (rule.getMaterials() == null) {
                        toolComponent.addRule(rule.getTag(), rule.getSpeed(), rule.getIsCorrectForBlock());
                        continue;
                    }
                    toolComponent.addRule(rule.getMaterials(), rule.getSpeed(), rule.getIsCorrectForBlock());
                }
            }
            meta.setTool(toolComponent);
        });
    }

    @Override
    public CompoundTag getCustomData() {
        // Reads the item's custom data as a compound tag through the version-specific handler.
        return MythicBukkit.inst().getVolatileCodeHandler().getItemHandler().getNBTData(this.itemStack);
    }

    @Override
    public ItemComponentBukkitItemStack customData(String key, Tag value) {
        // The handler may return a new stack, so it replaces the held one after every key.
        this.itemStack = MythicBukkit.inst().getVolatileCodeHandler().getItemHandler()
                .addNBTData(this.itemStack, key, value);
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack customData(CompoundTag tag) {
        // Each entry of the compound is written as its own key, and each write can swap the held
        // stack.
        tag.getValue().forEach(this::customData);
        return this;
    }

    @Override
    public ItemComponentBukkitItemStack itemModel(NamespacedKey itemModel) {
        return editMeta(meta -> meta.setItemModel(itemModel));
    }

    @Override
    public NamespacedKey getItemModel() {
        // Reads the model key from the meta without the factory fallback that editMeta uses.
        return getItemMeta().getItemModel();
    }

    @Override
    public ItemComponentBukkitItemStack copy() {
        // Builds a new wrapper around a cloned stack, independent of this one in the same way as
        // clone.
        return new ItemComponentBukkitItemStack(this.itemStack.clone());
    }


    @Override
    public AbstractItemStack applyBlockStateComponent(DropMetadata dropMetadata, AbstractItemBlockStateComponent component) {
        // The handler gets the stack and the state map and is not asked for a replacement stack,
        // unlike canPlaceOn or customData; the drop metadata is not used.
        MythicBukkit.inst().getVolatileCodeHandler().getItemHandler().setItemBlockStateComponent(itemStack, component.getStates());
        return this;
    }

    // Methods that are only implemented on Paper:
    @Override
    public AbstractItemStack applyAttackRangeComponent(DropMetadata dropMetadata, AbstractItemAttackRangeComponent abstractItemAttackRangeComponent) {
        // Like the other Paper-only appliers here, this one logs an error and returns the item
        // unchanged, so configs using it still load on other servers.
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
        // Only compass meta is changed; the location must be given either completely or not at
        // all.
        return editMeta((meta) -> {
            if (!(meta instanceof CompassMeta compassMeta)) {
                return;
            }

            String worldName = componentConfig.getWorld();
            Double x = componentConfig.getX();
            Double y = componentConfig.getY();
            Double z = componentConfig.getZ();
            // Any single position field is enough to require all four; for example world and x set
            // but y missing logs an error and stops.
            boolean hasAnyPositionPart = worldName != null || x != null || y != null || z != null;

            if (hasAnyPositionPart) {
                // An incomplete position returns early, so the tracked flag below is not applied
                // either.
                if (worldName == null || x == null || y == null || z == null) {
                    MythicLogger.error("LodestoneTracker component requires a complete location (x,y,z,world)");
                    return;
                }

                // The world is looked up by name among the worlds currently loaded; an unknown
                // name is logged and the edit stops before the tracked flag.
                World world = Bukkit.getWorld(worldName);
                if (world == null) {
                    MythicLogger.error("LodestoneTracker component has an invalid world: {0}", worldName);
                    return;
                }

                compassMeta.setLodestone(new Location(world, x, y, z));
            }

            // The tracked flag is applied on its own, so it can change even when no position is
            // configured.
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

    public ItemComponentBukkitItemStack fireResistant(boolean fireResistant) {
        // Sets fire resistance through editMeta, so an item without meta gets one from the item
        // factory first.
        return this.editMeta(meta -> meta.setFireResistant(fireResistant));
    }

    public ItemComponentBukkitItemStack rarity(AbstractItemStackRarity rarity) {
        // Maps each abstract rarity to the Bukkit rarity of the same name; a null rarity fails the
        // switch with a NullPointerException.
        return this.editMeta(meta -> meta.setRarity(switch (rarity) {
            case COMMON -> ItemRarity.COMMON;
            case UNCOMMON -> ItemRarity.UNCOMMON;
            case RARE -> ItemRarity.RARE;
            case EPIC -> ItemRarity.EPIC;
        }));
    }

    @Override
    public AbstractItemStack applyTooltipComponent(AbstractItemTooltipComponent abstractItemTooltipComponent) {
        // Unlike most component appliers this one takes no drop metadata; it only logs and returns
        // the item unchanged.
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
        MythicLogger.error("Glider Component is only available on Paper");
        return this;
    }

    @Override
    public AbstractItemStack applyRepairableComponent(DropMetadata dropMetadata, AbstractItemRepairableComponent abstractItemRepairableComponent) {
        // Like the other Paper-only appliers, this leaves the repair-related meta untouched;
        // repairCost above is the only way this class changes repair behavior.
        MythicLogger.error("Repairable Component is only available on Paper");
        return this;
    }
}
