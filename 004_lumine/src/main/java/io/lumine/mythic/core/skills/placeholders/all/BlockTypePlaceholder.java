/*
 * Returns the material name of the block at the scoped location, with "AIR" as the result whenever
 * the lookup throws.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.Location;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "block.type")
public class BlockTypePlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder
{
	public BlockTypePlaceholder(EntityScopedPlaceholderArguments metaContext) {
		super(metaContext);
	}

	@Override @Nullable
	public String applyToScope(PlaceholderContext placeholderContext)
	{
		try
		{
			Location loc = BukkitAdapter.adapt(getLocation.get(placeholderContext));
			// toString on the Material enum gives its constant name, such as STONE.
			return loc.getBlock().getType().toString();
		}
		catch (Exception ex)
		{
			// Any exception while resolving the location or reading the block falls back to "AIR",
			// so callers always get a material-like name.
			return "AIR";
		}
	}
}
