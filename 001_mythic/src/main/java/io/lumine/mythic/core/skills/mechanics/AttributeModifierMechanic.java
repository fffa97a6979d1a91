/*
 * Applies a Bukkit attribute modifier to the caster (cast) or to a targeted entity (castAtEntity),
 * and can schedule its removal after a set time. The modifier is built from the configured
 * attribute, operation, name, amount and duration. The constructor parses every option once. Name,
 * amount and duration are placeholders, resolved again on every cast against the skill metadata,
 * and also against the target in the targeted case. Adding and removing the modifier both go
 * through the region scheduler of the entity that carries it, while the delayed-removal timer is
 * always scheduled on the caster.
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
import org.bukkit.entity.Entity;

@MythicMechanic(
		name = "attributeModifier",
		description = "Adds an attribute modifier to the attributable target"
)
public class AttributeModifierMechanic extends SkillMechanic implements ITargetedEntitySkill, INoTargetSkill {

    /**
     * Holds null when the configured name does not resolve; both cast paths then return
     * INVALID_CONFIG before touching any entity.
     */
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
    private final AttributeModifier.Operation operation;
    @MythicField(
            name = "name",
            aliases = {"modifierName"},
            defValue = "<caster.uuid>",
            description = "The name of the attribute modifier."
    )
    private final PlaceholderString name;
    @MythicField(
            name = "amount",
            aliases = {"amt", "a"},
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
    private final PlaceholderDuration duration;

    public AttributeModifierMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        // Declares this mechanic SYNC_ONLY, since it changes live entity attributes.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        this.attribute = BukkitAttribute.getAttribute(mlc.getString(new String[]{"attribute", "attr"}));
        // An unknown attribute is only logged; construction continues so the other options still
        // parse, and the null is caught at cast time.
        if (this.attribute == null) {
            MythicLogger.errorGenericConfig("Not a valid attribute given");
        }
        // ADD_NUMBER is the default handed to getEnum, and the string is the error text it uses
        // for a bad value.
        this.operation = mlc.getEnum(new String[]{"operation", "op"}, AttributeModifier.Operation.class, AttributeModifier.Operation.ADD_NUMBER, "Not a valid operation");
        // The default is a placeholder, so with no name set each cast names the modifier after the
        // caster's UUID as resolved at that moment.
        this.name = mlc.getPlaceholderString(new String[]{"name", "modifierName"}, "<caster.uuid>");
        this.amount = mlc.getPlaceholderDouble(new String[]{"amount", "amt", "a"}, 0d);
        this.duration = mlc.getPlaceholderDuration(new String[]{"duration", "dur"}, DurationUnit.TICKS, "0");
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        if (this.attribute == null) return SkillResult.INVALID_CONFIG;
        // The plain cast targets the caster itself; a caster whose Bukkit entity is not
        // Attributable yields INVALID_TARGET.
        if (data.getCaster().getEntity().getBukkitEntity() instanceof Attributable entity) {
            // A new modifier object is made on every cast, and the delayed removal below captures
            // and removes this same instance.
            AttributeModifier modifier = new AttributeModifier(this.name.get(data), this.amount.get(data), this.operation);
            // Converted to ticks, e.g. duration=40 removes the modifier 40 ticks after the cast; 0
            // or less schedules no removal, so the modifier stays on.
            int duration = this.duration.get(data).getTicks();
            Entity casterEntity = data.getCaster().getEntity().getBukkitEntity();
            // The add is deferred to the entity's region scheduler rather than run inline, so cast
            // can return SUCCESS before the modifier is actually in place.
            Schedulers.runOnRegion(casterEntity, () -> {
                entity.getAttribute(this.attribute).addModifier(modifier);
            });
            if (duration > 0) {
                // When the timer fires, the removal is handed back to the entity's region
                // scheduler instead of running in the timer's own context.
                Schedulers.of(casterEntity).runLater(() -> Schedulers.runOnRegion(casterEntity, () -> {
                    entity.getAttribute(this.attribute).removeModifier(modifier);
                }), (long) duration);
            }
            return SkillResult.SUCCESS;
        } else {
            return SkillResult.INVALID_TARGET;
        }
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (this.attribute == null) return SkillResult.INVALID_CONFIG;
        if (target.getBukkitEntity() instanceof Attributable entity) {
            // Placeholders here resolve with the target as well, so the name or amount can depend
            // on values of the target.
            AttributeModifier modifier = new AttributeModifier(this.name.get(data, target), this.amount.get(data, target), this.operation);
            int duration = this.duration.get(data, target).getTicks();
            Entity targetEntity = target.getBukkitEntity();
            // The add runs on the target's region, not the caster's.
            Schedulers.runOnRegion(targetEntity, () -> {
                entity.getAttribute(this.attribute).addModifier(modifier);
            });
            if (duration > 0) {
                // The timer runs on the caster's scheduler, but the removal itself still runs on
                // the target's region.
                Schedulers.of(data.getCaster().getEntity().getBukkitEntity()).runLater(() -> Schedulers.runOnRegion(targetEntity, () -> {
                    entity.getAttribute(this.attribute).removeModifier(modifier);
                }), (long) duration);
            }
            return SkillResult.SUCCESS;
        } else {
            return SkillResult.INVALID_TARGET;
        }
    }
}
