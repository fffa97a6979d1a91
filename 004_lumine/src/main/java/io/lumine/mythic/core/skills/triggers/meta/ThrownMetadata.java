/*
 * Carries who threw something, the throw velocity and two strengths, and publishes them as skill
 * variables. Lombok builds the constructor over all four fields in declaration order, plus getters
 * and value-based equality.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@EqualsAndHashCode
@RequiredArgsConstructor
public class ThrownMetadata extends SkillTriggerMetadata {
    private final AbstractEntity thrower;
    private final AbstractVector throwVelocity;
    private final float throwStrength;
    private final float throwStrengthY;
    @Override
    public void applyToSkillMetadata(SkillMetadata skillMetadata) {
        skillMetadata.getVariables().putObject("thrower", thrower);
        skillMetadata.getVariables().putObject("throw-velocity", throwVelocity);
        // The float strengths are widened to double when stored.
        skillMetadata.getVariables().putDouble("throw-strength", throwStrength);
        skillMetadata.getVariables().putDouble("throw-strength-y", throwStrengthY);
    }
}
