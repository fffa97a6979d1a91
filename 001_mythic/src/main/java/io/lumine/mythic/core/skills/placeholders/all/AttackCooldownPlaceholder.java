/*
 * Resolves the scoped player's attack cooldown as a number. It prefers a value stored in the
 * running skill's variables when the same player cast that skill, and otherwise reads the live
 * value from Bukkit.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "attack_cooldown",
        version = "5.8",
        description = "returns a float value between 0 and 1. (1 = no cooldown)")
public class AttackCooldownPlaceholder extends NumericEntityScopedPlaceholder {
    public AttackCooldownPlaceholder(EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        final var entity = getEntity.get(placeholderContext);
        if (entity != null && entity.isPlayer()) {
            final var meta = (SkillMetadata) placeholderContext.getSkillMetadata().orElse(null);
            // The stored hit-attack-cooldown variable is used only when the caster's entity has
            // the same UUID as the scoped entity, so scoping to another player falls through to
            // that player's live cooldown.
            if (meta != null && meta.getVariables().has("hit-attack-cooldown") && meta.getCaster() != null && meta.getCaster().getEntity() != null && meta.getCaster().getEntity().getUniqueId().equals(entity.getUniqueId())) {
                return meta.getVariables().getDouble("hit-attack-cooldown");
            }
            return BukkitAdapter.adapt(entity.asPlayer()).getAttackCooldown();
        }

        // A null entity or a non-player yields 1, the no-cooldown value.
        return 1;
    }
}
