/*
 * Carries an entity-versus-entity damage event into a triggered skill's variables. The damage is
 * read from the event at construction. applyToSkillMetadata then writes the amount and the cause,
 * plus richer skill details when the damaged entity carries a "skill-damage" marker.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.damage.DamageMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

import java.util.Optional;

import lombok.Data;

import org.bukkit.event.entity.EntityDamageByEntityEvent;

@Data
public class PhysicalAttackMetadata extends SkillTriggerMetadata {
    private final EntityDamageByEntityEvent event;
    private double damage;

    public PhysicalAttackMetadata(EntityDamageByEntityEvent event) {
        this.event = event;
        // Final damage is copied once here; later changes to the event are not seen, though the
        // Lombok setter can overwrite it.
        this.damage = event.getFinalDamage();
    }

    @Override
    public void applyToSkillMetadata(SkillMetadata skillMetadata) {
        AbstractEntity damaged = BukkitAdapter.adapt(event.getEntity());
        // The "skill-damage" metadata on the victim holds the DamageMetadata of a skill hit, if
        // any.
        Optional<Object> maybeData = damaged.getMetadata("skill-damage");

        skillMetadata.getVariables().putString("damage-amount", String.valueOf(this.damage));
        if (maybeData.isPresent()) {
            DamageMetadata data = (DamageMetadata) maybeData.get();
            // We have the source. Throw it in there
            skillMetadata.getVariables().putObject("damage-metadata", data);
            // Skill hits report SKILL as the cause, while the event's own cause is kept under
            // real-damage-cause.
            skillMetadata.getVariables().putString("damage-cause", "SKILL");
            skillMetadata.getVariables().putString("real-damage-cause", event.getCause().toString());
            // A hit with no element is typed as SKILL.
            skillMetadata.getVariables().putString("damage-type", data.getElement() == null ? "SKILL" : data.getElement());
        } else {

            // Plain hits get only the event cause; damage-metadata and damage-type are not set.
            skillMetadata.getVariables().putString("damage-cause", event.getCause().toString());
        }
    }

}
