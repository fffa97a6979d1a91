package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

/**
 * Non-player entity scoped placeholders default to the caster if no valid targeted entity reference is specified.
 *
 * <br>
 * <b>Placeholder Meta:</b>
 * <br>
 * {@link PlaceholderMeta} - The placeholder meta.
 * <br>
 * <br>
 * <b>Placeholder Arguments:</b>
 * <ul>
 *     <li>(Optional) - <code>caster</code> - The caster entity reference. Defaults to the skill caster entity reference.</li>
 *     <li>(Optional) - <code>target</code> - The target entity reference. Defaults to the skill caster entity reference.</li>
 *     <li>(Optional) - <code>entity</code> - The entity reference. Defaults to the skill caster entity reference.</li>
 * </ul>
 * <br>
 * <b>Placeholders:</b>
 * <ul>
 *     <li><code>entity.display</code> - The display name of the targeted entity.</li>
 *     <li><code>skill.caster.display</code> - The display name of the skill caster entity.</li>
 *     <li><code>skill.target.display</code> - The display name of the skill target entity.</li>
 * </ul>
 */
@MythicPlaceholder(placeholder = "display")
public class DisplayPlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {

    /**
     * This constructor unpacks the configuration parameters for this entity scoped placeholder.
     */
    public DisplayPlaceholder(EntityScopedPlaceholderArguments arguments) {
        // Entity reference arguments (caster, target, entity) are unpacked by the superclass.
        // Without one, the scope is the skill caster.
        super(arguments);
    }

    /**
     * This function is the core of the placeholder logic.
     *
     * @param placeholderContext The context of the placeholder request.
     * @return The placeholder value.
     */
    @Override
    public @Nullable String applyToScope(PlaceholderContext placeholderContext) {
        // Assumes the scope resolved an entity, since getName is called on it directly. A null
        // name passes through as the placeholder value, which the @Nullable return allows.
        return getEntity.get(placeholderContext).getName();
    }
}
