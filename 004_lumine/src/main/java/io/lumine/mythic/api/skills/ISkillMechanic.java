package io.lumine.mythic.api.skills;

/**
 * A mechanic: a skill line's action. The casting forms are {@link INoTargetSkill},
 * {@link ITargetedEntitySkill} and {@link ITargetedLocationSkill}.
 */
public interface ISkillMechanic {

    /**
     * Defaults to main-thread only. A mechanic that may run elsewhere must override this.
     */
    default ThreadSafetyLevel getThreadSafetyLevel() {
        return ThreadSafetyLevel.SYNC_ONLY;
    }
}
