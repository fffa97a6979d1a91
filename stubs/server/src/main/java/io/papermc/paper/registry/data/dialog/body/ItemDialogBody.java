// Stand-in for the server API (io.papermc.paper.registry.data.dialog.body.ItemDialogBody): an item shown in a dialog body.
package io.papermc.paper.registry.data.dialog.body;

import org.bukkit.inventory.ItemStack;

public record ItemDialogBody(ItemStack item, PlainMessageDialogBody description, boolean showDecorations, boolean showTooltip, int width, int height) implements DialogBody {

    public static final class Builder {
        private final ItemStack item;
        private PlainMessageDialogBody description;
        private boolean showDecorations = true;
        private boolean showTooltip = true;
        private int width = 16;
        private int height = 16;

        Builder(ItemStack item) {
            this.item = item;
        }

        public Builder description(PlainMessageDialogBody description) {
            this.description = description;
            return this;
        }

        public Builder showDecorations(boolean showDecorations) {
            this.showDecorations = showDecorations;
            return this;
        }

        public Builder showTooltip(boolean showTooltip) {
            this.showTooltip = showTooltip;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public ItemDialogBody build() {
            return new ItemDialogBody(item, description, showDecorations, showTooltip, width, height);
        }
    }
}
