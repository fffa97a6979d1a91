/*
 * Names the kind of the target entity. Players give "PLAYER", tracked mythic mobs give their
 * configured internal type name, and any other entity falls back to its platform entity type text.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder="target.mythic_type")
public class TargetMythicTypePlaceholder implements EntityPlaceholder {
	/**
	 * Kept only to reach the plugin's mob manager during apply; config and args are discarded.
	 */
	private final PlaceholderExecutor manager;

	public TargetMythicTypePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		this.manager = manager;
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		// Players are checked first, so they never reach the mob lookup.
		if (entity.isPlayer()) {
			return "PLAYER";
		}
		ActiveMob am = manager.getPlugin().getMobManager().getMythicMobInstance(entity);
		// A null instance means the entity is untracked, so the Bukkit entity type's enum name,
		// such as ZOMBIE, is returned instead.
		if (am == null) {
			return entity.getBukkitEntity().getType().toString();
		}
		return am.getType().getInternalName();
	}

}
