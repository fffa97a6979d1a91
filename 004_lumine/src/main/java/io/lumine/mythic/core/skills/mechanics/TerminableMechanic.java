/*
 * Runs an aura on an entity or location target that stops early once its terminate conditions all
 * pass. Each cast creates a Tracker. On every tick its auraTick checks the conditions again
 * against a fresh metadata clone. While any condition fails, the normal aura tick runs. When all
 * of them pass, the onterminate skill is cast from a branch metadata, and then both the metadata
 * and the tracker are terminated. The conditions are parsed in the constructor, and the
 * onterminate skill is resolved later in a queued second pass.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

@MythicMechanic(
        author = "AuthorThree",
        name = "terminable",
        aliases = { "stoppable", "cancelable", "exit", "terminatable" },
        description = "Applies an aura that can be fully canceled from execution if a condition is met."
)
public class TerminableMechanic extends Aura implements ITargetedEntitySkill, ITargetedLocationSkill {
    protected String terminateString;
    protected List<SkillCondition> terminateCondition = null;
    protected String onTerminateSkillName;
    protected Optional<Skill> onTerminateSkill = Optional.empty();
    protected boolean deep;

    public TerminableMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        terminateString = mlc.getString(new String[]{"terminateconditions", "conditions", "cond"}, "null");
        deep = mlc.getBoolean(new String[]{"deep"}, false);
        onTerminateSkillName = mlc.getString(new String[] {"onterminate", "ox"});

        // Conditions are parsed only when MythicBukkit.isVolatile() is true. Otherwise
        // terminateCondition stays null and canTick always returns true.
        if (MythicBukkit.isVolatile() && terminateString != null) {
            terminateCondition = getPlugin().getSkillManager().getConditions(terminateString);
        }

        // The onterminate skill is looked up in a queued second pass instead of here. Until that
        // pass runs, onTerminateSkill stays Optional.empty(), so a terminate before then casts
        // nothing.
        getManager().queueSecondPass(() -> {
            if (onTerminateSkillName != null) {
                onTerminateSkill = getManager().getSkill(file, this, onTerminateSkillName);
            }
        });
    }


    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        new Tracker(data, target);
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        new Tracker(data, target);
        return SkillResult.SUCCESS;
    }

    private class Tracker extends AuraTracker implements IParentSkill, Runnable {
        /**
         * Metadata for the onterminate skill. It is a deeper clone of the cast data, aimed at this
         * tracker's entity or location, marked async and allowed to execute after the caster dies.
         */
        protected SkillMetadata branch;

        public Tracker(SkillMetadata data, AbstractEntity entity) {
            super(entity, data);

            // When deep is false, the tracker's metadata is given a new AtomicBoolean as its
            // terminated reference. When deep is true, the reference already on the metadata is
            // kept, and skillMetadata.terminate() in auraTick works with that one.
            if (!deep) {
                this.skillMetadata.setTerminatedReference(new AtomicBoolean());
            }

            branch = data.deeperClone(false);
            branch.setCallingEvent(this);
            branch = branch.setEntityTarget(entity);
            branch = branch.setIsAsync(true);
            branch.setExecuteAfterDeath(true);

            this.start();
        }
        public Tracker(SkillMetadata data, AbstractLocation location) {
            super(location, data);

            if (!deep) {
                this.skillMetadata.setTerminatedReference(new AtomicBoolean());
            }

            branch = data.deeperClone();
            branch.setCallingEvent(this);
            branch = branch.setLocationTarget(location);
            branch = branch.setIsAsync(true);
            branch.setExecuteAfterDeath(true);

            this.start();
        }

        @Override
        public void auraTick() {
            // A new clone each tick carries the tracker's current entity or location target, so
            // the conditions are checked against where the aura is now.
            SkillMetadataImpl data = this.skillMetadata.deeperClone();
            location.ifPresent(data::setLocationTarget);
            entity.ifPresent(data::setEntityTarget);

            if (canTick(data)) {
                super.auraTick();
            } else {
                // The onterminate skill is cast with branch before anything is terminated. Only
                // after that are the shared metadata and this tracker stopped.
                executeAuraSkill(onTerminateSkill, branch, false);
                skillMetadata.terminate();
                this.terminate();
            }
        }

        // Keeps ticking until every terminate condition is met
        private boolean canTick(SkillMetadata data) {
            // Example: with conditions A and B, if A holds and B does not, the method returns true
            // and the aura keeps ticking. Once both hold, it returns false and auraTick ends the
            // aura. A null list means there is nothing to check.
            if (terminateCondition != null) {
                MythicLogger.debug(MythicLogger.DebugLevel.SKILL, "+ Applying terminate conditions");
                for (SkillCondition mc : terminateCondition) {
                    if (!mc.evaluateTargets(data)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
    }
}
