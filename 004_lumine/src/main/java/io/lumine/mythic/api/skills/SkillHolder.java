package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.packs.Pack;

/**
 * Something that holds skills: a mob type, a meta skill, a mechanic running other skills.
 */
public interface SkillHolder {

    String getInternalName();

    Pack getPack();
}
