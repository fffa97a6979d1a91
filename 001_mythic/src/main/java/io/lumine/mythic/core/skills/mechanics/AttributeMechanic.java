/*
 * Sets the base value of a named entity attribute on either the caster (cast) or a target
 * (castAtEntity). When the duration is positive, the earlier base value is put back after that
 * many ticks. cast works inline and is marked sync-only. castAtEntity resolves the amount and
 * duration first, then changes the attribute inside a task on the target's region and sends the
 * later restore back through that region. An exception in the guarded part is printed and reported
 * as INVALID_CONFIG.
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
import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.attribute.Attributable;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;

@MythicMechanic(name = "attribute", aliases = {"setAttribute"}, description = "Sets the mob's attribute")
public class AttributeMechanic extends SkillMechanic implements ITargetedEntitySkill, INoTargetSkill {
    // Name handed to BukkitAttribute.getAttribute; a name it cannot resolve yields INVALID_CONFIG.
    @MythicField(name = "attribute", aliases = {"attr"}, defValue = "GENERIC_LUCK", description = "The attribute to modify.")
    private final String attribute;
    @MythicField(name = "amount", aliases = {"amt", "a"}, defValue = "0", description = "The amount by which to modify the attribute.")
    private final PlaceholderDouble amount;
    // Zero or less keeps the new base value; a positive tick count schedules a restore.
    @MythicField(name = "duration", aliases = {"dur"}, defValue = "0", description = "The duration of the attribute modification in ticks.")
    private final PlaceholderDuration duration;

    public AttributeMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // Declares the mechanic sync-only; cast changes the caster's attribute directly, without a
        // region task.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        attribute = mlc.getString(new String[]{"attribute", "attr"}, "GENERIC_LUCK");
        this.amount = mlc.getPlaceholderDouble(new String[]{"amount", "amt", "a"}, 0D);
        duration = mlc.getPlaceholderDuration(new String[]{"duration", "dur"}, DurationUnit.TICKS, "0");
    }

    // Works on the caster's own entity; a caster that is not Attributable gives INVALID_TARGET.
    @Override
    public SkillResult cast(SkillMetadata data) {
        if (data.getCaster().getEntity().getBukkitEntity() instanceof Attributable) {

            Attributable entity = ((Attributable)data.getCaster().getEntity().getBukkitEntity());
            try {
                Attribute bukkitAttribute = BukkitAttribute.getAttribute(attribute);
                if (bukkitAttribute == null) {
                    return SkillResult.INVALID_CONFIG;
                }
                AttributeInstance attr = entity.getAttribute(bukkitAttribute);
                // The base value before the change is kept for the delayed restore. Example: base
                // 4, amount 10, duration 40 gives 10 now and 4 again 40 ticks later.
                double original = attr.getBaseValue();
                attr.setBaseValue(amount.get(data));

                // Restore the previous base value once the duration runs out
                int duration = this.duration.get(data).getTicks();
                if (duration > 0) {
                    Schedulers.of(data.getCaster().getEntity().getBukkitEntity())
                            .runLater(() -> attr.setBaseValue(original), duration);
                }
                return SkillResult.SUCCESS;
            } catch (Throwable ex) {
                // Any failure in the block lands here, including a null AttributeInstance when the
                // entity has no such attribute.
                ex.printStackTrace();
                return SkillResult.INVALID_CONFIG;
            }
        }
        return SkillResult.INVALID_TARGET;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (target.getBukkitEntity() instanceof Attributable) {
            Attributable entity = ((Attributable)target.getBukkitEntity());
            try {
                // Looks the attribute up through the adapter. An unknown name returns
                // INVALID_CONFIG here, before anything is scheduled.
                Attribute bukkitAttribute = BukkitAttribute.getAttribute(attribute);
                if (bukkitAttribute == null) {
                    return SkillResult.INVALID_CONFIG;
                }
                // Amount and duration are resolved with the target in context, on the calling
                // thread, before anything is scheduled.
                double newValue = amount.get(data, target);
                int duration = this.duration.get(data, target).getTicks();
                Entity targetEntity = target.getBukkitEntity();
                // The attribute is read and changed only inside this task, so the captured
                // original is the value present when the task runs.
                Schedulers.runOnRegion(targetEntity, () -> {
                    AttributeInstance attr = entity.getAttribute(bukkitAttribute);
                    double original = attr.getBaseValue();
                    attr.setBaseValue(newValue);

                    if (duration > 0) {
                        // The delay is counted on the caster's scheduler, and the restore itself
                        // is sent back to the target's region, where the attribute belongs.
                        Schedulers.of(data.getCaster().getEntity().getBukkitEntity())
                            .runLater(() ->
                            Schedulers.runOnRegion(targetEntity, () -> attr.setBaseValue(original)), duration);
                    }
                });
                // SUCCESS is returned once the task is handed off; the attribute change itself
                // happens inside it.
                return SkillResult.SUCCESS;
            } catch (Throwable ex) {
                ex.printStackTrace();
                return SkillResult.INVALID_CONFIG;
            }
        }
        return SkillResult.INVALID_TARGET;
    }

}
