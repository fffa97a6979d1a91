/*
 * Sets the base value of one attribute on the caster or a target entity, optionally reverting it
 * after a tick delay. Both cast paths resolve the attribute by name and record the pre-change base
 * value in a static map keyed by entity UUID and attribute. A second static map counts the reverts
 * still pending for that key. Each scheduled revert calls restoreOriginal, and only the last
 * outstanding one for a key writes the recorded value back. So overlapping timed casts restore the
 * value from before the first of them.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.attribute.Attributable;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

@MythicMechanic(
	name="attribute",
	aliases= {"setAttribute"},
	description="Sets the mob's attribute"
)
public class AttributeMechanic extends SkillMechanic implements ITargetedEntitySkill, INoTargetSkill {

	@MythicField(
			name = "attribute",
			aliases = {"attr"},
			defValue = "GENERIC_LUCK",
			description = "The attribute to modify."
	)
	private final String attribute;

	@MythicField(
			name = "amount",
			aliases = {"amt", "a"},
			defValue = "0",
			description = "The amount by which to modify the attribute."
	)
	private final PlaceholderDouble amount;

	@MythicField(
			name = "duration",
			aliases = {"dur"},
			defValue = "0",
			description = "The duration of the attribute modification in ticks."
	)
	private final PlaceholderInt duration;

	// Shared by every instance and both cast paths. originals holds the base value to restore, and
	// pending holds the number of reverts still scheduled for the same key.
	private static final Map<String, Double> originals = new ConcurrentHashMap<>();
	private static final Map<String, Integer> pending = new ConcurrentHashMap<>();

	// compute returns null, which removes the mapping, when the count is missing or at 1;
	// otherwise it decrements. Example: two overlapping timed casts leave pending at 2. The first
	// revert drops it to 1 and changes nothing; the second removes it and restores the stored
	// base.
	private void restoreOriginal(String key, AttributeInstance attr) {
		if (pending.compute(key, (k, v) -> v == null || v <= 1 ? null : v - 1) == null) {
			Double original = originals.remove(key);
			if (original != null) {
				attr.setBaseValue(original);
			}
		}
	}

    
    public AttributeMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		
		// The attribute is kept as a name and resolved on each cast, so an unknown name yields
		// INVALID_CONFIG at cast time, not at load.
		this.attribute = mlc.getString(new String[] {"attribute","attr"}, "GENERIC_LUCK");
		this.amount = mlc.getPlaceholderDouble(new String[] { "amount", "amt", "a" }, 0);
		this.duration = mlc.getPlaceholderInteger(new String[] {"duration","dur"}, 0);
	}

    @Override
    public SkillResult cast(SkillMetadata data) {
        var e = data.getCaster().getEntity().getBukkitEntity();

		if (!(e instanceof Attributable entity)) {
			return SkillResult.INVALID_TARGET;
		}

		// Any Throwable, including a failure when the entity has no instance of this attribute, is
		// printed and reported as INVALID_CONFIG.
		try {
			// Both the caster and targeted paths resolve the name through BukkitAttribute.
			Attribute bukkitAttribute = BukkitAttribute.getAttribute(this.attribute);

			if (bukkitAttribute == null) {
				return SkillResult.INVALID_CONFIG;
			}

			AttributeInstance attr = entity.getAttribute(bukkitAttribute);

			// Base value captured before the change so the delayed task can put it back; a second
			// cast within the duration reuses the value held from the first one.
			final var key = e.getUniqueId() + ":" + bukkitAttribute;
			final var original = originals.getOrDefault(key, attr.getBaseValue());

			attr.setBaseValue(this.amount.get(data));

			var duration = this.duration.get(data);

			// A duration of 0 or less makes the change lasting and records nothing. A revert
			// already pending for the same key will still restore its stored value later.
			if (duration > 0) {
				originals.putIfAbsent(key, original);
				pending.merge(key, 1, Integer::sum);
				Schedulers.of(data.getCaster().getEntity().getBukkitEntity()).runLater(() -> {
					restoreOriginal(key, attr);
				}, duration);
			}

			return SkillResult.SUCCESS;
		} catch (final Throwable ex) {
			ex.printStackTrace();
			return SkillResult.INVALID_CONFIG;
		}
	}

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		var e = target.getBukkitEntity();

		if (!(e instanceof Attributable entity)) {
			return SkillResult.INVALID_TARGET;
		}

		try {
			Attribute bukkitAttribute = BukkitAttribute.getAttribute(this.attribute);

			if (bukkitAttribute == null) {
				return SkillResult.INVALID_CONFIG;
			}

			AttributeInstance attr = entity.getAttribute(bukkitAttribute);
			
			final var key = e.getUniqueId() + ":" + bukkitAttribute;
			final var original = originals.getOrDefault(key, attr.getBaseValue());

			attr.setBaseValue(this.amount.get(data, target));

			// The amount is resolved with the target, but the duration is resolved only with the
			// skill data.
			var duration = this.duration.get(data);

			if (duration > 0) {
				originals.putIfAbsent(key, original);
				pending.merge(key, 1, Integer::sum);
				// The revert is scheduled through the caster's entity, while it writes to the
				// target's attribute instance.
				Schedulers.of(data.getCaster().getEntity().getBukkitEntity()).runLater(() -> {
					restoreOriginal(key, attr);
				}, duration);
			}

			return SkillResult.SUCCESS;
		} catch (final Throwable ex) {
			ex.printStackTrace();
			return SkillResult.INVALID_CONFIG;
		}
	}

}
