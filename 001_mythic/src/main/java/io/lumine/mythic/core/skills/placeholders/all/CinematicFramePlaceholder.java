/*
 * Returns the current frame of the scoped player's cinematic, looked up in the cinematic manager's
 * state for that player's UUID, with -1 as the sentinel when there is nothing to report.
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
	placeholder = "cinematic.frame",
	description = "Current frame of the active cinematic camera, or -1 if none."
)
public class CinematicFramePlaceholder extends NumericEntityScopedPlaceholder {

	public CinematicFramePlaceholder(EntityScopedPlaceholderArguments context) {
		super(context, 0);
	}

	@Override
	public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
		final var entity = getEntity.get(placeholderContext);
		// A missing entity, a non-player and a missing manager all share the -1 sentinel, so
		// callers can't tell which case occurred.
		if (entity == null || !entity.isPlayer()) return -1;
		final var mgr = MythicBukkit.inst().getCinematicManager();
		if (mgr == null) return -1;
		final Optional<CinematicState> state = mgr.getState(entity.getUniqueId());
		// The cast to Number lets the mapped frame and the -1 fallback share one Optional<Number>.
		return state.map(s -> (Number) s.getFrame()).orElse(-1);
	}
}
