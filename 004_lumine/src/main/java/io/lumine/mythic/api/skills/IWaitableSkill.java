package io.lumine.mythic.api.skills;

import java.util.concurrent.CompletableFuture;

/**
 * A mechanic that the rest of its skill waits for; the future completes with true when the skill
 * may go on.
 */
public interface IWaitableSkill {

    /**
     * Completing with false means the remaining mechanics should not go on.
     */
    CompletableFuture<Boolean> completableExecution(SkillMetadata data);
}
