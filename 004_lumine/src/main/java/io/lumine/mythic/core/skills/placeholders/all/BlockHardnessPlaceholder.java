/*
 * Returns the hardness of the material of the block at the scoped location. Any failure while
 * resolving it yields 0.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.FloatPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.Location;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "block.hardness")
public class BlockHardnessPlaceholder extends EntityScopedPlaceholder<Float> implements FloatPlaceholder
{
	public BlockHardnessPlaceholder(EntityScopedPlaceholderArguments metaContext) {
		super(metaContext);
	}

	@Override
	@Nullable
	public Float applyToScope(PlaceholderContext placeholderContext)
	{
		try
		{
			// The abstract location is adapted to Bukkit so the block's Material can be queried.
			Location loc = BukkitAdapter.adapt(getLocation.get(placeholderContext));
			// Hardness belongs to the Material, so every block of one type reports the same value
			// whatever its state.
			return loc.getBlock().getType().getHardness();
		}
		catch (Exception ex)
		{
			// An exception from any step above, whether resolving the location, adapting it or
			// reading the block, becomes 0 instead of failing the placeholder.
			return 0f;
		}
	}
}
