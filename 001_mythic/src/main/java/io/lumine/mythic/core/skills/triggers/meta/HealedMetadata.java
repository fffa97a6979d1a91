/*
 * Wraps a health-regain event as cancellable trigger data. It copies the heal amount and regain
 * reason at construction and writes them into the heal-amount and heal-cause skill variables,
 * while cancellation is always read live from the event.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.event.entity.EntityRegainHealthEvent;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class HealedMetadata extends SkillTriggerMetadata implements CancellableTriggerMetadata {
	private final EntityRegainHealthEvent event;
	private final AbstractEntity healed;
	private double amount;
	private String regainReason;

	public HealedMetadata(EntityRegainHealthEvent event, AbstractEntity healed) {
		this.event = event;
		this.healed = healed;

		// A snapshot: later changes to the event's amount are not seen, but setAmount changes what
		// gets written.
		this.amount = event.getAmount();
		this.regainReason = event.getRegainReason().toString();
	}

	@Override
	public boolean isCancelled() {
		return event.isCancelled();
	}

	@Override
	public void applyToSkillMetadata(SkillMetadata data) {
		data.getVariables().putDouble("heal-amount", amount);
		data.getVariables().putString("heal-cause", regainReason);
	}
}
