/*
 * Each setter stores a function of the menu state and the viewer. build hands these to a
 * BasicIcon, and when overrides exist it wraps the base icon and one icon per override in a
 * ConditionalIcon that chooses among them for each viewer. Each override icon starts from
 * copyBase, so its applier sees the base settings as they stand when build runs, not as they stood
 * when the override was added.
 */
package io.lumine.mythic.bukkit.utils.menu;

import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Fluent description of an icon; build() turns it into a {@link BasicIcon}. The base item is set
 * by material, itemStack or item, and whichever of them is called last wins. Every setter changes
 * this builder, so icons built earlier keep what they had.
 */
public class IconBuilder<T> {

    /**
     * Defaults to paper. The material setters clear itemFunc and the itemStack and item setters
     * clear this field, so exactly one of the two is set at any time.
     */
    private BiFunction<T, Player, Material> materialFunc = (state, player) -> Material.PAPER;
    private BiFunction<T, Player, ItemFactory> itemFunc;
    private BiFunction<T, Player, String> nameFunc;
    private BiFunction<T, Player, List<String>> loreFunc;
    private BiFunction<T, Player, Integer> modelFunc;
    private BiFunction<T, Player, NamespacedKey> itemModelFunc;
    private boolean hideFlags = false;

    private BiConsumer<T, Player> clickFunc;
    private BiConsumer<T, Player> rightClickFunc;

    private final List<ConditionalOverride<T>> overrides = new ArrayList<>();

    public static <T> IconBuilder<T> create() {
        return new IconBuilder<>();
    }

    private IconBuilder() {}

    /**
     * A copy of the base settings, without the conditional overrides.
     */
    private IconBuilder<T> copyBase() {
        // Only the fields are reassigned and the functions are shared, so an applier that replaces
        // a setting on the copy never touches this builder.
        IconBuilder<T> copy = new IconBuilder<>();
        copy.materialFunc = this.materialFunc;
        copy.itemFunc = this.itemFunc;
        copy.nameFunc = this.nameFunc;
        copy.loreFunc = this.loreFunc;
        copy.modelFunc = this.modelFunc;
        copy.itemModelFunc = this.itemModelFunc;
        copy.hideFlags = this.hideFlags;
        copy.clickFunc = this.clickFunc;
        copy.rightClickFunc = this.rightClickFunc;
        return copy;
    }

    public IconBuilder<T> material(Material material) {
        return setMaterialFunc((state, player) -> material);
    }

    public IconBuilder<T> material(Function<T, Material> func) {
        // The state-based forms ignore the viewer; the player argument only fits the shared
        // BiFunction shape.
        return setMaterialFunc((state, player) -> func.apply(state));
    }

    private IconBuilder<T> setMaterialFunc(BiFunction<T, Player, Material> func) {
        this.materialFunc = func;
        // Clearing itemFunc makes this material win over any earlier itemStack or item call.
        this.itemFunc = null;
        return this;
    }

    public IconBuilder<T> itemStack(ItemStack itemStack) {
        return itemStack(state -> itemStack);
    }

    public IconBuilder<T> itemStack(Function<T, ItemStack> func) {
        // A null stack falls back to paper rather than failing the whole menu.
        this.itemFunc = (state, player) -> {
            ItemStack stack = func.apply(state);
            // ItemFactory.of(ItemStack) clones the stack, so the icon's later edits never change
            // the stack the function returned, even when it is a shared constant.
            return stack == null ? ItemFactory.of(Material.PAPER) : ItemFactory.of(stack);
        };
        this.materialFunc = null;
        return this;
    }

    /**
     * The factory is copied on every build, so the icon's own changes never reach it.
     */
    public IconBuilder<T> item(ItemFactory factory) {
        // factory.build() runs each time the icon is drawn, so changes made to the factory after
        // this call still show up in the icon.
        this.itemFunc = (state, player) -> ItemFactory.of(factory.build());
        this.materialFunc = null;
        return this;
    }

    public IconBuilder<T> name(String name) {
        this.nameFunc = (state, player) -> name;
        return this;
    }

    public IconBuilder<T> name(Function<T, String> func) {
        this.nameFunc = (state, player) -> func.apply(state);
        return this;
    }

    public IconBuilder<T> lore(List<String> lore) {
        // The list is kept by reference, so later changes to it show on the next draw.
        this.loreFunc = (state, player) -> lore;
        return this;
    }

    public IconBuilder<T> lore(Function<T, List<String>> func) {
        this.loreFunc = (state, player) -> func.apply(state);
        return this;
    }

    public IconBuilder<T> model(int model) {
        this.modelFunc = (state, player) -> model;
        return this;
    }

    public IconBuilder<T> itemModel(NamespacedKey key) {
        this.itemModelFunc = (state, player) -> key;
        return this;
    }

    public IconBuilder<T> hideFlags() {
        return hideFlags(true);
    }

    public IconBuilder<T> hideFlags(boolean hideFlags) {
        this.hideFlags = hideFlags;
        return this;
    }

    public IconBuilder<T> click(BiConsumer<T, Player> func) {
        this.clickFunc = func;
        return this;
    }

    public IconBuilder<T> rightClick(BiConsumer<T, Player> func) {
        this.rightClickFunc = func;
        return this;
    }

    /**
     * Adds an alternative look for the icon: when the condition holds for the viewer, the icon is
     * drawn (and clicked) as a copy of this builder's base settings changed by the applier.
     * Overrides are checked in the order they were added, and the first that holds is used.
     */
    public IconBuilder<T> conditionalOverride(BiPredicate<T, Player> condition, Consumer<IconBuilder<T>> applier) {
        this.overrides.add(new ConditionalOverride<>(condition, applier));
        return this;
    }

    public Icon<T> build() {
        // The base icon is built even when overrides exist, because it is the fallback when no
        // condition holds.
        Icon<T> base = buildBase();
        if (this.overrides.isEmpty()) {
            return base;
        }

        List<ConditionalIcon.Entry<T>> entries = new ArrayList<>();
        for (ConditionalOverride<T> override : this.overrides) {
            // Each override gets a fresh copy of the base, so overrides never stack. Two overrides
            // that change different settings never combine; the first that holds is used alone.
            IconBuilder<T> copy = copyBase();
            override.applier.accept(copy);
            // Only buildBase is called on the copy, so any overrides an applier adds to it are
            // ignored.
            entries.add(new ConditionalIcon.Entry<>(override.condition, copy.buildBase()));
        }
        return new ConditionalIcon<>(base, entries);
    }

    private Icon<T> buildBase() {
        // The BasicIcon parameters this builder does not set are passed as null, an empty list or
        // an empty map.
        return new BasicIcon<T>(null, this.itemFunc, this.materialFunc, null, this.itemModelFunc, this.nameFunc, this.loreFunc, null, null, this.clickFunc, this.rightClickFunc, this.modelFunc, null, null, this.hideFlags, null, null, null, null, null, null, null, Collections.emptyList(), Collections.emptyMap());
    }

    private static class ConditionalOverride<T> {
        private final BiPredicate<T, Player> condition;
        private final Consumer<IconBuilder<T>> applier;

        private ConditionalOverride(BiPredicate<T, Player> condition, Consumer<IconBuilder<T>> applier) {
            this.condition = condition;
            this.applier = applier;
        }
    }

    /**
     * Picks, for each viewer, the first override whose condition holds, or the base icon.
     */
    private static class ConditionalIcon<T> implements Icon<T> {
        private final Icon<T> base;
        private final List<Entry<T>> entries;

        private ConditionalIcon(Icon<T> base, List<Entry<T>> entries) {
            this.base = base;
            this.entries = entries;
        }

        /**
         * Conditions are tested on every call, so build, getAmount and a click each select on
         * their own and can pick different variants if the state changes between them. With
         * entries A and B both holding, A is used.
         */
        private Icon<T> select(T state, Player player) {
            for (Entry<T> entry : this.entries) {
                if (entry.condition.test(state, player)) {
                    return entry.icon;
                }
            }
            return this.base;
        }

        @Override
        public ItemStack build(T context, Player optionalPlayer) {
            return select(context, optionalPlayer).build(context, optionalPlayer);
        }

        @Override
        public ItemFactory getIconFactory(T context, Player optionalPlayer) {
            return select(context, optionalPlayer).getIconFactory(context, optionalPlayer);
        }

        @Override
        public int getAmount(T context, Player optionalPlayer) {
            return select(context, optionalPlayer).getAmount(context, optionalPlayer);
        }

        @Override
        public boolean isBlinkingIcon() {
            // Reports blinking if any variant blinks, because which variant shows depends on the
            // viewer and can change.
            return this.base.isBlinkingIcon() || this.entries.stream().anyMatch(e -> e.icon.isBlinkingIcon());
        }

        @Override
        public long getMonitorTimestamp() {
            return 0;
        }

        /**
         * Present when any variant handles the click; the variant is chosen when the click happens.
         */
        private Optional<BiConsumer<T, Player>> route(Function<Icon<T>, Optional<BiConsumer<T, Player>>> getter) {
            // Both the base and each entry are asked, so a handler defined only inside an override
            // still makes the icon clickable.
            boolean any = getter.apply(this.base).isPresent() || this.entries.stream().anyMatch(e -> getter.apply(e.icon).isPresent());
            if (!any) {
                return Optional.empty();
            }
            // The returned handler selects again at click time. When the selected variant has no
            // handler for this click, nothing runs: if only an override handles clicks, a viewer
            // who sees the base gets a no-op.
            return Optional.of((state, player) -> getter.apply(select(state, player)).ifPresent(func -> func.accept(state, player)));
        }

        @Override
        public Optional<BiConsumer<T, Player>> getClickFunc() {
            // Every click kind goes through route, including shift, drop and middle clicks that
            // this builder never sets, so their presence depends only on what the built icons
            // report.
            return route(Icon::getClickFunc);
        }

        @Override
        public Optional<BiConsumer<T, Player>> getRightClickFunc() {
            return route(Icon::getRightClickFunc);
        }

        @Override
        public Optional<BiConsumer<T, Player>> getShiftClickFunc() {
            return route(Icon::getShiftClickFunc);
        }

        @Override
        public Optional<BiConsumer<T, Player>> getShiftRightClickFunc() {
            return route(Icon::getShiftRightClickFunc);
        }

        @Override
        public Optional<BiConsumer<T, Player>> getDoubleClickFunc() {
            return route(Icon::getDoubleClickFunc);
        }

        @Override
        public Optional<BiConsumer<T, Player>> getDropClickFunc() {
            return route(Icon::getDropClickFunc);
        }

        @Override
        public Optional<BiConsumer<T, Player>> getDropAllClickFunc() {
            return route(Icon::getDropAllClickFunc);
        }

        @Override
        public Optional<BiConsumer<T, Player>> getMiddleClickFunc() {
            return route(Icon::getMiddleClickFunc);
        }

        @Override
        public Optional<BiConsumer<T, Player>> getSwapOffhandClickFunc() {
            return route(Icon::getSwapOffhandClickFunc);
        }

        /**
         * Pairs an override's condition with the icon built for it. Entries keep the order in
         * which the overrides were added.
         */
        private static class Entry<T> {
            private final BiPredicate<T, Player> condition;
            private final Icon<T> icon;

            private Entry(BiPredicate<T, Player> condition, Icon<T> icon) {
                this.condition = condition;
                this.icon = icon;
            }
        }
    }
}
