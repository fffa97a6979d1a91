/*
 * Declares a condition tested against the skill's caster alone, returning true when the caster
 * passes it.
 */
package io.lumine.mythic.api.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;

public interface ICasterCondition extends ISkillCondition {

    boolean check(SkillCaster caster);
}
