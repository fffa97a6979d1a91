// Stand-in for SkillAPI's API: com.sucy.skill.api.enums.ExpSource, where given experience comes from.
package com.sucy.skill.api.enums;

/**
 * Only MOB, unlike SkillAPI's fuller enum.
 */
public enum ExpSource {
    MOB
}
