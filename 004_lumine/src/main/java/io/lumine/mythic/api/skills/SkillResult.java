package io.lumine.mythic.api.skills;

/**
 * The outcome of casting a mechanic.
 */
public enum SkillResult {
    /**
     * Every value but SUCCESS names a reason the cast did not go through.
     */
    SUCCESS,
    CONDITION_FAILED,
    INVALID_TARGET,
    INVALID_CONFIG,
    INVALID_VERSION,
    REQUIRES_PREMIUM,
    MISSING_COMPATIBILITY,
    ERROR;
}
