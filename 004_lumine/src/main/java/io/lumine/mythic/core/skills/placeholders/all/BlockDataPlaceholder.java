/*
 * Resolves the block at the scoped location to its Bukkit block data string, which includes the
 * material and any block state values.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "block.data")
public class BlockDataPlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder
{
	public BlockDataPlaceholder(EntityScopedPlaceholderArguments context) {
		super(context);
	}

	@Override
	@Nullable
	public String applyToScope(PlaceholderContext placeholderContext)
	{
		// getLocation resolves the scoped location, which is adapted to a Bukkit Location so the
		// block can be read.
		Location location = BukkitAdapter.adapt(getLocation.get(placeholderContext));
		Block block = location.getBlock();
		// getAsString gives Bukkit's textual form of the block data, not just the material name.
		return block.getBlockData().getAsString();
	}
}
