// Stand-in for the server API (io.papermc.paper.datacomponent.item.ItemAdventurePredicate): the can-place-on / can-break component: the block predicates an item may act on.
package io.papermc.paper.datacomponent.item;



public record ItemAdventurePredicate(java.util.List<io.papermc.paper.block.BlockPredicate> predicates) {

    public static Builder itemAdventurePredicate() {
        return new Builder();
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<ItemAdventurePredicate> {
        private java.util.List<io.papermc.paper.block.BlockPredicate> predicates = new java.util.ArrayList<>();

        Builder() {
        }

        public Builder addPredicate(io.papermc.paper.block.BlockPredicate value) {
            this.predicates.add(value);
            return this;
        }

        public Builder addPredicates(java.util.List<? extends io.papermc.paper.block.BlockPredicate> values) {
            this.predicates.addAll(values);
            return this;
        }

        @Override
        public ItemAdventurePredicate build() {
            return new ItemAdventurePredicate(java.util.List.copyOf(predicates));
        }
    }
}
