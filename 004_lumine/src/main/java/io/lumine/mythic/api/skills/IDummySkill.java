package io.lumine.mythic.api.skills;

/**
 * Marks a mechanic that is not cast itself but changes how the following mechanics of its skill
 * are run (delays, waits).
 */
public interface IDummySkill {
}
