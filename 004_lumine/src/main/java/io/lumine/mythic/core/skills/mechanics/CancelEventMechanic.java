/*
 * Cancels the event that triggered the skill. After loading, it also walks up from this mechanic
 * through its parent skills and marks each one sync-only. The walk uses a visited set, follows
 * every parent of a meta skill but only the single optional parent of a mechanic, and stops at
 * parents that are not skills, such as mob types.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillHolder;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.core.mobs.MobType;
import io.lumine.mythic.core.skills.AbstractSkill;
import io.lumine.mythic.core.skills.MetaSkill;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;

@MythicMechanic(
        author = "Kestrel Moor",
        name = "cancelEvent",
        description = "Cancels the calling event"
)
public class CancelEventMechanic extends SkillMechanic implements INoTargetSkill {

    public CancelEventMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.EITHER;
        // Queued to run after loading instead of during construction; the mechanic itself stays
        // EITHER, and only its parents change.
        getPlugin().getClock().queueAfterLoad(() -> setParentSync(this));
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        data.cancelEvent();
        return SkillResult.SUCCESS;
    }

    // Marks every parent skill up the chain as sync-only
    private void setParentSync(AbstractSkill skill) {
        // Records skills already seen, so a skill reached twice, or meta skills that call each
        // other in a cycle, is processed once and the recursion ends.
        Set<AbstractSkill> visitedSkills = Sets.newConcurrentHashSet();
        setParentSyncInternal(skill, visitedSkills);
    }

    private void setParentSyncInternal(AbstractSkill skill, Collection<AbstractSkill> visitedSkills) {
        if (visitedSkills.contains(skill)) return;
        visitedSkills.add(skill);

        Collection<SkillHolder> parents = Lists.newArrayList();
        // A meta skill may have several parents; a mechanic has at most one, and the walk stops at
        // a mechanic without one.
        if (skill instanceof MetaSkill metaSkill) parents.addAll(metaSkill.getParents());
        else if (skill instanceof SkillMechanic skillMechanic) {
            Optional<SkillHolder> maybeParent = skillMechanic.getParent();
            if (maybeParent.isEmpty()) return;
            parents.add(maybeParent.get());
        }

        for (SkillHolder parent : parents) {
            // Only skill parents are changed and followed; a MobType parent, or any other holder,
            // ends that branch.
            if (parent instanceof AbstractSkill abstractSkill) {
                abstractSkill.setThreadSafetyLevel(ThreadSafetyLevel.SYNC_ONLY);
                setParentSyncInternal(abstractSkill, visitedSkills);
            } else if (parent instanceof MobType type) {
            }
        }
    }
}
