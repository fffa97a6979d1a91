/*
 * Adds a Bukkit attribute modifier either to the caster (cast, the no-target path) or to a
 * targeted entity (castAtEntity), and can remove it again after a delay. The attribute is resolved
 * once at load. The name, amount and duration placeholders are resolved on every cast, so one
 * configured line can produce different modifiers. Both cast paths build a modifier, add it, and
 * schedule removal of that same modifier object when the resolved duration is positive.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.attribute.Attributable;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;

@MythicMechanic(name = "attributeModifier", description = "Adds an attribute modifier to the attributable target")
public class AttributeModifierMechanic extends SkillMechanic implements ITargetedEntitySkill, INoTargetSkill {

    @MythicField(name = "attribute", aliases = "attr", defValue = "GENERIC_LUCK", description = "The attribute to modify.")
    private final Attribute attribute;

    @MythicField(name = "operation", aliases = "op", defValue = "ADD_NUMBER", description = "The operation to perform for the attribute modifier.")
    private final AttributeModifier.Operation operation;

    @MythicField(name = "name", aliases = "modifierName", defValue = "<caster.uuid>", description = "The name of the attribute modifier.")
    private final PlaceholderString name;

    @MythicField(name = "amount", aliases = {"amt", "a"}, defValue = "0", description = "The amount to modify the attribute.")
    private final PlaceholderDouble amount;

    @MythicField(name = "duration", aliases = "dur", defValue = "0", description = "The duration of the attribute modifier in ticks.")
    private final PlaceholderDuration duration;

    public AttributeModifierMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        // Resolved once from the config. An unknown name leaves it null and only logs an error, so
        // the mechanic still loads and both cast methods then return INVALID_CONFIG.
        this.attribute = BukkitAttribute.getAttribute(mlc.getString(new String[]{"attribute", "attr"}));
        if (attribute == null) {
            MythicLogger.errorGenericConfig("Not a valid attribute given");
        }

        // A missing or unrecognised operation falls back to ADD_NUMBER after the given message is
        // reported.
        this.operation = mlc.getEnum(new String[]{"operation", "op"}, AttributeModifier.Operation.class, AttributeModifier.Operation.ADD_NUMBER, "Not a valid operation");

        this.name = mlc.getPlaceholderString(new String[]{"name", "modifierName"}, "<caster.uuid>");

        this.amount = mlc.getPlaceholderDouble(new String[] { "amount", "amt", "a" }, 0.0, new String[0]);

        // Plain numbers are read as ticks; with the default of 0, no timed removal is scheduled.
        this.duration = mlc.getPlaceholderDuration(new String[] { "duration", "dur" }, DurationUnit.TICKS, "0");
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        if (attribute == null) {
            return SkillResult.INVALID_CONFIG;
        }

        if (data.getCaster().getEntity().getBukkitEntity() instanceof Attributable entity) {

            // Placeholders are resolved with the caster's metadata only, since this path has no
            // separate target.
            AttributeModifier modifier = new AttributeModifier(this.name.get(data), this.amount.get(data), this.operation);
            entity.getAttribute(this.attribute).addModifier(modifier);

            int duration = this.duration.get(data).getTicks();

            // A zero or negative duration leaves the modifier on the entity with no removal
            // scheduled; for example, dur=40 removes it 40 ticks later.
            if (duration > 0) {

                // The lambda captures the exact modifier instance added above, so the delayed
                // removal refers to this cast's modifier.
                Schedulers.of(data.getCaster().getEntity().getBukkitEntity()).runLater(() -> entity.getAttribute(this.attribute).removeModifier(modifier), duration);
            }

            return SkillResult.SUCCESS;
        }

        return SkillResult.INVALID_TARGET;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (attribute == null) {
            return SkillResult.INVALID_CONFIG;
        }

        if (target.getBukkitEntity() instanceof Attributable entity) {

            // Resolving with the target lets name, amount and duration depend on the entity being
            // hit, so each target can get its own values.
            AttributeModifier modifier = new AttributeModifier(this.name.get(data, target), this.amount.get(data, target), this.operation);
            entity.getAttribute(this.attribute).addModifier(modifier);

            int duration = this.duration.get(data, target).getTicks();

            if (duration > 0) {

                // The delayed removal runs on the target's scheduler, not the caster's.
                Schedulers.of(target.getBukkitEntity()).runLater(() -> entity.getAttribute(this.attribute).removeModifier(modifier), duration);
            }

            return SkillResult.SUCCESS;
        }

        // Entities whose Bukkit form is not Attributable are reported as an invalid target rather
        // than counted as a success.
        return SkillResult.INVALID_TARGET;
    }
}
