/*
 * Returns how far the scoped player's active cinematic has progressed, read from the cinematic
 * manager's state for that player's UUID, with 0.0 when no cinematic applies.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.cinematic.CinematicState;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
	placeholder = "cinematic.progress",
	description = "Progress 0..1 of the active cinematic camera, or 0 if none."
)
public class CinematicProgressPlaceholder extends NumericEntityScopedPlaceholder {

	public CinematicProgressPlaceholder(EntityScopedPlaceholderArguments context) {
		super(context, 3);
	}

	@Override
	public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
		final var entity = getEntity.get(placeholderContext);
		// The fallbacks use 0.0 rather than a negative sentinel, so a player outside any cinematic
		// looks the same as one at its very start.
		if (entity == null || !entity.isPlayer()) return 0.0;
		final var mgr = MythicBukkit.inst().getCinematicManager();
		if (mgr == null) return 0.0;
		final Optional<CinematicState> state = mgr.getState(entity.getUniqueId());
		// Casting to Number lets the mapped progress and the 0.0 fallback share one
		// Optional<Number>.
		return state.map(s -> (Number) s.getProgress()).orElse(0.0);
	}
}
