/*
 * Resolves a damage number for the scoped entity: a player's attack-damage attribute value, an
 * active mob's own damage value, or zero for any other entity. The number is returned from the
 * numeric entity-scoped hook, and a missing entity gives null rather than a number.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

/**
 * <b>Placeholder Meta:</b>
 * <br>
 * {@link SkillMetadata} - The skill metadata.
 * <br>
 * <br>
 * <b>Placeholder Arguments:</b>
 * <ul>
 *     <li>(Optional) - <code>caster</code> - The target entity reference. Defaults to the caster.</li>
 * </ul>
 * <br>
 * <b>Placeholders:</b>
 * <ul>
 *     <li><code>skill.caster.attributes.damage</code> - The entity's damage.</li>
 * </ul>
 *
 */
@MythicPlaceholder(placeholder = "damage", aliases = {"dmg", "d"})
public class DamagePlaceholder extends NumericEntityScopedPlaceholder {
    public DamagePlaceholder(EntityScopedPlaceholderArguments context) {
        super(context);
    }

    // The branches are tried in order, players first, so a player is never looked up as an active
    // mob.
    @Override public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        AbstractEntity entity = getEntity.get(placeholderContext);
        // Returning null here, not zero, keeps an unresolved entity reference distinct from an
        // entity that simply has no damage.
        if (entity == null) return null;

        if (entity.isPlayer()) {
            // Players are read through the Bukkit attribute found by the name ATTACK_DAMAGE, and
            // getValue gives that attribute's current value.
            return BukkitAdapter.adapt(entity.asPlayer()).getAttribute(BukkitAttribute.getAttribute("ATTACK_DAMAGE")).getValue();
        }
        else {
            // Only entities that getActiveMob matches to an active mob report a configured damage
            // value.
            final ActiveMob am = this.getActiveMob(entity);
            if (am != null) {
                return am.getDamage();
            }
        }

        // Non-player entities with no active mob, such as plain vanilla creatures, end up here
        // with zero.
        return 0;
    }
}
