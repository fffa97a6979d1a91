/*
 * Adds an attribute modifier to the caster or a target and can remove that same modifier after a
 * tick delay. The attribute and operation are resolved once in the constructor. Name, amount and
 * duration are placeholders resolved on each cast, and the targeted path resolves them against the
 * target. Each cast builds a new AttributeModifier, so repeated casts stack their modifiers, and a
 * timed cast removes only the instance it added.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.attribute.Attributable;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.attribute.AttributeModifier.Operation;

@MythicMechanic(
	name="attributeModifier",
	description="Adds an attribute modifier to the attributable target"
)
public class AttributeModifierMechanic extends SkillMechanic implements ITargetedEntitySkill, INoTargetSkill {

	@MythicField(
			name = "attribute",
			aliases = {"attr"},
			defValue = "GENERIC_LUCK",
			description = "The attribute to modify."
	)
	private final Attribute attribute;

	@MythicField(
			name = "operation",
			aliases = {"op"},
			defValue = "ADD_NUMBER",
			description = "The operation to perform for the attribute modifier."
	)
	private final Operation op;

	@MythicField(
			name = "name",
			aliases = {"modifierName"},
			defValue = "<caster.uuid>",
			description = "The name of the attribute modifier."
	)
	private final PlaceholderString name;

	@MythicField(
			name = "amount",
			aliases = {"amt","a"},
			defValue = "0",
			description = "The amount to modify the attribute."
	)
	private final PlaceholderDouble amount;

	@MythicField(
			name = "duration",
			aliases = {"dur"},
			defValue = "0",
			description = "The duration of the attribute modifier in ticks."
	)
	private final PlaceholderInt duration;

    public AttributeModifierMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        
        // A name that BukkitAttribute cannot resolve is logged here and leaves attribute null.
        // That makes every later cast return INVALID_CONFIG without touching the entity.
        this.attribute = BukkitAttribute.getAttribute(mlc.getString(new String[] {"attribute","attr"}));
        if (this.attribute == null) {
        	MythicLogger.errorGenericConfig("Not a valid attribute given");
        }
        // ADD_NUMBER is the operation used when the option is not given.
        this.op = mlc.getEnum(new String[] {"operation","op"}, Operation.class, Operation.ADD_NUMBER, "Not a valid operation");
        // The default name resolves to the caster's UUID, so modifiers from different casters get
        // different names.
        this.name = mlc.getPlaceholderString(new String[] {"name","modifierName"}, "<caster.uuid>");
        this.amount = mlc.getPlaceholderDouble(new String[] {"amount","amt","a"}, 0);
        this.duration = mlc.getPlaceholderInteger(new String[] {"duration","dur"}, 0);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
		if (this.attribute == null) return SkillResult.INVALID_CONFIG;
		var e = data.getCaster().getEntity().getBukkitEntity();

		if (!(e instanceof Attributable entity)) {
			return SkillResult.INVALID_TARGET;
		}
		
		// The operation is the one fixed at load; the name and amount are resolved against the
		// caster only.
		var modifier = new AttributeModifier(this.name.get(data), this.amount.get(data), op);
		entity.getAttribute(attribute).addModifier(modifier);
		
		var duration = this.duration.get(data);
		// A duration of zero or less leaves the modifier on until something else removes it. A
		// positive one removes the exact instance created above, looking the attribute instance up
		// again through getAttribute when the task runs.
		if (duration > 0) {
			Schedulers
				.of(data.getCaster().getEntity().getBukkitEntity())
				.runLater(() -> {
					entity.getAttribute(attribute).removeModifier(modifier);
				}, duration);
		}
		return SkillResult.SUCCESS;
	}

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		if (this.attribute == null) return SkillResult.INVALID_CONFIG;
		var e = target.getBukkitEntity();

		if (!(e instanceof Attributable entity)) {
			return SkillResult.INVALID_TARGET;
		}
		
		var modifier = new AttributeModifier(this.name.get(data, target), this.amount.get(data, target), op);
		entity.getAttribute(attribute).addModifier(modifier);
		
		// Unlike cast, this path resolves the duration with the target as well as the skill data.
		var duration = this.duration.get(data, target);
		if (duration > 0) {
			// Removal is scheduled against the target, which holds the modifier.
			Schedulers
					.of(e)
					.runLater(() -> entity.getAttribute(attribute).removeModifier(modifier), duration);
		}
		
		return SkillResult.SUCCESS;
	}

}
