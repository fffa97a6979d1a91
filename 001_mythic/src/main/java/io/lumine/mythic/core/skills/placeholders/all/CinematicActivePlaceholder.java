/*
 * Reports "true" or "false" for whether the scoped entity is a player currently in a cinematic, by
 * asking the plugin's cinematic manager about the entity's UUID.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
	placeholder = "cinematic.active",
	description = "Whether the entity is in an active cinematic camera (true/false)."
)
public class CinematicActivePlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {

	public CinematicActivePlaceholder(EntityScopedPlaceholderArguments arguments) {
		super(arguments);
	}

	@Override
	public @Nullable String applyToScope(PlaceholderContext placeholderContext) {
		final var entity = getEntity.get(placeholderContext);
		// Each fallback (no entity, a non-player, or no cinematic manager) returns "false" rather
		// than null, so the placeholder always renders a value.
		if (entity == null || !entity.isPlayer()) return "false";
		final var mgr = MythicBukkit.inst().getCinematicManager();
		if (mgr == null) return "false";
		return mgr.isInCinematic(entity.getUniqueId()) ? "true" : "false";
	}
}
