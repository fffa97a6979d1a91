package io.lumine.mythic.api.skills;

/**
 * A mechanic that runs other skills; it is cast once with all of its targets.
 */
public interface IMetaSkill extends INoTargetSkill {
}
