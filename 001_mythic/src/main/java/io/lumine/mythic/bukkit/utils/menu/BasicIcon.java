/*
 * Builds a menu icon's ItemStack for a given state and player from a set of per-property
 * functions, and hands out its click handlers as Optionals. build first lets initFunc transform
 * the state, then gets a base ItemFactory from getIconFactory (the blink function, the builder
 * function or a bare material). It then sets item model, amount and enchantments, applies the
 * remaining appearance settings between beginBatch and endBatch, and builds the item. The only
 * mutable state is the blink flag, which getIconFactory flips on every call when a blink function
 * exists, so successive builds alternate between two looks.
 */
package io.lumine.mythic.bukkit.utils.menu;

import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class BasicIcon<T> implements Icon<T> {
    // Monitor Data
    private final BiFunction<T, Player, T> initFunc;

    // Icon Data
    private final BiFunction<T, Player, ItemFactory> itemBuilderFunc;

    private final BiFunction<T, Player, Material> materialFunc;
    private final BiFunction<T, Player, String> skullTexture;
    private final BiFunction<T, Player, NamespacedKey> itemModelFunction;
    private final BiFunction<T, Player, Integer> modelFunction;
    private final BiFunction<T, Player, Integer> amountFunction;
    private final BiFunction<T, Player, String> nameFunc;
    private final BiFunction<T, Player, List<String>> loreFunc;
    private final BiFunction<T, Player, Boolean> glintFunc;
    private final BiFunction<T, Player, Chroma> colorFunc;

    // Click Functions
    private final Optional<BiConsumer<T, Player>> clickFunc;
    private final Optional<BiConsumer<T, Player>> rightClickFunc;
    private final Optional<BiConsumer<T, Player>> shiftClickFunc;
    private final Optional<BiConsumer<T, Player>> shiftRightClickFunc;
    private final Optional<BiConsumer<T, Player>> doubleClickFunc;
    private final Optional<BiConsumer<T, Player>> dropClickFunc;
    private final Optional<BiConsumer<T, Player>> dropAllClickFunc;
    private final Optional<BiConsumer<T, Player>> middleClickFunc;
    private final Optional<BiConsumer<T, Player>> swapOffhandClickFunc;

    /**
     * When present, every other getIconFactory call uses this factory instead of the normal one.
     */
    private final Optional<BiFunction<T, Player, ItemFactory>> blinkFunc;

    /**
     * Both values matter: true calls hideAttributes and false calls showAttributes, so every build
     * sets attribute visibility explicitly.
     */
    private boolean hideFlags = false;
    /**
     * Must be non-null because build calls isEmpty on it; the constructor stores the caller's list
     * itself.
     */
    private final List<ItemFlag> flags;
    /**
     * Same non-null requirement as flags; each entry is passed to factory.enchant as an
     * enchantment and level.
     */
    private final Map<Enchantment, Integer> enchants;

    /**
     * Starts false, so the first getIconFactory call flips it to true and uses the blink factory.
     */
    private boolean blink = false;

    /**
     * Instantiates a new Basic Icon with the following parameter functions.
     *
     * @param initFunc
     *            - A function to transform said <T>
     */
    public BasicIcon(final BiFunction<T, Player, T> initFunc, final BiFunction<T, Player, ItemFactory> iconFunc, final BiFunction<T, Player, Material> materialFunc, final BiFunction<T, Player, String> skullTexture, final BiFunction<T, Player, NamespacedKey> itemModel, final BiFunction<T, Player, String> nameFunc, final BiFunction<T, Player, List<String>> loreFunc, final BiFunction<T, Player, Boolean> glintFunc, final BiFunction<T, Player, Chroma> colorFunc, final BiConsumer<T, Player> clickFunc, final BiConsumer<T, Player> rclickFunc, final BiFunction<T, Player, Integer> modelFunc, final BiFunction<T, Player, Integer> amountFunction, final BiFunction<T, Player, ItemFactory> blinkFunc, final boolean hideFlags, final BiConsumer<T, Player> shiftClickFunc, final BiConsumer<T, Player> shiftRightClickFunc, final BiConsumer<T, Player> doubleClickFunc, final BiConsumer<T, Player> dropClickFunc, final BiConsumer<T, Player> dropAllClickFunc, final BiConsumer<T, Player> middleClickFunc, final BiConsumer<T, Player> swapOffhandClickFunc, final List<ItemFlag> flags, final Map<Enchantment, Integer> enchants) {
        // Any function argument may be null and its property is then left to the base factory,
        // except that materialFunc is required when iconFunc is null.
        this.initFunc = initFunc;

        this.itemBuilderFunc = iconFunc;

        this.materialFunc = materialFunc;
        this.skullTexture = skullTexture;
        this.itemModelFunction = itemModel;
        this.nameFunc = nameFunc;
        this.loreFunc = loreFunc;
        this.glintFunc = glintFunc;
        this.colorFunc = colorFunc;
        this.clickFunc = Optional.ofNullable(clickFunc);
        this.rightClickFunc = Optional.ofNullable(rclickFunc);
        this.shiftClickFunc = Optional.ofNullable(shiftClickFunc);
        this.shiftRightClickFunc = Optional.ofNullable(shiftRightClickFunc);
        this.doubleClickFunc = Optional.ofNullable(doubleClickFunc);
        this.dropClickFunc = Optional.ofNullable(dropClickFunc);
        this.dropAllClickFunc = Optional.ofNullable(dropAllClickFunc);
        this.middleClickFunc = Optional.ofNullable(middleClickFunc);
        this.swapOffhandClickFunc = Optional.ofNullable(swapOffhandClickFunc);
        this.modelFunction = modelFunc;
        this.amountFunction = amountFunction;
        this.blinkFunc = Optional.ofNullable(blinkFunc);
        this.hideFlags = hideFlags;

        this.flags = flags;
        this.enchants = enchants;
    }

    @Override
    public ItemStack build(T state, Player player) {
        if (initFunc != null) {
            // Later functions in this build all receive the transformed state, not the caller's.
            state = initFunc.apply(state, player);
        }

        // Item model, amount and enchantments are applied after the base factory exists, so they
        // override whatever that factory already set.
        ItemFactory factory = getIconFactory(state, player);

        if (itemModelFunction != null) {
            factory.itemModel(itemModelFunction.apply(state, player));
        }
        if (amountFunction != null) {
            factory.amount(amountFunction.apply(state, player));
        }

        // Enchantments
        if (!enchants.isEmpty()) {
            // Enchantments are applied before and outside the batch below.
            enchants.forEach(factory::enchant);
        }

        // The try/finally guarantees endBatch runs even when one of the supplied functions throws,
        // so the factory is never left mid-batch.
        factory.beginBatch();
        try {
            if (skullTexture != null) {
                factory.skullTexture(skullTexture.apply(state, player));
            }
            if (modelFunction != null) {
                factory.model(modelFunction.apply(state, player));
            }
            if (glintFunc != null) {
                factory.glint(glintFunc.apply(state, player));
            }
            if (colorFunc != null) {
                // The Chroma returned must be non-null; it is passed on as a hex string.
                factory.color(colorFunc.apply(state, player).toHexString());
            }
            if (nameFunc != null) {
                factory.name(nameFunc.apply(state, player));
            }
            if (loreFunc != null) {
                // Clearing first makes the computed lines replace any lore the base factory
                // already had.
                factory.clearLore();
                factory.lore(loreFunc.apply(state, player));
            }
            if (hideFlags) {
                factory.hideAttributes();
            } else {
                factory.showAttributes();
            }
            if (!flags.isEmpty()) {
                // Flags are added only when the list is non-empty; an empty list leaves the
                // factory's flags untouched.
                factory.flag(flags);
            }
        } finally {
            factory.endBatch();
        }

        return factory.build();
    }

    /**
     * Returns the ItemFactory for this icon.
     *
     * @param state
     *            - the current state of the icon.
     * @param player
     *            - the player to be used in the function.
     * @return the item factory for the current state
     */
    @Override
    public ItemFactory getIconFactory(T state, Player player) {
        ItemFactory factory;
        // With a blink function the flag alternates per call: call one sets blink true and uses
        // blinkFunc, call two sets it false and uses the normal factory, call three uses blinkFunc
        // again.
        if (blinkFunc.isPresent()) {
            blink = !blink;
            if (blink) {
                factory = blinkFunc.get().apply(state, player);
            } else {
                if (itemBuilderFunc != null) {
                    factory = itemBuilderFunc.apply(state, player);
                } else {
                    // Fallback when no builder function is given: a fresh factory for the material
                    // the function returns.
                    factory = ItemFactory.of(materialFunc.apply(state, player));
                }
            }
        } else {
            if (itemBuilderFunc != null) {
                factory = itemBuilderFunc.apply(state, player);
            } else {
                factory = ItemFactory.of(materialFunc.apply(state, player));
            }
        }
        return factory;
    }

    @Override
    public int getAmount(T state, Player player) {
        // Matches build, which also leaves the amount alone when no amount function exists; here
        // that case reports 1.
        return amountFunction == null ? 1 : amountFunction.apply(state, player);
    }

    @Override
    public boolean isBlinkingIcon() {
        // True whenever a blink function was supplied, regardless of which factory the next build
        // will use.
        return blinkFunc.isPresent();
    }

    @Override
    public long getMonitorTimestamp() {
        // Fixed at 0 for every instance; nothing in this class changes it.
        return 0;
    }

    /**
     * These getters return the stored functions as given, so any of them may be null.
     */
    public BiFunction<T, Player, T> getInitFunc() {
        return initFunc;
    }

    public BiFunction<T, Player, ItemFactory> getItemBuilderFunc() {
        return itemBuilderFunc;
    }

    public BiFunction<T, Player, Material> getMaterialFunc() {
        return materialFunc;
    }

    public BiFunction<T, Player, String> getSkullTexture() {
        return skullTexture;
    }

    public BiFunction<T, Player, NamespacedKey> getItemModelFunction() {
        return itemModelFunction;
    }

    public BiFunction<T, Player, Integer> getModelFunction() {
        return modelFunction;
    }

    public BiFunction<T, Player, Integer> getAmountFunction() {
        return amountFunction;
    }

    public BiFunction<T, Player, String> getNameFunc() {
        return nameFunc;
    }

    public BiFunction<T, Player, List<String>> getLoreFunc() {
        return loreFunc;
    }

    public BiFunction<T, Player, Boolean> getGlintFunc() {
        return glintFunc;
    }

    public BiFunction<T, Player, Chroma> getColorFunc() {
        return colorFunc;
    }

    /**
     * Returns the Optional built in the constructor, empty when no handler was given.
     */
    @Override
    public Optional<BiConsumer<T, Player>> getClickFunc() {
        return clickFunc;
    }

    @Override
    public Optional<BiConsumer<T, Player>> getRightClickFunc() {
        return rightClickFunc;
    }

    @Override
    public Optional<BiConsumer<T, Player>> getShiftClickFunc() {
        return shiftClickFunc;
    }

    @Override
    public Optional<BiConsumer<T, Player>> getShiftRightClickFunc() {
        return shiftRightClickFunc;
    }

    @Override
    public Optional<BiConsumer<T, Player>> getDoubleClickFunc() {
        return doubleClickFunc;
    }

    @Override
    public Optional<BiConsumer<T, Player>> getDropClickFunc() {
        return dropClickFunc;
    }

    @Override
    public Optional<BiConsumer<T, Player>> getDropAllClickFunc() {
        return dropAllClickFunc;
    }

    @Override
    public Optional<BiConsumer<T, Player>> getMiddleClickFunc() {
        return middleClickFunc;
    }

    @Override
    public Optional<BiConsumer<T, Player>> getSwapOffhandClickFunc() {
        return swapOffhandClickFunc;
    }

    /**
     * Empty when no blink function was supplied, matching isBlinkingIcon returning false.
     */
    public Optional<BiFunction<T, Player, ItemFactory>> getBlinkFunc() {
        return blinkFunc;
    }

    /**
     * Reflects the constructor argument; build uses it on every call to choose hideAttributes or
     * showAttributes.
     */
    public boolean isHideFlags() {
        return hideFlags;
    }

    /**
     * Returns the same list the constructor received, not a copy.
     */
    public List<ItemFlag> getFlags() {
        return flags;
    }

    /**
     * Returns the same map the constructor received, not a copy.
     */
    public Map<Enchantment, Integer> getEnchants() {
        return enchants;
    }
}
