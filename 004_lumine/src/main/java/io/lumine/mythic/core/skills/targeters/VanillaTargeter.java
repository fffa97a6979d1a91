/*
 * Hands a vanilla selector string to the server's selector parser and adapts each matched entity.
 * The caster's entity is the command sender, so relative parts such as distance resolve from it.
 * When there is no caster entity, the console is the sender. The selector is normalized once in
 * the constructor, and a selector the server rejects is logged and gives an empty list.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;

/**
 * A vanilla entity selector ({@code @e[type=zombie,distance=..10]}, {@code @p}, {@code @a},
 * {@code @r}), resolved by the server from the caster.
 */
public class VanillaTargeter extends IEntitySelector {

	private final String selector;

	public VanillaTargeter(SkillExecutor manager, MythicLineConfig mlc, String selector) {
		super(manager, mlc);
		this.targetAll = true;
		// Null is treated as empty and surrounding whitespace is dropped, so that a leading @ is
		// found, e.g. " e[type=zombie]" becomes "@e[type=zombie]".
		final String line = selector == null ? "" : selector.trim();
		this.selector = line.startsWith("@") ? line : "@" + line;
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		final List<AbstractEntity> targets = new ArrayList<>();
		try {
			// Both getEntity() calls sit behind the null check, so a caster with no entity falls
			// back to the console on the next line instead of throwing.
			final Entity casterEntity = data.getCaster().getEntity() == null ? null : data.getCaster().getEntity().getBukkitEntity();
			final CommandSender sender = casterEntity != null ? casterEntity : Bukkit.getConsoleSender();
			for (Entity entity : Bukkit.selectEntities(sender, this.selector)) {
				targets.add(BukkitAdapter.adapt(entity));
			}
		} catch (IllegalArgumentException ex) {
			// Only IllegalArgumentException is caught here; any other exception from
			// selectEntities still propagates to the caller.
			MythicLogger.errorTargeterConfig(this, this.config, "Invalid vanilla selector '" + this.selector + "'");
		}
		return targets;
	}
}
