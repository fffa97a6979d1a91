package io.lumine.mythic.api.skills.targeters;

/**
 * A targeter; what it finds is given by {@link IEntityTargeter} or {@link ILocationTargeter}.
 */
public interface ISkillTargeter {
}
