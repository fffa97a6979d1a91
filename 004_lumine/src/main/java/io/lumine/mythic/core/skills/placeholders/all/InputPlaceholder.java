/*
 * Reports whether the scoped player is currently pressing a given input, as the text "1" or "0".
 * The input key comes from the first placeholder argument and defaults to "forward". Non-players,
 * missing entities and servers where reading the input fails all report "0".
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.skills.triggers.meta.InputState;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Checks whether a player is pressing certain inputs.
 */
@MythicPlaceholder(placeholder = "input", usedPlaceholderArguments = -1)
public class InputPlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {

    private final ResolvedPlaceholderSegment<PlaceholderString> inputKey;

    public InputPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);

        // The input key is resolved on each call, so it can depend on other placeholders.
        this.inputKey = this.getPlaceholderString(0);

        // Meta keywords are set up only after the key segment is read.
        this.initializeMetaKeywords();
    }

    @Override
    public @Nullable String applyToScope(PlaceholderContext context) {
        AbstractEntity entity = this.getEntity.get(context);

        // The pattern match both checks the wrapped Bukkit entity is a player and binds it for the
        // input read.
        if (entity != null && entity.getBukkitEntity() instanceof Player player) {
            try {
                // The current input is read fresh on each call and wrapped in InputState, which
                // answers the pressed check.
                InputState state = InputState.from(player.getCurrentInput());

                return state.isPressed(this.inputKey.getOrDefault(context, PlaceholderString::get, "forward")) ? "1" : "0";
            } catch (NoSuchMethodError | UnsupportedOperationException ignored) {
                // A NoSuchMethodError, thrown when the running server API lacks the input call, or
                // an UnsupportedOperationException is treated as not pressed rather than failing
                // the placeholder.
                return "0";
            }
        }

        return "0";
    }
}
