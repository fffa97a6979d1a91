package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//Velocity of an entity with a local coordinate system relative to the direction the entity is facing.
@MythicPlaceholder(placeholder = "velocity.relative", usedPlaceholderArguments = -1)

public class VelocityRelativePlaceholder extends VelocityComponentPlaceholder {

    /**
     * Takes the same entity-scoped arguments as the other velocity placeholders; which axis is
     * reported is decided by the parent class.
     */
    public VelocityRelativePlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context);
    }

    /**
     * Returns null when the scope resolves no entity or the entity has no resolved velocity, so
     * callers must accept a null number.
     */
    @Nullable
    @Override
    public Number applyToScopeWithNumericFormatting(@NotNull PlaceholderContext placeholderContext) {
        //Get entity and catch null condition before sending to helper method.
        final AbstractEntity entity = getEntity.get(placeholderContext);
        if (entity == null) return null;
        //Calculate and return the selected component of the entity's relative velocity vector.
        return getVelocityComponent(getRelativeVelocity(entity));
    }

    //Calculate a vector representing an entity's momentum in terms of directions within its point of view.
    @Nullable
    private AbstractVector getRelativeVelocity(@NotNull AbstractEntity entity) {
        //Get the resolved velocity vector of the entity.
        AbstractVector velocity = this.getResolvedVelocity(entity);
        //Cancel if velocity is null.
        if (velocity == null)  return null;
        //Get entity direction vector;
        AbstractVector forward = entity.getLocation().getDirection();
        //Return absolute velocity vector if direction is undefined;
        if (forward == null || !forward.isFinite() || forward.lengthSquared() == 0) return velocity.clone();
        //Normalize forward vector
        forward = forward.clone().normalize();
        //Find a vector perpendicular to the forward vector and with positive Y as reference.
        AbstractVector up = new AbstractVector(0,1,0);
        // With the world up axis, forward cross up gives the entity's right side. For forward
        // (0,0,1) and up (0,1,0) the result is (-1,0,0).
        AbstractVector right = forward.crossProduct(up);
        //Perform vector normalization or default to a terminal vector if it fails.
        //Extreme case in which forward points straight up or down. The cross product will be zero, requiring this exception.
        if (!right.isFinite() || right.lengthSquared() == 0) right = new AbstractVector(1,0,0);
        else right.normalize();
        //Find up vector perpendicular to forward and right axes.
        up = right.crossProduct(forward);
        //Normalize or set default if cross product returns zero vector; shouldn't ever happen.
        if (!up.isFinite() || up.lengthSquared() == 0) up = new AbstractVector(0,1,0);
        else up.normalize();
        //Project the entity's velocity onto each of the local axes with a dot product, then create a vector from the results.
        AbstractVector localVelocity = new AbstractVector(velocity.dot(right), velocity.dot(up), velocity.dot(forward));
        // Any non-finite projection is reported as a zero vector instead of NaN or infinity, so
        // formatting never sees those values.
        if(!localVelocity.isFinite()) return new AbstractVector(0,0,0);
        // Components are ordered right, up, forward. For velocity (0,0,2) and forward (0,0,1) the
        // result is (0,0,2), meaning 2 forward.
        return localVelocity;
    }
}
