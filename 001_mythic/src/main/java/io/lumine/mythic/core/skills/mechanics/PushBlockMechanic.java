/*
 * Pushes the block at a target location one step in a direction through the volatile block
 * handler, then runs optional follow-up skills. The direction is either a fixed AbstractDirection
 * parsed at construction, or, when the config value starts with "@", a location targeter whose
 * resolved location is compared with the target on each cast. Follow-up skill names are resolved
 * in a second pass queued on the skill manager, so onPushSkill and onFailSkill stay empty until
 * that pass runs. After a successful push the push skill runs four ticks later at the block's new
 * position; after a failed push the fail skill runs at once at the original location.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.targeters.ILocationTargeter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

@MythicMechanic(author = "ExampleAuthor", name = "pushblock", description = "Pushes a block at the target location using piston logic")
public class PushBlockMechanic extends SkillMechanic implements ITargetedLocationSkill {

    /**
     * Fixed direction; stays null when a targeter is configured or the value fails to parse.
     */
    protected AbstractDirection direction;
    /**
     * Set only for "@" values and checked first in castAtLocation, so it overrides direction.
     */
    protected Optional<SkillTargeter> relativeDirection = Optional.empty();
    protected Optional<Skill> onPushSkill = Optional.empty();
    protected Optional<Skill> onFailSkill = Optional.empty();

    public PushBlockMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        // Defaults to NORTH, and is uppercased so a lowercase name such as "east" matches the enum
        // constant EAST; targeter strings are uppercased too.
        String direction = mlc.getString(new String[]{ "direction", "dir", "d" }, "NORTH").toUpperCase();

        if (direction.startsWith("@")) {
            var targeter = getManager().getTargeter(direction);
            // Only a location targeter can give a destination; returning here leaves
            // relativeDirection empty and skips reading the onpush and onfail keys.
            if (targeter == null || !(targeter instanceof ILocationTargeter)) {
                MythicLogger.errorMechanic(this, "Invalid targeter supplied for direction");
                return;
            }
            this.relativeDirection = Optional.ofNullable(targeter);
        } else {
            try {
                // valueOf throws on an unknown name; the throwable is caught and logged, leaving
                // direction null.
                this.direction = AbstractDirection.valueOf(direction);
            } catch (Throwable ex) {
                MythicLogger.errorMechanic(this, "Invalid value provided for direction '" + direction + "'");
            }
        }

        String strPushSkill = mlc.getString(new String[]{ "onpush", "then" }, null);
        String strFailSkill = mlc.getString(new String[]{ "onfail" }, null);

        // Lookups are deferred to a queued second pass rather than done now, so until it runs both
        // Optional fields remain empty.
        getPlugin().getSkillManager().queueSecondPass(() -> {
            if (strPushSkill != null) {
                onPushSkill = getPlugin().getSkillManager().getSkill(file, this, strPushSkill);
                if (onPushSkill.isEmpty()) {
                    MythicLogger.errorMechanicConfig(this, mlc, "Could not find MetaSkill " + strPushSkill);
                }
            }
            if (strFailSkill != null) {
                onFailSkill = getPlugin().getSkillManager().getSkill(file, this, strFailSkill);
                if (onFailSkill.isEmpty()) {
                    MythicLogger.errorMechanicConfig(this, mlc, "Could not find MetaSkill " + strFailSkill);
                }
            }
        });
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {

        final AbstractDirection direction;
        if (relativeDirection.isPresent()) {
            var targeter = relativeDirection.get();
            // The targeter is resolved against the current cast data, so the destination can
            // change from cast to cast.
            var destination = getManager().getLocationTarget(targeter, data);

            // When target and destination are equal, no direction can be derived, so neither the
            // push nor the fail skill runs.
            if (target.equals(destination)) {
                MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "PushBlock already at relative destination");
                return SkillResult.INVALID_TARGET;
            }
            // The direction points from the target block toward the destination.
            direction = AbstractDirection.getRelative(target, destination);
        } else {
            direction = this.direction;
        }

        if (getPlugin().getVolatileCodeHandler().getBlockHandler().pushBlock(target, direction)) {
            onPushSkill.ifPresent(skill -> {
                // Targets are dropped from the clone, so the follow-up skill sees only the
                // location target set next.
                SkillMetadata newData = data.deepCloneNoTargets();
                // One block along the push direction, centred: the position the pushed block moved
                // to.
                var targetLocation = target.getRelative(direction).center();
                newData.setLocationTarget(targetLocation);
                // Runs 4 ticks later, and the usability check is also made at that later time.
                Schedulers.sync().runLater(() -> {
                    if (skill.isUsable(newData)) {
                        skill.execute(newData);
                    }
                }, 4L);
            });
        } else {
            // The fail skill runs immediately, within this call, centred on the block that did not
            // move.
            onFailSkill.ifPresent(skill -> {
                SkillMetadata newData = data.deepCloneNoTargets();
                newData.setLocationTarget(target.center());
                if (skill.isUsable(newData)) {
                    skill.execute(newData);
                }
            });
        }

        // SUCCESS covers both a push and a failed push; only the equal-location case reports
        // otherwise.
        return SkillResult.SUCCESS;
    }
}
