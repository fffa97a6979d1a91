// Stand-in for the server API (io.papermc.paper.datacomponent.item.PotDecorations): the pot decorations component: the sherd on each side.
package io.papermc.paper.datacomponent.item;



public record PotDecorations(org.bukkit.inventory.ItemType back, org.bukkit.inventory.ItemType left, org.bukkit.inventory.ItemType right, org.bukkit.inventory.ItemType front) {

    public static Builder potDecorations() {
        return new Builder();
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<PotDecorations> {
        private org.bukkit.inventory.ItemType back = null;
        private org.bukkit.inventory.ItemType left = null;
        private org.bukkit.inventory.ItemType right = null;
        private org.bukkit.inventory.ItemType front = null;

        Builder() {
        }

        public Builder back(org.bukkit.inventory.ItemType back) {
            this.back = back;
            return this;
        }

        public Builder left(org.bukkit.inventory.ItemType left) {
            this.left = left;
            return this;
        }

        public Builder right(org.bukkit.inventory.ItemType right) {
            this.right = right;
            return this;
        }

        public Builder front(org.bukkit.inventory.ItemType front) {
            this.front = front;
            return this;
        }

        @Override
        public PotDecorations build() {
            return new PotDecorations(back, left, right, front);
        }
    }
}
