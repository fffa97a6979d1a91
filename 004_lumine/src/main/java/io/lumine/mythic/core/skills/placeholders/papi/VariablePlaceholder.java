/*
 * Reads CASTER-scope variables for the "var" placeholder. With two or more arguments, the first is
 * tried as an online player name and then as an entity UUID, and the second is the variable name.
 * With exactly one argument, that variable is read from the requesting player's own registry. Each
 * path gets a registry from the variable manager and renders the result through textOf. The global
 * and world subclasses reuse textOf and getManager.
 */
package io.lumine.mythic.core.skills.placeholders.papi;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableManager;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.skills.variables.VariableScope;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

@MythicPAPIPlaceholder(placeholder = "var")
public class VariablePlaceholder extends PAPIPlaceholder<MythicBukkit> {

	public VariablePlaceholder(MythicBukkit plugin) {
		super(plugin);
	}

	@Override
	public String onPlaceholderRequest(OfflinePlayer playerAsPlayer, String[] args) {

		/*
		 * Parse for Player Var
		 */
		if (args.length > 1) {
			// The player-name lookup runs first, so text that matches an online player's name is
			// never tried as a UUID.
			Player maybePlayer = Bukkit.getPlayer(args[0]);
			if (maybePlayer != null) {
				AbstractPlayer apl = BukkitAdapter.adapt(maybePlayer);
				VariableRegistry registry = getManager().getRegistry(VariableScope.CASTER, apl);
				// A missing registry gives an empty string, which differs from the "[Undefined]"
				// returned for a missing variable.
				if (registry == null) return "";
				return textOf(registry.get(args[1]));
			} else {

				/*
				 * Attempt to parse as UUID
				 */
				try {
					// UUID.fromString throws on non-UUID text and is caught below. As a result,
					// malformed text and an unknown entity both return "[Error]".
					Entity maybeEntity = Bukkit.getEntity(UUID.fromString(args[0]));
					if (maybeEntity == null) return "[Error]";
					AbstractEntity ae = BukkitAdapter.adapt(maybeEntity);
					VariableRegistry registry = getManager().getRegistry(VariableScope.CASTER, ae);
					if (registry == null) return "";
					return textOf(registry.get(args[1]));
				} catch (Exception e) {
					e.printStackTrace();
					return "[Error]";
				}
			}
		}

		/*
		 * Parse for Self Var
		 */
		else if (args.length == 1) {
			// This reads from the requesting player's online instance rather than from a named
			// target.
			AbstractPlayer apl = BukkitAdapter.adapt(playerAsPlayer.getPlayer());
			VariableRegistry registry = getManager().getRegistry(VariableScope.CASTER, apl);
			if (registry == null) return "";
			return textOf(registry.get(args[0]));
		} else {
			// Reached only when no arguments were given.
			return "[Undefined]";
		}
	}

	// An undefined variable reads as "[Undefined]".
	protected static String textOf(Variable variable) {
		return variable != null ? variable.toString() : "[Undefined]";
	}

	/**
	 * Shared with the global and world subclasses so they all use the same manager.
	 */
	protected VariableManager getManager() {
		return this.getPlugin().getVariableManager();
	}
}
