package io.lumine.mythic.api.skills.conditions;

/**
 * A condition; what it tests is given by the check forms it implements (entity, location,
 * caster, skill metadata, comparisons).
 */
public interface ISkillCondition {
}
