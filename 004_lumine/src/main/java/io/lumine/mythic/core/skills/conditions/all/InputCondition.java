/*
 * Checks that a player is pressing every configured input key at once, reading the keys from a
 * comma-separated option that defaults to forward.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.triggers.meta.InputState;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

@MythicCondition(
		author = "Kestrel",
		name = "input",
		aliases = { "hasinput", "playerinput" },
		description = "Checks if a player is pressing a specific input key"
)
public class InputCondition extends SkillCondition implements IEntityCondition {

	// Lowercased key names, immutable after construction; all of them must be pressed for the
	// check to pass.
	private final Set<String> requiredKeys;

	public InputCondition(String line, MythicLineConfig config) {
		super(line);
		String rawKeys = config.getString(new String[] { "input", "key", "keys", "k" }, this.conditionVar, "forward");
		this.requiredKeys = Set.copyOf(parseKeys(rawKeys));
	}

	@Override
	public boolean check(AbstractEntity entity) {
		Entity bukkitEntity = entity.getBukkitEntity();
		if (!(bukkitEntity instanceof Player player)) {
			return false;
		}
		try {
			// A NoSuchMethodError from getCurrentInput, thrown when the running server's API lacks
			// that method, or an UnsupportedOperationException turns into false instead of an
			// error.
			InputState state = InputState.from(player.getCurrentInput());
			for (String key : this.requiredKeys) {
				if (!state.isPressed(key)) {
					return false;
				}
			}
			return true;
		} catch (NoSuchMethodError | UnsupportedOperationException ignored) {
			return false;
		}
	}

	private static Set<String> parseKeys(String rawKeys) {
		Set<String> keys = new HashSet<>();
		if (rawKeys == null) {
			keys.add("forward");
			return keys;
		}
		// For example, ' Jump, SNEAK,, ' splits into ' Jump', ' SNEAK', '' and ' ', which become
		// {jump, sneak}. If every part is blank, the set falls back to forward.
		for (String part : rawKeys.split(",")) {
			String trimmed = part.trim().toLowerCase(Locale.ROOT);
			if (!trimmed.isEmpty()) {
				keys.add(trimmed);
			}
		}
		if (keys.isEmpty()) {
			keys.add("forward");
		}
		return keys;
	}
}
