// Stand-in for MMOItems' API: net.Indyuce.mmoitems.manager.BlockManager, the custom blocks by id and by the block
// state that shows them.
package net.Indyuce.mmoitems.manager;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.Indyuce.mmoitems.api.block.CustomBlock;

import org.bukkit.block.data.BlockData;

public class BlockManager {

    private final Map<Integer, CustomBlock> blocks = Collections.synchronizedMap(new TreeMap<>());

    public void register(CustomBlock block) {
        blocks.put(block.getId(), block);
    }

    // null when no custom block has that id.
    public CustomBlock getBlock(int id) {
        return blocks.get(id);
    }

    // The custom block (lowest id first) whose state the block data shows.
    public Optional<CustomBlock> getFromBlock(BlockData data) {
        synchronized (blocks) {
            return blocks.values().stream().filter(block -> block.getState().matches(data)).findFirst();
        }
    }

    public Collection<CustomBlock> getAll() {
        return Collections.unmodifiableCollection(blocks.values());
    }
}
