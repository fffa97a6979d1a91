/*
 * Mechanic form whose cast receives only the metadata, no separate target.
 */
package io.lumine.mythic.api.skills;

public interface INoTargetSkill extends ISkillMechanic {

    SkillResult cast(SkillMetadata data);
}
