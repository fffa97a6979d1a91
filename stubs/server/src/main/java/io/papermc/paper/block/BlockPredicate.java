// Stand-in for the server API (io.papermc.paper.block.BlockPredicate): a test on blocks: which block types match.
package io.papermc.paper.block;



/**
 * Declared here as a record, so it can be built directly; Paper declares an interface instead.
 */
public record BlockPredicate(io.papermc.paper.registry.set.RegistryKeySet<org.bukkit.block.BlockType> blocks) {

    public static Builder predicate() {
        return new Builder();
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<BlockPredicate> {
        private io.papermc.paper.registry.set.RegistryKeySet<org.bukkit.block.BlockType> blocks = null;

        Builder() {
        }

        public Builder blocks(io.papermc.paper.registry.set.RegistryKeySet<org.bukkit.block.BlockType> blocks) {
            this.blocks = blocks;
            return this;
        }

        @Override
        public BlockPredicate build() {
            return new BlockPredicate(blocks);
        }
    }
}
