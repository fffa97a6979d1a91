/*
 * Writes configured item settings onto a wrapped Bukkit ItemStack as Paper data components,
 * choosing a path by server version. Most apply methods follow the same steps: check the running
 * version, copy each non-null field of a config object into a Paper component builder, then store
 * the result on the shared itemStack field and return this so calls can chain. On older servers
 * several methods hand off to the Bukkit superclass and others leave the stack unchanged. Private
 * helpers turn configured strings into damage types, item types and banner patterns through Bukkit
 * and Paper registries, and bad entries are logged and skipped. Durability values are read and
 * written through ItemMeta when it is Damageable and through components otherwise.
 */
package io.lumine.mythic.paper.adapters.item;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.items.components.AbstractItemAttackRangeComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBannerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlocksAttacksComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBreakSoundComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBucketEntityDataComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemConsumableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemCustomModelDataComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemDamageTypeComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemDeathProtectionComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemEnchantableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemEquippableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemFoodComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemGliderComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemInstrumentComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemJukeboxPlayableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemKineticWeaponComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemLodestoneTrackerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemMinimumAttackChargeComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemNoteBlockSoundComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemOminousBottleAmplifierComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPaintingVariantComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPiercingWeaponComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPotDecorationsComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPotionComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemRepairableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemSwingAnimationComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTooltipComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseEffectsComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseRemainderComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemWeaponComponent;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.adapters.BukkitPotionEffect;
import io.lumine.mythic.bukkit.adapters.item.ItemComponentBukkitItemStack;
import io.lumine.mythic.bukkit.compatibility.CrucibleSupport;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersion;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.paper.adapters.item.components.consumable.PaperItemConsumableComponent;
import io.lumine.mythic.paper.adapters.item.components.consumable.PaperItemDeathProtectionComponent;
import io.papermc.paper.block.BlockPredicate;
import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.AttackRange;
import io.papermc.paper.datacomponent.item.BannerPatternLayers;
import io.papermc.paper.datacomponent.item.BlocksAttacks;
import io.papermc.paper.datacomponent.item.Consumable;
import io.papermc.paper.datacomponent.item.CustomModelData;
import io.papermc.paper.datacomponent.item.DeathProtection;
import io.papermc.paper.datacomponent.item.Enchantable;
import io.papermc.paper.datacomponent.item.FoodProperties;
import io.papermc.paper.datacomponent.item.ItemAdventurePredicate;
import io.papermc.paper.datacomponent.item.JukeboxPlayable;
import io.papermc.paper.datacomponent.item.KineticWeapon;
import io.papermc.paper.datacomponent.item.LodestoneTracker;
import io.papermc.paper.datacomponent.item.OminousBottleAmplifier;
import io.papermc.paper.datacomponent.item.PiercingWeapon;
import io.papermc.paper.datacomponent.item.PotDecorations;
import io.papermc.paper.datacomponent.item.PotionContents;
import io.papermc.paper.datacomponent.item.Repairable;
import io.papermc.paper.datacomponent.item.SwingAnimation;
import io.papermc.paper.datacomponent.item.TooltipDisplay;
import io.papermc.paper.datacomponent.item.UseEffects;
import io.papermc.paper.datacomponent.item.UseRemainder;
import io.papermc.paper.datacomponent.item.Weapon;
import io.papermc.paper.datacomponent.item.blocksattacks.DamageReduction;
import io.papermc.paper.datacomponent.item.blocksattacks.ItemDamageFunction;
import io.papermc.paper.datacomponent.item.consumable.ItemUseAnimation;
import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.registry.set.RegistrySet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.kyori.adventure.key.InvalidKeyException;
import net.kyori.adventure.key.Key;

import org.bukkit.Art;
import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.JukeboxSong;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.MusicInstrument;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.damage.DamageType;
import org.bukkit.inventory.ItemType;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Every method here mutates the inherited itemStack in place, so callers that need an independent
 * result should go through clone or copy first.
 */
public class ItemComponentPaperItemStack extends ItemComponentBukkitItemStack {

    public ItemComponentPaperItemStack(org.bukkit.inventory.ItemStack stack) {
        super(stack);
    }

    /**
     * Wraps a clone of the underlying stack, so later edits to the returned adapter do not reach
     * this one's itemStack.
     */
    @Override
    public BukkitItemStack clone() {
        return new ItemComponentPaperItemStack(itemStack.clone());
    }

    @Override
    public ItemComponentPaperItemStack editMeta(Consumer<ItemMeta> block) {
        // Bukkit hands out ItemMeta as a copy, which is why the edited meta must be written back
        // with setItemMeta on the last step.
        ItemMeta meta = itemStack.getItemMeta();
        // A stack without meta gets a fresh meta for its material from the item factory, so the
        // block can still run on a bare stack.
        if (meta == null) {
            meta = Bukkit.getItemFactory().getItemMeta(itemStack.getType());
        }
        // If the factory also returns null, as it does for materials that take no meta, the block
        // is not run and the stack is left as it was.
        if (meta == null) return this;
        block.accept(meta);
        itemStack.setItemMeta(meta);
        return this;
    }

    @Override
    public int getDurability() {
        // The result comes from the first source that applies: the Damageable meta's damage, then
        // the DAMAGE component, then 0. A stack with no meta at all returns 0 through orElse, even
        // if it carries a DAMAGE component.
        return Optional.ofNullable(this.getItemMeta()).map(meta -> {
            if (meta instanceof Damageable damageable) return damageable.getDamage();
            if (itemStack.hasData(DataComponentTypes.DAMAGE)) return itemStack.getData(DataComponentTypes.DAMAGE);
            return 0;
        }).orElse(0);
    }

    @Override
    public ItemComponentBukkitItemStack durability(int durability) {
        ItemMeta meta = itemStack.getItemMeta();
        // Damageable meta is preferred so that the value lands where getDurability reads it first;
        // the edited meta must be stored back or the change is lost.
        if (meta instanceof Damageable damageable) {
            damageable.setDamage(durability);
            itemStack.setItemMeta(meta);
            return this;
        }
        // When the meta is not Damageable, the DAMAGE component is set directly, and getDurability
        // can read it back only if the stack has some meta.
        itemStack.setData(DataComponentTypes.DAMAGE, durability);
        return this;
    }

    @Override
    public int getMaxDurability() {
        // hasMaxDamage is checked so that a Damageable meta with no explicit override falls
        // through to the component and then to the material default. For example, a stack whose
        // MAX_DAMAGE component is 50 but whose meta has no override returns 50.
        if (itemStack.hasItemMeta() && itemStack.getItemMeta() instanceof Damageable damageable && damageable.hasMaxDamage()) {
            return damageable.getMaxDamage();
        }
        if (itemStack.hasData(DataComponentTypes.MAX_DAMAGE)) {
            return itemStack.getData(DataComponentTypes.MAX_DAMAGE);
        }
        // Last fallback is the material's built-in maximum, which is 0 for items that cannot be
        // damaged.
        return itemStack.getType().getMaxDurability();
    }

    @Override
    public int getRepairCost() {
        // The REPAIR_COST component, when present, takes priority over whatever the superclass
        // reads.
        if (itemStack.hasData(DataComponentTypes.REPAIR_COST)) {
            return itemStack.getData(DataComponentTypes.REPAIR_COST);
        }
        return super.getRepairCost();
    }

    @Override
    public ItemComponentBukkitItemStack maxDurability(int durability) {
        ItemMeta meta = itemStack.getItemMeta();
        // The write order mirrors getMaxDurability: a Damageable meta gets the override, and the
        // component is used only when the meta is not Damageable.
        if (meta instanceof Damageable damageable) {
            damageable.setMaxDamage(durability);
            itemStack.setItemMeta(meta);
            return this;
        }
        itemStack.setData(DataComponentTypes.MAX_DAMAGE, durability);
        return this;
    }

    @Override
    public ItemComponentPaperItemStack repairCost(int repairCost) {
        // From 1.20.5 onward repair cost is stored only as a component; older servers take the
        // superclass path.
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
            itemStack.setData(DataComponentTypes.REPAIR_COST, repairCost);
            return this;
        }
        super.repairCost(repairCost);
        return this;
    }

    @Override
    public ItemComponentPaperItemStack enchantmentGlow(boolean glow) {
        // The glint override component forces the glint on or off regardless of enchantments;
        // before 1.20.5 the superclass handles it.
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
            itemStack.setData(DataComponentTypes.ENCHANTMENT_GLINT_OVERRIDE, glow);
            return this;
        }
        super.enchantmentGlow(glow);
        return this;
    }

    @Override
    public ItemComponentPaperItemStack canPlaceOn(Collection<Material> materials) {
        // Materials become block types and are gathered into a set, so duplicate materials
        // collapse to one entry.
        var blockTypes = materials.stream().map(Material::asBlockType).collect(Collectors.toSet());
        var registrySet = io.papermc.paper.registry.set.RegistrySet.keySetFromValues(RegistryKey.BLOCK, blockTypes);
        // One predicate covering every listed block is built, and setting it replaces any
        // CAN_PLACE_ON value the stack already had instead of merging with it.
        var predicate = ItemAdventurePredicate.itemAdventurePredicate()
                .addPredicate(BlockPredicate.predicate().blocks(registrySet).build()).build();
        itemStack.setData(DataComponentTypes.CAN_PLACE_ON, predicate);
        return this;
    }

    @Override
    public ItemComponentPaperItemStack canBreak(Collection<Material> materials) {
        // Same construction as canPlaceOn, stored under CAN_BREAK; an empty collection still
        // writes a predicate, with an empty block set.
        var blockTypes = materials.stream().map(Material::asBlockType).collect(Collectors.toSet());
        var registrySet = io.papermc.paper.registry.set.RegistrySet.keySetFromValues(RegistryKey.BLOCK, blockTypes);
        var predicate = ItemAdventurePredicate.itemAdventurePredicate()
                .addPredicate(BlockPredicate.predicate().blocks(registrySet).build()).build();
        itemStack.setData(DataComponentTypes.CAN_BREAK, predicate);
        return this;
    }

    @Override
    public AbstractItemStack applyBannerComponent(DropMetadata dropMetadata, AbstractItemBannerComponent bannerComponent) {
        // Servers before 1.21.3 use the superclass banner logic; everything below targets the
        // BANNER_PATTERNS and BASE_COLOR components.
        if (ServerVersion.isBefore(MinecraftVersions.v1_21_3)) {
            return super.applyBannerComponent(dropMetadata, bannerComponent);
        }

        // A null layer list is treated as empty, so only the base color (if any) is applied.
        Collection<String> configuredPatterns = Optional.ofNullable(bannerComponent.getBannerLayers()).orElse(List.of());
        String parseError = "A BannerLayers entry is configured incorrectly. Format is 'COLOR PATTERN'. Line=";
        BannerPatternLayers.Builder builder = BannerPatternLayers.bannerPatternLayers();
        // Tracks whether any layer reached the builder, so an empty build does not overwrite
        // patterns the stack already has.
        boolean hasPatterns = false;

        if (bannerComponent.getColor() != null) {
            try {
                // Any exception from resolving or converting the color, or from setting it on a
                // shield, is caught and logged, and the pattern lines below are still processed.
                DyeColor baseColor = bannerComponent.getColor().get(dropMetadata).toBukkitDyeColor();
                // Shields keep their base color in the BASE_COLOR component; other items get it as
                // a "base" pattern layer added before the configured lines, so it sits under them.
                if (itemStack.getType() == Material.SHIELD) {
                    itemStack.setData(DataComponentTypes.BASE_COLOR, baseColor);
                } else {
                    PatternType patternType = resolveBannerPatternType("base");
                    if (patternType == null) {
                        MythicLogger.error("Could not resolve minecraft:base banner pattern.");
                    } else {
                        builder.add(new Pattern(baseColor, patternType));
                        hasPatterns = true;
                    }
                }
            } catch (Exception ignored) {
                MythicLogger.error("A banner color is configured incorrectly, must use a color from the Bukkit DyeColor ENUM.");
            }
        }

        // Lines are added in configured order. A line that does not parse as a color and a
        // pattern, or names a pattern the registry lacks, is logged and skipped without stopping
        // the rest.
        for (String configuredPattern : configuredPatterns) {
            Optional<AbstractItemBannerComponent.BannerPatternEntry> parsedPattern = AbstractItemBannerComponent.parsePatternEntry(configuredPattern);
            if (parsedPattern.isEmpty()) {
                MythicLogger.error(parseError + configuredPattern);
                continue;
            }

            AbstractItemBannerComponent.BannerPatternEntry bannerPattern = parsedPattern.get();
            PatternType patternType = resolveBannerPatternType(bannerPattern.patternId());
            if (patternType == null) {
                MythicLogger.error("Unknown banner pattern '{0}' configured in line '{1}'.", bannerPattern.patternId(), configuredPattern);
                continue;
            }

            builder.add(new Pattern(bannerPattern.color(), patternType));
            hasPatterns = true;
        }

        // Example: a shield with only a color set gets BASE_COLOR, hasPatterns stays false, and
        // its existing BANNER_PATTERNS are left alone.
        if (hasPatterns) {
            itemStack.setData(DataComponentTypes.BANNER_PATTERNS, builder.build());
        }
        return this;
    }

    @Override
    public ItemComponentPaperItemStack applyFoodComponent(AbstractItemFoodComponent foodData) {
        // Starting from the current FOOD component means fields left unset in the config keep
        // their present values. For example, a config with only Nutrition 4 changes nutrition and
        // keeps the item's existing saturation and can-always-eat flag.
        FoodProperties.Builder foodBuilder;
        if (itemStack.hasData(DataComponentTypes.FOOD)) {
            foodBuilder = itemStack.getData(DataComponentTypes.FOOD).toBuilder();
        } else {
            foodBuilder = FoodProperties.food();
        }

        if (foodData.getCanAlwaysEat() != null) {
            foodBuilder.canAlwaysEat(foodData.getCanAlwaysEat());
        }

        if (foodData.getNutrition() != null) {
            foodBuilder.nutrition(foodData.getNutrition());
        }

        if (foodData.getSaturation() != null) {
            foodBuilder.saturation(foodData.getSaturation());
        }

        // No version check is made here; the rebuilt component is stored every time, even when no
        // config field was set.
        itemStack.setData(DataComponentTypes.FOOD, foodBuilder.build());
        return this;
    }

    @Override
    public ItemComponentPaperItemStack applyConsumableComponent(AbstractItemConsumableComponent component) {
        // The caller must pass the Paper implementation; any other component type fails this cast
        // with a ClassCastException.
        PaperItemConsumableComponent consumableData = (PaperItemConsumableComponent) component;
        Consumable.Builder consumableBuilder;

        // As with food, an existing CONSUMABLE component is the starting point, so unset fields
        // keep their current values.
        if (itemStack.hasData(DataComponentTypes.CONSUMABLE)) {
            consumableBuilder = itemStack.getData(DataComponentTypes.CONSUMABLE).toBuilder();
        } else {
            consumableBuilder = Consumable.consumable();
        }

        if (consumableData.getConsumeSeconds() != null) {
            consumableBuilder.consumeSeconds(consumableData.getConsumeSeconds());
        }

        if (consumableData.getHasConsumeParticles() != null) {
            consumableBuilder.hasConsumeParticles(consumableData.getHasConsumeParticles());
        }

        if (consumableData.getAnimation() != null) {
            try {
                // valueOf needs the exact enum constant name; on failure the stack trace is
                // printed and the builder keeps its previous animation.
                var animation = ItemUseAnimation.valueOf(consumableData.getAnimation());
                consumableBuilder.animation(animation);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (consumableData.getSound() != null) {
            // The sound string is parsed with Key.key, so a name without a namespace is taken as a
            // minecraft key.
            consumableBuilder.sound(Key.key(consumableData.getSound()));
        }

        if (consumableData.getConsumeEffects() != null) {
            // Configured effects are added on top of any effects carried over from the existing
            // component through toBuilder.
            consumableBuilder.addEffects(consumableData.getConsumeEffects());
        }

        itemStack.setData(DataComponentTypes.CONSUMABLE, consumableBuilder.build());

        return this;
    }

    @Override
    public ItemComponentPaperItemStack applyPotionComponent(DropMetadata dropMetadata, AbstractItemPotionComponent potionData) {
        // Unlike food and consumable, a fresh builder is used, so the stored POTION_CONTENTS
        // replaces the old one entirely rather than merging with it.
        var potionComponent = PotionContents.potionContents();

        if (potionData.getBasePotionType() != null) {
            potionComponent.potion(potionData.getBasePotionType());
        }

        if (potionData.getCustomName() != null) {
            potionComponent.customName(potionData.getCustomName().get(dropMetadata));
        }

        if (potionData.getPotionColor() != null) {
            // The configured color is resolved against the drop metadata before being converted to
            // a Bukkit color.
            potionComponent.customColor(potionData.getPotionColor().get(dropMetadata).toBukkitColor());
        }

        // Each configured effect is added as a custom effect on top of the base potion type, if
        // one was set.
        for (BukkitPotionEffect effect : potionData.getEffects()) {
            potionComponent.addCustomEffect(effect.getEffect());
        }

        // The builder itself is passed; Paper's setData overload builds it before storing.
        itemStack.setData(DataComponentTypes.POTION_CONTENTS, potionComponent);

        // Duration scale is a separate component that only exists from 1.21.5; on older servers it
        // is reported and skipped while the potion contents are still written.
        if (potionData.getDurationScale() != null) {
            if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_5)) {
                itemStack.setData(DataComponentTypes.POTION_DURATION_SCALE, potionData.getDurationScale());
            } else {
                MythicLogger.error("Potion.DurationScale requires 1.21.5 or newer");
            }
        }

        return this;
    }

    @Override
    public ItemComponentPaperItemStack copy() {
        return new ItemComponentPaperItemStack(itemStack.clone());
    }

    @Override
    public AbstractItemStack applyTooltipComponent(AbstractItemTooltipComponent abstractItemTooltipComponent) {
        // Before 1.21.3 there is no tooltip style component, so the call does nothing and returns
        // the stack unchanged.
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_3)) {
            String tooltipStyle = abstractItemTooltipComponent.getTooltipStyle();
            if (tooltipStyle == null) {
                return this;
            }

            Key tooltipKey;

            // Resolution examples: "pack:fancy" is used as given; "fancy" becomes the
            // compatibility hook's pack namespace plus "fancy" when that hook reports it as a
            // generated tooltip, and otherwise minecraft:fancy.
            if (!tooltipStyle.contains(":")) {
                // Namespaceless Tooltip Style, defer to Crucible
                Optional<CrucibleSupport> crucible = MythicBukkit.inst().getCompatibility().getCrucible();
                if (crucible.isPresent() && crucible.get().isGeneratedTooltip(tooltipStyle)) {
                    tooltipKey = Key.key(crucible.get().getPackNamespace(), tooltipStyle);
                } else {
                    tooltipKey = Key.key("minecraft", tooltipStyle);
                }
            } else {
                tooltipKey = Key.key(tooltipStyle);
            }

            itemStack.setData(DataComponentTypes.TOOLTIP_STYLE, tooltipKey);
        }

        return this;
    }

    @Override
    public AbstractItemStack applyBlocksAttacksComponent(DropMetadata dropMetadata, AbstractItemBlocksAttacksComponent componentConfig) {
        // The component is built from scratch and only on 1.21.8 or newer; on older servers the
        // stack is returned untouched.
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_8)) {
            var componentBuilder = BlocksAttacks.blocksAttacks();
            if (componentConfig.getBlockDelaySeconds() != null) {
                componentBuilder.blockDelaySeconds(componentConfig.getBlockDelaySeconds());
            }
            if (componentConfig.getDisableCooldownScale() != null) {
                componentBuilder.disableCooldownScale(componentConfig.getDisableCooldownScale());
            }
            // Each configured reduction gets its own damage type set. A reduction whose set cannot
            // be resolved is logged and dropped, and the remaining reductions are still added.
            if (componentConfig.getDamageReductions() != null && !componentConfig.getDamageReductions().isEmpty()) {
                for (AbstractItemBlocksAttacksComponent.DamageReduction reduction : componentConfig.getDamageReductions()) {
                    var reductionBuilder = DamageReduction.damageReduction();
                    AbstractItemBlocksAttacksComponent.DamageTypeSelector selector = reduction.getType();
                    io.papermc.paper.registry.set.RegistryKeySet<org.bukkit.damage.DamageType> typeSet = null;
                    // A null selector or one marked "all" covers every registered damage type.
                    // Otherwise a single entry or a list of entries is resolved, and each may be a
                    // plain type or a "#"-prefixed tag.
                    if (selector != null && !selector.isAll()) {
                        if (selector.getSingle() != null) {
                            Collection<org.bukkit.damage.DamageType> damageTypes = resolveDamageTypes(selector.getSingle());
                            if (!damageTypes.isEmpty()) {
                                typeSet = RegistrySet.keySetFromValues(RegistryKey.DAMAGE_TYPE, damageTypes);
                            }
                        } else if (selector.getMany() != null && !selector.getMany().isEmpty()) {
                            // List entries are resolved one by one and flattened; for example
                            // ["#is_fire", "unknown"] yields the tag's members, because the
                            // unknown entry contributes an empty list.
                            List<org.bukkit.damage.DamageType> damageTypes = selector.getMany().stream()
                                    .flatMap(entry -> resolveDamageTypes(entry).stream())
                                    .toList();
                            // If every entry resolved to nothing, typeSet stays null and the check
                            // below drops this reduction.
                            if (!damageTypes.isEmpty()) {
                                typeSet = RegistrySet.keySetFromValues(RegistryKey.DAMAGE_TYPE, damageTypes);
                            }
                        }
                    } else {
                        typeSet = RegistrySet.keySetFromValues(RegistryKey.DAMAGE_TYPE, org.bukkit.Registry.DAMAGE_TYPE);
                    }
                    if (typeSet == null) {
                        MythicLogger.error("BlocksAttacks component has an invalid DamageReduction.Type: {0}", selector);
                        continue;
                    }
                    reductionBuilder.type(typeSet);
                    // Base, factor and horizontal blocking angle are passed through unchanged,
                    // with no null checks of their own.
                    reductionBuilder.base(reduction.getBase());
                    reductionBuilder.factor(reduction.getFactor());
                    reductionBuilder.horizontalBlockingAngle(reduction.getHorizontalBlockingAngle());
                    componentBuilder.addDamageReduction(reductionBuilder.build());
                }
            }
            if (componentConfig.getItemDamage() != null) {
                AbstractItemBlocksAttacksComponent.ItemDamage itemDamageConfig = componentConfig.getItemDamage();
                // Item damage fields left null keep whatever defaults the Paper builder starts
                // with.
                var itemDamageBuilder = ItemDamageFunction.itemDamageFunction();
                if (itemDamageConfig.getThreshold() != null) {
                    itemDamageBuilder.threshold(itemDamageConfig.getThreshold());
                }
                if (itemDamageConfig.getBase() != null) {
                    itemDamageBuilder.base(itemDamageConfig.getBase());
                }
                if (itemDamageConfig.getFactor() != null) {
                    itemDamageBuilder.factor(itemDamageConfig.getFactor());
                }
                componentBuilder.itemDamage(itemDamageBuilder.build());
            }
            if (componentConfig.getHitBlockSound() != null) {
                try {
                    // The configured value is turned into text and parsed as a key; a malformed
                    // key is logged and the rest of the component is still built.
                    componentBuilder.blockSound(Key.key(componentConfig.getHitBlockSound().toString()));
                } catch (IllegalArgumentException e) {
                    MythicLogger.error("BlocksAttacks component has an invalid HitBlockSound: {0}", componentConfig.getHitBlockSound());
                }
            }
            if (componentConfig.getDisabledSound() != null) {
                try {
                    componentBuilder.disableSound(Key.key(componentConfig.getDisabledSound().toString()));
                } catch (IllegalArgumentException e) {
                    MythicLogger.error("BlocksAttacks component has an invalid DisabledSound: {0}", componentConfig.getDisabledSound());
                }
            }
            if (componentConfig.getBypassedBy() != null) {
                try {
                    // Creating the tag key validates the configured string first, so a malformed
                    // tag is caught by the same handler as an unknown one.
                    var tagKey = io.papermc.paper.registry.tag.TagKey.create(
                            RegistryKey.DAMAGE_TYPE,
                            Key.key(componentConfig.getBypassedBy())
                    );
                    // From 26.1 `bypassedBy` takes a RegistryKeySet; pass the resolved tag reflectively.
                    if (ServerVersion.isAfterOrEq(MinecraftVersions.v26_1)) {
                        // From 26.1 the builder wants the resolved tag as a RegistryKeySet, so the
                        // tag is looked up in the damage type registry and the method is called
                        // reflectively. An unknown tag raises NoSuchElementException, and a
                        // missing method raises a ReflectiveOperationException; both are caught
                        // below.
                        var registry = RegistryAccess.registryAccess().getRegistry(RegistryKey.DAMAGE_TYPE);
                        io.papermc.paper.registry.tag.Tag<org.bukkit.damage.DamageType> tag = registry.getTag(tagKey);
                        BlocksAttacks.Builder.class.getMethod("bypassedBy", io.papermc.paper.registry.set.RegistryKeySet.class)
                                .invoke(componentBuilder, tag);
                    } else {
                        // Servers older than 26.1 accept the tag key directly, and the tag is not
                        // looked up here.
                        componentBuilder.bypassedBy(tagKey);
                    }
                } catch (IllegalArgumentException | InvalidKeyException | NoSuchElementException |
                         ReflectiveOperationException e) {
                    MythicLogger.error("BlocksAttacks component has an invalid BypassedBy tag: {0}", componentConfig.getBypassedBy());
                }
            }
            // The component is stored whenever the version check passes, even if no field was
            // configured, and any existing BLOCKS_ATTACKS is replaced.
            itemStack.setData(DataComponentTypes.BLOCKS_ATTACKS, componentBuilder.build());
        }
        return this;
    }

    /**
     * Resolves one configured damage type entry into the types it names, returning an empty list
     * for a malformed key, an unknown tag or an unknown type so that callers can test isEmpty. For
     * example, "#Is_Fire" becomes the tag minecraft:is_fire and returns its members, while "ARROW"
     * becomes minecraft:arrow and returns that single type.
     */
    private Collection<org.bukkit.damage.DamageType> resolveDamageTypes(String entry) {
        // Lowercasing comes first, so the "#" check and the namespace check both run on the
        // normalized text.
        String typeKey = entry.toLowerCase(java.util.Locale.ROOT);
        boolean isTag = typeKey.startsWith("#");
        if (isTag) {
            typeKey = typeKey.substring(1);
        }
        // A bare name gets the minecraft namespace, so "foo" and "minecraft:foo" resolve the same
        // way.
        if (!typeKey.contains(":")) {
            typeKey = "minecraft:" + typeKey;
        }

        org.bukkit.NamespacedKey key = org.bukkit.NamespacedKey.fromString(typeKey);
        if (key == null) {
            return List.of();
        }

        if (isTag) {
            // Resolve tags through RegistryAccess.
            var registry = RegistryAccess.registryAccess().getRegistry(RegistryKey.DAMAGE_TYPE);
            var tagKey = io.papermc.paper.registry.tag.TagKey.create(RegistryKey.DAMAGE_TYPE, key);
            // hasTag is checked before getTag, so an unknown tag gives an empty list instead of an
            // exception.
            return registry.hasTag(tagKey) ? registry.getTag(tagKey).resolve(registry) : List.of();
        }

        org.bukkit.damage.DamageType damageType = org.bukkit.Registry.DAMAGE_TYPE.get(key);
        return damageType == null ? List.of() : List.of(damageType);
    }

    @Override
    public AbstractItemStack applyGliderComponent(DropMetadata dropMetadata, AbstractItemGliderComponent abstractItemGliderComponent) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_3)) {
            // The glider component is a marker with no value, so the config contents are not read.
            itemStack.setData(DataComponentTypes.GLIDER);
        }
        return this;
    }

    @Override
    public AbstractItemStack applyRepairableComponent(DropMetadata dropMetadata, AbstractItemRepairableComponent abstractItemRepairableComponent) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_5)) {
            // A null or empty item list leaves any existing REPAIRABLE component in place.
            if (abstractItemRepairableComponent.getItemTypes() == null || abstractItemRepairableComponent.getItemTypes().isEmpty()) {
                return this;
            }
            List<String> entries = abstractItemRepairableComponent.getItemTypes();

            var registry = RegistryAccess.registryAccess().getRegistry(RegistryKey.ITEM);
            ArrayList<ItemType> resolvedItems = new ArrayList<>();
            for (String entry : entries) {
                // Tag entries are checked with hasTag, so an unknown tag is skipped quietly. Plain
                // item entries that fail to parse or resolve are skipped quietly too.
                if (entry.startsWith("#")) {
                    // The "#" check runs before lowercasing, then the tag name is lowercased and
                    // given the minecraft namespace if it has none. For example, "#Planks" becomes
                    // minecraft:planks and adds every item in that tag.
                    String tagKey = entry.substring(1).toLowerCase(java.util.Locale.ROOT);
                    if (!tagKey.contains(":")) {
                        tagKey = "minecraft:" + tagKey;
                    }
                    var tag = io.papermc.paper.registry.tag.TagKey.create(
                            RegistryKey.ITEM,
                            Key.key(tagKey)
                    );
                    if (!registry.hasTag(tag)) continue;
                    io.papermc.paper.registry.tag.Tag<ItemType> tagSet = registry.getTag(tag);
                    tagSet.resolve(registry).forEach(resolvedItems::add);
                    continue;
                }

                // Plain entries are normalized the same way, so "IRON_INGOT" becomes
                // minecraft:iron_ingot.
                String itemKey = entry.toLowerCase(java.util.Locale.ROOT);
                if (!itemKey.contains(":")) {
                    itemKey = "minecraft:" + itemKey;
                }

                org.bukkit.NamespacedKey key = org.bukkit.NamespacedKey.fromString(itemKey);
                if (key == null) {
                    continue;
                }

                ItemType item = org.bukkit.Registry.ITEM.get(key);
                if (item == null) {
                    continue;
                }

                resolvedItems.add(item);
            }

            // If nothing resolved, the error is logged and the existing component is kept rather
            // than replaced with an empty set.
            if (resolvedItems.isEmpty()) {
                MythicLogger.error("Repairable component has no valid item types configured");
                return this;
            }

            // Tag members and single items end up in one key set, which becomes the full list of
            // materials that can repair this item.
            var typeSet = RegistrySet.keySetFromValues(RegistryKey.ITEM, resolvedItems);
            itemStack.setData(DataComponentTypes.REPAIRABLE, Repairable.repairable(typeSet));
        }
        return this;
    }

    @Override
    public AbstractItemStack applyPotDecorationsComponent(DropMetadata dropMetadata, AbstractItemPotDecorationsComponent componentConfig) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_5)) {
            // Sides are checked in the order back, left, right, front. The first configured side
            // that fails to resolve ends the method, so nothing is written even if earlier sides
            // were valid.
            var decorationsBuilder = PotDecorations.potDecorations();
            boolean appliedAny = false;

            if (componentConfig.getBack() != null) {
                // resolveItemType logs the reason for a failure, so the early return adds no
                // message of its own.
                ItemType back = resolveItemType(componentConfig.getBack(), "PotDecorations.Back");
                if (back == null) {
                    return this;
                }
                decorationsBuilder.back(back);
                appliedAny = true;
            }
            if (componentConfig.getLeft() != null) {
                ItemType left = resolveItemType(componentConfig.getLeft(), "PotDecorations.Left");
                if (left == null) {
                    return this;
                }
                decorationsBuilder.left(left);
                appliedAny = true;
            }
            if (componentConfig.getRight() != null) {
                ItemType right = resolveItemType(componentConfig.getRight(), "PotDecorations.Right");
                if (right == null) {
                    return this;
                }
                decorationsBuilder.right(right);
                appliedAny = true;
            }
            if (componentConfig.getFront() != null) {
                ItemType front = resolveItemType(componentConfig.getFront(), "PotDecorations.Front");
                if (front == null) {
                    return this;
                }
                decorationsBuilder.front(front);
                appliedAny = true;
            }

            // Sides left unconfigured are not set, and the component is written only when at least
            // one side was configured and every configured side resolved.
            if (appliedAny) {
                itemStack.setData(DataComponentTypes.POT_DECORATIONS, decorationsBuilder.build());
            }
        }
        return this;
    }

    @Override
    public AbstractItemStack applyOminousBottleAmplifierComponent(DropMetadata dropMetadata, AbstractItemOminousBottleAmplifierComponent componentConfig) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_5)) {
            // With no amplifier configured the stack is left unchanged, and any existing amplifier
            // is kept.
            if (componentConfig.getAmplifier() == null) {
                return this;
            }
            itemStack.setData(DataComponentTypes.OMINOUS_BOTTLE_AMPLIFIER, OminousBottleAmplifier.amplifier(componentConfig.getAmplifier()));
        }
        return this;
    }

    @Override
    public AbstractItemStack applyBucketEntityDataComponent(DropMetadata dropMetadata, AbstractItemBucketEntityDataComponent componentConfig) {
        return this;
    }

    @Override
    public AbstractItemStack applyPiercingWeaponComponent(DropMetadata dropMetadata, AbstractItemPiercingWeaponComponent componentConfig) {
        // Built from scratch on 1.21.5 or newer; unset flags keep the builder's defaults.
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_5)) {
            var componentBuilder = PiercingWeapon.piercingWeapon();
            if (componentConfig.getDealsKnockback() != null) {
                componentBuilder.dealsKnockback(componentConfig.getDealsKnockback());
            }
            if (componentConfig.getDismounts() != null) {
                componentBuilder.dismounts(componentConfig.getDismounts());
            }
            if (componentConfig.getSound() != null) {
                try {
                    // Sound keys are parsed one at a time, so an invalid Sound is logged while
                    // HitSound can still apply.
                    componentBuilder.sound(Key.key(componentConfig.getSound()));
                } catch (IllegalArgumentException e) {
                    MythicLogger.error("PiercingWeapon component has an invalid Sound: {0}", componentConfig.getSound());
                }
            }
            if (componentConfig.getHitSound() != null) {
                try {
                    componentBuilder.hitSound(Key.key(componentConfig.getHitSound()));
                } catch (IllegalArgumentException e) {
                    MythicLogger.error("PiercingWeapon component has an invalid HitSound: {0}", componentConfig.getHitSound());
                }
            }
            // Stored whenever the version check passes, replacing any existing PIERCING_WEAPON
            // component.
            itemStack.setData(DataComponentTypes.PIERCING_WEAPON, componentBuilder.build());
        }
        return this;
    }

    @Override
    public AbstractItemStack applyDeathProtectionComponent(DropMetadata dropMetadata, AbstractItemDeathProtectionComponent component) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_3)) {
            // Like the consumable path, this requires the Paper implementation of the component
            // and fails the cast otherwise.
            var consumableData = (PaperItemDeathProtectionComponent) component;
            var consumableBuilder = DeathProtection.deathProtection();

            // Only death effects are configurable here; without them an empty death protection
            // component is still stored.
            if (consumableData.getConsumeEffects() != null) {
                consumableBuilder.addEffects(consumableData.getConsumeEffects());
            }

            // The builder is passed unbuilt, so the builder overload of setData performs the
            // build.
            itemStack.setData(DataComponentTypes.DEATH_PROTECTION, consumableBuilder);
        }
        return this;
    }

    @Override
    public AbstractItemStack applyCustomModelDataComponent(DropMetadata dropMetadata, AbstractItemCustomModelDataComponent componentConfig) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_4)) {
            // The getters are called without null checks, so each must return a list, possibly
            // empty; empty lists are simply skipped.
            var componentBuilder = CustomModelData.customModelData();
            if (!componentConfig.getFloats().isEmpty()) {
                componentBuilder.addFloats(componentConfig.getFloats());
            }
            if (!componentConfig.getFlags().isEmpty()) {
                componentBuilder.addFlags(componentConfig.getFlags());
            }
            if (!componentConfig.getStrings().isEmpty()) {
                componentBuilder.addStrings(componentConfig.getStrings());
            }
            if (!componentConfig.getColors().isEmpty()) {
                componentBuilder.addColors(componentConfig.getColors());
            }
            // On 1.21.4 or newer the full custom model data component replaces the old value;
            // older servers fall back to the superclass below.
            itemStack.setData(DataComponentTypes.CUSTOM_MODEL_DATA, componentBuilder.build());
            return this;
        }
        return super.applyCustomModelDataComponent(dropMetadata, componentConfig);
    }

    @Override
    public AbstractItemStack applyAttackRangeComponent(DropMetadata dropMetadata, AbstractItemAttackRangeComponent componentConfig) {
        // Attack range exists from 1.21.11; each reach and margin value is copied only when set.
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_11)) {
            var componentBuilder = AttackRange.attackRange();
            if (componentConfig.getMinReach() != null) {
                componentBuilder.minReach(componentConfig.getMinReach());
            }
            if (componentConfig.getMaxReach() != null) {
                componentBuilder.maxReach(componentConfig.getMaxReach());
            }
            if (componentConfig.getMinCreativeReach() != null) {
                componentBuilder.minCreativeReach(componentConfig.getMinCreativeReach());
            }
            if (componentConfig.getMaxCreativeReach() != null) {
                componentBuilder.maxCreativeReach(componentConfig.getMaxCreativeReach());
            }
            if (componentConfig.getHitboxMargin() != null) {
                componentBuilder.hitboxMargin(componentConfig.getHitboxMargin());
            }
            if (componentConfig.getMobFactor() != null) {
                componentBuilder.mobFactor(componentConfig.getMobFactor());
            }
            itemStack.setData(DataComponentTypes.ATTACK_RANGE, componentBuilder.build());
        }
        return this;
    }

    @Override
    public AbstractItemStack applyEnchantableComponent(DropMetadata dropMetadata, AbstractItemEnchantableComponent componentConfig) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
            // A missing value leaves the stack as is; otherwise the enchantable value is wrapped
            // directly into the component.
            if (componentConfig.getValue() == null) {
                return this;
            }
            itemStack.setData(DataComponentTypes.ENCHANTABLE, Enchantable.enchantable(componentConfig.getValue()));
        }
        return this;
    }

    @Override
    public AbstractItemStack applyWeaponComponent(DropMetadata dropMetadata, AbstractItemWeaponComponent componentConfig) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
            // Unset per-attack item damage and blocking-disable time keep the builder's defaults,
            // and the component is stored either way.
            var componentBuilder = Weapon.weapon();
            if (componentConfig.getItemDamagePerAttack() != null) {
                componentBuilder.itemDamagePerAttack(componentConfig.getItemDamagePerAttack());
            }
            if (componentConfig.getDisableBlockingForSeconds() != null) {
                componentBuilder.disableBlockingForSeconds(componentConfig.getDisableBlockingForSeconds());
            }
            itemStack.setData(DataComponentTypes.WEAPON, componentBuilder.build());
        }
        return this;
    }

    @Override
    public AbstractItemStack applyKineticWeaponComponent(DropMetadata dropMetadata, AbstractItemKineticWeaponComponent componentConfig) {
        // Kinetic weapon exists from 1.21.11; numeric fields, sounds and the three condition
        // groups are applied independently.
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_11)) {
            var componentBuilder = KineticWeapon.kineticWeapon();
            if (componentConfig.getContactCooldownTicks() != null) {
                componentBuilder.contactCooldownTicks(componentConfig.getContactCooldownTicks());
            }
            if (componentConfig.getDelayTicks() != null) {
                componentBuilder.delayTicks(componentConfig.getDelayTicks());
            }
            if (componentConfig.getForwardMovement() != null) {
                componentBuilder.forwardMovement(componentConfig.getForwardMovement());
            }
            if (componentConfig.getDamageMultiplier() != null) {
                componentBuilder.damageMultiplier(componentConfig.getDamageMultiplier());
            }
            if (componentConfig.getSound() != null) {
                try {
                    // Each sound is parsed separately, so one bad key is logged without blocking
                    // the other.
                    componentBuilder.sound(Key.key(componentConfig.getSound()));
                } catch (IllegalArgumentException e) {
                    MythicLogger.error("KineticWeapon component has an invalid Sound: {0}", componentConfig.getSound());
                }
            }
            if (componentConfig.getHitSound() != null) {
                try {
                    componentBuilder.hitSound(Key.key(componentConfig.getHitSound()));
                } catch (IllegalArgumentException e) {
                    MythicLogger.error("KineticWeapon component has an invalid HitSound: {0}", componentConfig.getHitSound());
                }
            }
            // Each condition group is converted by buildKineticWeaponCondition only when it is
            // present in the config.
            if (componentConfig.getDamageConditions() != null) {
                componentBuilder.damageConditions(buildKineticWeaponCondition(componentConfig.getDamageConditions()));
            }
            if (componentConfig.getKnockbackConditions() != null) {
                componentBuilder.knockbackConditions(buildKineticWeaponCondition(componentConfig.getKnockbackConditions()));
            }
            if (componentConfig.getDismountConditions() != null) {
                componentBuilder.dismountConditions(buildKineticWeaponCondition(componentConfig.getDismountConditions()));
            }
            itemStack.setData(DataComponentTypes.KINETIC_WEAPON, componentBuilder.build());
        }
        return this;
    }

    /**
     * Converts a condition config into Paper's condition, with null fields becoming zero. For
     * example, a config with only MinSpeed 2.5 yields condition(0, 2.5F, 0F).
     */
    private KineticWeapon.Condition buildKineticWeaponCondition(AbstractItemKineticWeaponComponent.ConditionConfig condition) {
        int maxDurationTicks = condition.getMaxDurationTicks() == null ? 0 : condition.getMaxDurationTicks();
        float minSpeed = condition.getMinSpeed() == null ? 0F : condition.getMinSpeed();
        float minRelativeSpeed = condition.getMinRelativeSpeed() == null ? 0F : condition.getMinRelativeSpeed();
        return KineticWeapon.condition(maxDurationTicks, minSpeed, minRelativeSpeed);
    }

    @Override
    public AbstractItemStack applyUseEffectsComponent(DropMetadata dropMetadata, AbstractItemUseEffectsComponent componentConfig) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_11)) {
            // From 1.21.11 the use effects component is rebuilt from scratch, so fields not
            // configured fall back to builder defaults rather than the stack's old values.
            var componentBuilder = UseEffects.useEffects();
            if (componentConfig.getCanSprint() != null) {
                componentBuilder.canSprint(componentConfig.getCanSprint());
            }
            if (componentConfig.getInteractVibrations() != null) {
                componentBuilder.interactVibrations(componentConfig.getInteractVibrations());
            }
            if (componentConfig.getSpeedMultiplier() != null) {
                componentBuilder.speedMultiplier(componentConfig.getSpeedMultiplier());
            }
            itemStack.setData(DataComponentTypes.USE_EFFECTS, componentBuilder.build());
        }
        return this;
    }

    @Override
    public AbstractItemStack applySwingAnimationComponent(DropMetadata dropMetadata, AbstractItemSwingAnimationComponent componentConfig) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_11)) {
            var componentBuilder = SwingAnimation.swingAnimation();
            if (componentConfig.getType() != null) {
                try {
                    // The configured type is uppercased before the enum lookup, so "whack" matches
                    // WHACK if such a constant exists; an unknown name is logged and the builder's
                    // default type stays.
                    componentBuilder.type(SwingAnimation.Animation.valueOf(componentConfig.getType().toUpperCase(java.util.Locale.ROOT)));
                } catch (IllegalArgumentException e) {
                    MythicLogger.error("{0} component has an invalid Type: {1}", componentConfig.getKind().getSection(), componentConfig.getType());
                }
            }
            if (componentConfig.getDuration() != null) {
                componentBuilder.duration(componentConfig.getDuration());
            }

            // One built component is shared by every target below, so attack and interact get
            // identical settings for the SWING kind.
            var component = componentBuilder.build();
            // From 26.3 there are separate attack and interact animation components, looked up by
            // id at runtime. SWING writes both, and ATTACK or INTERACT writes only its own.
            if (ServerVersion.isAfterOrEq(SPLIT_SWING_ANIMATION_VERSION)) {
                switch (componentConfig.getKind()) {
                    case SWING -> {
                        itemStack.setData(swingAnimationType("attack_animation"), component);
                        itemStack.setData(swingAnimationType("interact_animation"), component);
                    }
                    case ATTACK -> itemStack.setData(swingAnimationType("attack_animation"), component);
                    case INTERACT -> itemStack.setData(swingAnimationType("interact_animation"), component);
                }
            } else if (componentConfig.getKind() == AbstractItemSwingAnimationComponent.Kind.SWING) {
                itemStack.setData(DataComponentTypes.SWING_ANIMATION, component);
            }
        }
        return this;
    }

    /**
     * Parsed once when the class loads and compared against the running server version in
     * applySwingAnimationComponent.
     */
    private static final MinecraftVersion SPLIT_SWING_ANIMATION_VERSION = MinecraftVersion.parse("26.3");

    @SuppressWarnings("unchecked")
    private static DataComponentType.Valued<SwingAnimation> swingAnimationType(String key) {
        return (DataComponentType.Valued<SwingAnimation>) RegistryAccess.registryAccess()
                .getRegistry(RegistryKey.DATA_COMPONENT_TYPE)
                .getOrThrow(NamespacedKey.minecraft(key));
    }

    @Override
    public AbstractItemStack applyMinimumAttackChargeComponent(DropMetadata dropMetadata, AbstractItemMinimumAttackChargeComponent componentConfig) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_11)) {
            if (componentConfig.getValue() == null) {
                return this;
            }
            var value = componentConfig.getValue();
            // Out-of-range values are logged and clamped rather than rejected: 1.4 becomes 1 and
            // -0.2 becomes 0, while 0.5 passes through unchanged.
            if (value < 0 || value > 1) {
                MythicLogger.error("MinimumAttackCharge must be between 0 and 1, clamping: {0}", value);
                value = Math.max(0, Math.min(1, value));
            }
            itemStack.setData(DataComponentTypes.MINIMUM_ATTACK_CHARGE, value);
        }
        return this;
    }

    @Override
    public AbstractItemStack applyUseRemainderComponent(DropMetadata dropMetadata, AbstractItemUseRemainderComponent componentConfig) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
            // The remainder item is resolved from the config using the drop metadata; a null
            // result leaves the stack without a USE_REMAINDER change.
            var remainderItem = componentConfig.resolveRemainderItem(dropMetadata);
            if (remainderItem == null) {
                return this;
            }
            // A clone is handed to the component, so the resolved item object is not the one held
            // by the stored component.
            var useRemainder = UseRemainder.useRemainder(remainderItem.clone());
            itemStack.setData(DataComponentTypes.USE_REMAINDER, useRemainder);
        }
        return this;
    }

    @Override
    public AbstractItemStack applyJukeboxPlayableComponent(DropMetadata dropMetadata, AbstractItemJukeboxPlayableComponent componentConfig) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_8)) {
            if (componentConfig.getSongKey() == null) {
                return this;
            }
            // The song must exist in the jukebox song registry; an unknown key is logged and
            // nothing is written.
            JukeboxSong song = org.bukkit.Registry.JUKEBOX_SONG.get(componentConfig.getSongKey());
            if (song == null) {
                MythicLogger.error("JukeboxPlayable Component has an invalid song key: {0}", componentConfig.getSongKey());
                return this;
            }
            var componentBuilder = JukeboxPlayable.jukeboxPlayable(song);
            itemStack.setData(DataComponentTypes.JUKEBOX_PLAYABLE, componentBuilder.build());
        }
        return this;
    }

    @Override
    public AbstractItemStack applyInstrumentComponent(DropMetadata dropMetadata, AbstractItemInstrumentComponent componentConfig) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
            Key key = componentConfig.getInstrumentKey();
            if (key == null) {
                return this;
            }
            // The Adventure key is converted through its string form into a Bukkit key for the
            // instrument registry lookup; either a failed conversion or an unknown instrument is
            // logged as an invalid key.
            org.bukkit.NamespacedKey namespacedKey = org.bukkit.NamespacedKey.fromString(key.asString());
            MusicInstrument instrument = namespacedKey == null ? null : org.bukkit.Registry.INSTRUMENT.get(namespacedKey);
            if (instrument == null) {
                MythicLogger.error("Instrument Component has an invalid instrument key: {0}", key);
                return this;
            }
            itemStack.setData(DataComponentTypes.INSTRUMENT, instrument);
        }
        return this;
    }

    @Override
    public AbstractItemStack applyNoteBlockSoundComponent(DropMetadata dropMetadata, AbstractItemNoteBlockSoundComponent componentConfig) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_8)) {
            Key key = componentConfig.getKey();
            if (key == null) {
                return this;
            }
            // The note block sound key is stored as given, without a registry check.
            itemStack.setData(DataComponentTypes.NOTE_BLOCK_SOUND, key);
        }
        return this;
    }

    @Override
    public AbstractItemStack applyLodestoneTrackerComponent(DropMetadata dropMetadata, AbstractItemLodestoneTrackerComponent componentConfig) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_3)) {
            String worldName = componentConfig.getWorld();
            Double x = componentConfig.getX();
            Double y = componentConfig.getY();
            Double z = componentConfig.getZ();

            Location location = null;
            // Position parts are all or nothing. With none set, the location stays null and the
            // tracker is written without a target; with only some set, an error is logged and
            // nothing is written.
            boolean hasAnyPositionPart = worldName != null || x != null || y != null || z != null;
            if (hasAnyPositionPart) {
                if (worldName == null || x == null || y == null || z == null) {
                    MythicLogger.error("LodestoneTracker component requires a complete location (x,y,z,world)");
                    return this;
                }
                // Bukkit.getWorld returns null for a world that is not loaded or does not exist,
                // and that case is logged and aborts the call.
                World world = Bukkit.getWorld(worldName);
                if (world == null) {
                    MythicLogger.error("LodestoneTracker component has an invalid world: {0}", worldName);
                    return this;
                }
                location = new Location(world, x, y, z);
            }

            // Tracked defaults to true when not configured; an explicit false is passed through.
            boolean tracked = componentConfig.getTracked() == null || componentConfig.getTracked();
            itemStack.setData(DataComponentTypes.LODESTONE_TRACKER, LodestoneTracker.lodestoneTracker(location, tracked));
            return this;
        }
        // Before 1.21.3 the superclass handles the lodestone tracker.
        return super.applyLodestoneTrackerComponent(dropMetadata, componentConfig);
    }

    @Override
    public AbstractItemStack applyBreakSoundComponent(DropMetadata dropMetadata, AbstractItemBreakSoundComponent componentConfig) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
            Key key = componentConfig.getKey();
            if (key == null) {
                return this;
            }
            // The break sound key is stored directly; a null key leaves the stack unchanged.
            itemStack.setData(DataComponentTypes.BREAK_SOUND, key);
        }
        return this;
    }

    @Override
    public AbstractItemStack applyDamageTypeComponent(DropMetadata dropMetadata, AbstractItemDamageTypeComponent componentConfig) {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_11)) {
            Key key = componentConfig.getKey();
            if (key == null) {
                return this;
            }
            // Unlike break sound, the damage type key is checked against the registry, and an
            // unknown type is logged instead of stored.
            DamageType damageType = org.bukkit.Registry.DAMAGE_TYPE.get(key);
            if (damageType == null) {
                MythicLogger.error("DamageType component has an unknown damage type: {0}", key.asString());
                return this;
            }
            itemStack.setData(DataComponentTypes.DAMAGE_TYPE, damageType);
        }
        return this;
    }

    @Override
    public AbstractItemStack applyPaintingVariantComponent(DropMetadata dropMetadata, AbstractItemPaintingVariantComponent componentConfig) {
        // This method reports the version requirement as an error, while most other version-gated
        // methods skip silently.
        if (ServerVersion.isBefore(MinecraftVersions.v1_21_5)) {
            MythicLogger.error("PaintingVariant component requires 1.21.5 or newer");
            return this;
        }

        Key key = componentConfig.getKey();
        if (key == null) {
            return this;
        }

        // The variant is looked up through Paper's registry access by key; an unknown key is
        // logged and nothing is written.
        var registry = io.papermc.paper.registry.RegistryAccess.registryAccess()
                .getRegistry(io.papermc.paper.registry.RegistryKey.PAINTING_VARIANT);
        Art variant = registry.get(key);
        if (variant == null) {
            MythicLogger.error("PaintingVariant component has an unknown painting variant: {0}", key.asString());
            return this;
        }

        itemStack.setData(DataComponentTypes.PAINTING_VARIANT, variant);
        return this;
    }

    @Override
    protected void applyEquippableShearing(AbstractItemEquippableComponent equippableData) {
        // Returns early when neither shearing field is configured, so older servers only see the
        // version error when shearing was actually requested.
        if (equippableData.getCanBeSheared() == null && equippableData.getShearSound() == null) {
            return;
        }
        if (ServerVersion.isBefore(MinecraftVersions.v1_21_6)) {
            MythicLogger.error("Equippable.CanBeSheared and Equippable.ShearSound require 1.21.6 or newer");
            return;
        }

        // The current EQUIPPABLE component is read and extended, so this expects the stack to
        // carry one already; getData returns null otherwise.
        var builder = itemStack.getData(DataComponentTypes.EQUIPPABLE).toBuilder();
        if (equippableData.getCanBeSheared() != null) {
            builder.canBeSheared(equippableData.getCanBeSheared());
        }
        if (equippableData.getShearSound() != null) {
            builder.shearSound(equippableData.getShearSound());
        }
        itemStack.setData(DataComponentTypes.EQUIPPABLE, builder.build());
    }

    @Override
    public AbstractItemStack unsetComponents(Collection<String> componentIds) {
        // Ids are parsed with NamespacedKey.fromString, so "damage" means minecraft:damage.
        // Unknown ids are logged and skipped one by one.
        var registry = RegistryAccess.registryAccess().getRegistry(RegistryKey.DATA_COMPONENT_TYPE);
        for (String componentId : componentIds) {
            org.bukkit.NamespacedKey key = org.bukkit.NamespacedKey.fromString(componentId);
            var type = key != null ? registry.get(key) : null;
            if (type == null) {
                MythicLogger.error("UnsetComponents has an unknown data component id: {0}", componentId);
                continue;
            }
            // unsetData marks the component as removed on this stack, which differs from simply
            // restoring the item type's default.
            itemStack.unsetData(type);
        }
        return this;
    }

    @Override
    public AbstractItemStack hideTooltipComponents(Collection<String> componentIds) {
        if (!ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_5)) {
            MythicLogger.error("Hiding tooltip components requires 1.21.5 or newer");
            return this;
        }

        var registry = RegistryAccess.registryAccess().getRegistry(RegistryKey.DATA_COMPONENT_TYPE);
        // Existing hidden components are kept and the new ones are added to them; the HashSet
        // removes duplicates. For example, an existing {enchantments} plus ["attribute_modifiers",
        // "enchantments"] becomes {enchantments, attribute_modifiers}.
        TooltipDisplay current = itemStack.getData(DataComponentTypes.TOOLTIP_DISPLAY);
        java.util.HashSet<DataComponentType> hidden = new java.util.HashSet<>();
        if (current != null) {
            hidden.addAll(current.hiddenComponents());
        }

        for (String componentId : componentIds) {
            org.bukkit.NamespacedKey key = org.bukkit.NamespacedKey.fromString(componentId);
            var type = key != null ? registry.get(key) : null;
            if (type == null) {
                // An unknown id is logged and skipped; the remaining ids are still added to the
                // hidden set.
                MythicLogger.error("Hide has an unknown tooltip flag or data component id: {0}", componentId);
                continue;
            }
            hidden.add(type);
        }

        // The hide-whole-tooltip flag is carried over from the current display, or false when
        // there is none, so only the hidden component set changes.
        itemStack.setData(DataComponentTypes.TOOLTIP_DISPLAY, TooltipDisplay.tooltipDisplay()
                .hideTooltip(current != null && current.hideTooltip())
                .hiddenComponents(hidden)
                .build());
        return this;
    }

    /**
     * Shared by the pot decoration sides. It logs with the given field name and returns null for a
     * null or empty entry, a malformed key or an unknown item; fromString applies the minecraft
     * namespace to bare names.
     */
    private ItemType resolveItemType(String entry, String fieldName) {
        if (entry == null || entry.isEmpty()) {
            MythicLogger.error("PotDecorations component has a missing value for {0}", fieldName);
            return null;
        }
        org.bukkit.NamespacedKey key = org.bukkit.NamespacedKey.fromString(entry);
        ItemType item = key != null ? org.bukkit.Registry.ITEM.get(key) : null;
        if (item == null) {
            MythicLogger.error("PotDecorations component has an invalid item type for {0}: {1}", fieldName, entry);
        }
        return item;
    }

    /**
     * The pattern id is normalized by AbstractItemBannerComponent before parsing. The method
     * returns null for an id that does not form a key or is missing from the banner pattern
     * registry, and the callers log that case.
     */
    private PatternType resolveBannerPatternType(String patternId) {
        var namespacedKey = org.bukkit.NamespacedKey.fromString(AbstractItemBannerComponent.normalizePatternId(patternId));
        if (namespacedKey == null) {
            return null;
        }
        return org.bukkit.Registry.BANNER_PATTERN.get(namespacedKey);
    }
}
