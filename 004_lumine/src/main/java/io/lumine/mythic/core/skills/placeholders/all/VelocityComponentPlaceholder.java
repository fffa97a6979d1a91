/*
 * Provides shared parsing and resolution for the velocity placeholders. The constructor turns
 * player movement tracking on and fixes which component to report from an optional first extra
 * argument. getResolvedVelocity picks a velocity vector for an entity: for players, the delta
 * between their last two tracked positions; for others, or when no positions are tracked, the
 * entity's own velocity. getVelocityComponent reduces that vector to the chosen axis or to its
 * length. Subclasses call these two methods, one after the other, from their resolve method.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.core.players.PlayerManager;
import io.lumine.mythic.core.skills.placeholders.segments.types.GenericPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply only applyToScopeWithNumericFormatting.
 */
public abstract class VelocityComponentPlaceholder extends NumericEntityScopedPlaceholder {
    protected enum VelocityComponent {
        X,
        Y,
        Z,
        TOTAL;

        /**
         * Only "x", "y" and "z" select single axes, plus the same magnitude aliases as the throw
         * strength keys. Case is ignored under Locale.ROOT, and a null or unknown key gives null.
         */
        public static @Nullable VelocityComponent fromKey(@Nullable String key) {
            if (key == null) return null;
            return switch (key.toLowerCase(Locale.ROOT)) {
                case "x" -> X;
                case "y" -> Y;
                case "z" -> Z;
                case "total", "t", "length", "len", "magnitude", "mag" -> TOTAL;
                default -> null;
            };
        }
    }

    protected final VelocityComponent component;

    public VelocityComponentPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context);

        // Building any velocity placeholder turns player movement tracking on in the player
        // manager. getResolvedVelocity reads per-player positions from that same manager.
        manager.getPlugin().getPlayerManager().trackPlayerMovement();

        // The default is the vector length. A recognised first extra argument replaces it and
        // counts as one used argument; an unrecognised one leaves both unchanged.
        VelocityComponent parsedComponent = VelocityComponent.TOTAL;

        GenericPlaceholderSegment maybeArg = getPlaceholderSegmentsManager().getExtraArg(0);
        if (maybeArg != null) {
            VelocityComponent maybeComponent = VelocityComponent.fromKey(maybeArg.key());
            if (maybeComponent != null) {
                parsedComponent = maybeComponent;
                this.usedPlaceholderArguments.set(1);
            }
        }

        this.component = parsedComponent;
        this.initializeMetaKeywords();
    }

    /**
     * A null vector gives null. With TOTAL, a vector (3, 0, 4) gives 5.
     */
    protected @Nullable Number getVelocityComponent(@Nullable AbstractVector velocity) {
        if (velocity == null) return null;

        var value = switch (component) {
            case X -> velocity.getX();
            case Y -> velocity.getY();
            case Z -> velocity.getZ();
            case TOTAL -> velocity.length();
        };

        // NaN or infinite values are reported as 0, so a formatter never sees a non-finite number.
        return Double.isFinite(value) ? value : 0;
    }

    /**
     * Returns null only for a null entity. For players it prefers the tracked positions and falls
     * back to the entity's own velocity.
     */
    protected @Nullable AbstractVector getResolvedVelocity(@Nullable AbstractEntity entity) {
        if (entity == null) return null;

        if (!entity.isPlayer()) {
            return entity.getVelocity();
        } else {
            // Players use the tracked movement positions when available
            final PlayerManager.PlayerMovementData data = manager.getPlugin()
                    .getPlayerManager().getPlayerPositions().get(entity.getUniqueId());
            // A player with no movement data, or missing either position, uses the entity's own
            // velocity.
            if (data != null) {
                final Location from = data.getFrom();
                final Location to = data.getTo();

                if (from != null && to != null) {
                    // Velocity is the delta between the last tracked positions
                    final Vector delta = to.toVector().subtract(from.toVector());
                    return new AbstractVector(delta.getX(), delta.getY(), delta.getZ());
                }
            }

            return entity.getVelocity();
        }
    }
}
