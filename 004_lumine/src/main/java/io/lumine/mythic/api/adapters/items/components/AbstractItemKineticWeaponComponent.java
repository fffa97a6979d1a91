/*
 * Parses kinetic weapon settings from an item's config section into optional fields and passes
 * this component to the stack's applyKineticWeaponComponent when the item is built. Each field is
 * filled only when its key is present, so null means unset. Negative tick counts are logged and
 * clamped to 0. The two sound names go through MythicConfig.normalizeNamespacedKey. Three nested
 * condition sections are each read by parseCondition into a ConditionConfig, or null when the
 * section sets none of its three values.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import lombok.Data;

@Data
public class AbstractItemKineticWeaponComponent implements AbstractItemComponent {

    /**
     * Boxed types let null mean the key was absent, which stays distinct from an explicit 0.
     */
    private Integer contactCooldownTicks;
    private Integer delayTicks;
    private Float forwardMovement;
    private Float damageMultiplier;
    private String sound;
    private String hitSound;
    private ConditionConfig damageConditions;
    private ConditionConfig knockbackConditions;
    private ConditionConfig dismountConditions;

    public AbstractItemKineticWeaponComponent(MythicItem mythicItem, MythicConfig config) {
        if (config.isSet("ContactCooldownTicks")) {
            this.contactCooldownTicks = config.getInteger("ContactCooldownTicks");
            // For example, ContactCooldownTicks: -5 logs an error and stores 0.
            if (this.contactCooldownTicks < 0) {
                MythicLogger.errorGenericConfig(config, "KineticWeapon.ContactCooldownTicks cannot be less than 0, using 0 instead");
                this.contactCooldownTicks = 0;
            }
        }
        if (config.isSet("DelayTicks")) {
            this.delayTicks = config.getInteger("DelayTicks");
            if (this.delayTicks < 0) {
                MythicLogger.errorGenericConfig(config, "KineticWeapon.DelayTicks cannot be less than 0, using 0 instead");
                this.delayTicks = 0;
            }
        }
        // The float values get no range check and are stored as read.
        if (config.isSet("ForwardMovement")) {
            this.forwardMovement = config.getFloat("ForwardMovement");
        }
        if (config.isSet("DamageMultiplier")) {
            this.damageMultiplier = config.getFloat("DamageMultiplier");
        }
        if (config.isSet("Sound")) {
            this.sound = MythicConfig.normalizeNamespacedKey(config.getString("Sound"));
        }
        if (config.isSet("HitSound")) {
            this.hitSound = MythicConfig.normalizeNamespacedKey(config.getString("HitSound"));
        }
        if (config.isSet("DamageConditions")) {
            // A section that is present but sets none of the three condition values yields null,
            // the same as leaving the section out.
            this.damageConditions = parseCondition(config.getNestedConfig("DamageConditions"));
        }
        if (config.isSet("KnockbackConditions")) {
            this.knockbackConditions = parseCondition(config.getNestedConfig("KnockbackConditions"));
        }
        if (config.isSet("DismountConditions")) {
            this.dismountConditions = parseCondition(config.getNestedConfig("DismountConditions"));
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyKineticWeaponComponent(dropMetadata, this);
    }

    // Returns null when none of the condition values are set
    private ConditionConfig parseCondition(MythicConfig config) {
        // Each value is read only when its key is set, so a missing key stays null rather than
        // taking a default.
        Integer maxDurationTicks = config.isSet("MaxDurationTicks") ? config.getInteger("MaxDurationTicks") : null;
        Float minSpeed = config.isSet("MinSpeed") ? config.getFloat("MinSpeed") : null;
        Float minRelativeSpeed = config.isSet("MinRelativeSpeed") ? config.getFloat("MinRelativeSpeed") : null;

        // For example, a MaxDurationTicks of -3 is logged and stored as 0. A missing value stays
        // null and skips the check.
        if (maxDurationTicks != null && maxDurationTicks < 0) {
            MythicLogger.errorGenericConfig(config, "KineticWeapon condition MaxDurationTicks cannot be less than 0, using 0 instead");
            maxDurationTicks = 0;
        }

        if (maxDurationTicks == null && minSpeed == null && minRelativeSpeed == null)
            return null;

        // A partial section is kept: one with only MinSpeed: 1.5 gives maxDurationTicks null,
        // minSpeed 1.5 and minRelativeSpeed null.
        return new ConditionConfig(maxDurationTicks, minSpeed, minRelativeSpeed);
    }

    @Data
    public static class ConditionConfig {
        private final Integer maxDurationTicks;
        private final Float minSpeed;
        private final Float minRelativeSpeed;
    }
}
