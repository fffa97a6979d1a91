/*
 * Mechanic form cast at a single location, with the shared skill metadata.
 */
package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractLocation;

public interface ITargetedLocationSkill extends ISkillMechanic {

    SkillResult castAtLocation(SkillMetadata data, AbstractLocation target);
}
