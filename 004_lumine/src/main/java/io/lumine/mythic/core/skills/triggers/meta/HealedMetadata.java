/*
 * Records a health-regain event's amount and reason for a skill trigger, and publishes them as the
 * "heal-amount" and "heal-cause" variables.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

import lombok.Data;

import org.bukkit.event.entity.EntityRegainHealthEvent;

@Data
public class HealedMetadata extends SkillTriggerMetadata {
    private final EntityRegainHealthEvent event;
    private final AbstractEntity healed;

    private double amount;
    private String regainReason;

    /**
     * Amount and reason are captured here, so later changes to the event do not reach the
     * variables.
     */
    public HealedMetadata(EntityRegainHealthEvent event, AbstractEntity healed) {
        this.event = event;
        this.healed = healed;
        this.amount = event.getAmount();

        // The reason is kept as the string form of the event's regain reason, and heal-cause
        // receives exactly that text.
        this.regainReason = event.getRegainReason().toString();
    }

    @Override
    public void applyToSkillMetadata(SkillMetadata skillMetadata) {
        skillMetadata.getVariables().putDouble("heal-amount", this.amount);
        skillMetadata.getVariables().putString("heal-cause", regainReason);

    }
}
