package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.config.MythicConfig;

/**
 * A skill that can be run with a skill metadata: a configured meta skill or a single mechanic.
 */
public interface Skill {

    String getInternalName();

    MythicConfig getConfig();

    boolean isUsable(SkillMetadata data);

    boolean isUsable(SkillMetadata data, SkillTrigger cause);

    boolean onCooldown(SkillCaster caster);

    default boolean isUsableFromCaster(SkillMetadata data) {
        return this.isUsable(data);
    }

    void execute(SkillMetadata data);

    /**
     * Whether the skill was written inline ([ - mechanic - mechanic ]) rather than by name.
     */
    default boolean isInlineSkill() {
        return false;
    }

    /**
     * Records something that runs this skill.
     */
    default void addParent(SkillHolder parent) {
    }

    /**
     * Checks with isUsable(data), without a trigger, so checks that only the two-argument form
     * makes are not applied. Returns whether the skill ran.
     */
    default boolean executeIfUsable(SkillMetadata data) {
        if (!this.isUsable(data)) return false;
        this.execute(data);
        return true;
    }
}
