/*
 * Reports the attack cooldown of the scoped entity as a number. Players are read through Bukkit,
 * and every other entity resolves to 1, meaning no cooldown.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "attack_cooldown", version = "5.8", description = "returns a float value between 0 and 1. (1 = no cooldown)")
public class AttackCooldownPlaceholder extends NumericEntityScopedPlaceholder
{
	public AttackCooldownPlaceholder(EntityScopedPlaceholderArguments context) {
		super(context);
	}

	/**
	 * @return Cooldown between 0 and 1. Returns 1 (no cooldown) if Entity is not
	 *         a Player
	 */
	@Override
	@Nullable
	public Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext)
	{
		// The entity is resolved once and reused for both the player check and the lookup.
		AbstractEntity entity = getEntity.get(placeholderContext);
		if (entity.isPlayer())
		{
			// The abstract player is adapted to a Bukkit Player because the cooldown is read from
			// the Bukkit API, which reports it as a float.
			return BukkitAdapter.adapt(entity.asPlayer()).getAttackCooldown();
		}
		else
		{
			return 1;
		}
	}
}
