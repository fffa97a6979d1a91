/*
 * Returns the temperature Bukkit reports for the block at the placeholder's scoped location,
 * formatted as a number by the numeric base class.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "location.temperature",
        aliases = {"l.temp", "temp"},
        version = "5.13",
        description = "Returns the adjusted biome temperature at the scoped location"
)
public class LocationTemperaturePlaceholder extends NumericEntityScopedPlaceholder {

    public LocationTemperaturePlaceholder(EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        final var location = getLocation.get(placeholderContext);
        // A scope with no location gives null instead of a number.
        if (location == null) return null;

        // The location is converted to a Bukkit location and the temperature is read from the
        // block there, so the result depends on the exact scoped coordinates.
        return BukkitAdapter.adapt(location).getBlock().getTemperature();
    }
}
