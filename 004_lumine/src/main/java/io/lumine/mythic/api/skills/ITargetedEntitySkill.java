/*
 * Mechanic form cast at a single entity, with the shared metadata.
 */
package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;

public interface ITargetedEntitySkill extends ISkillMechanic {

    SkillResult castAtEntity(SkillMetadata data, AbstractEntity target);
}
