/*
 * Moves the casting entity straight up or down to a configured height while keeping its horizontal
 * position. The constructor reads the y placeholder (default 0.0) and the teleport options once.
 * cast resolves y for each cast and teleports the caster itself, whatever targets the skill has.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractTeleportData;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(author = "AuthorOne", name = "teleporty", aliases = { "tpy" }, description = "Teleports to the target Y coordinate")
public class TeleportYMechanic extends SkillMechanic implements INoTargetSkill {
    protected PlaceholderDouble y;
    protected AbstractTeleportData teleportData;

    public TeleportYMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // cast moves a live entity, so this mechanic is kept off async execution.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        this.y = mlc.getPlaceholderDouble(new String[]{"y"}, 0.0);
        this.teleportData = super.getPlugin().getBootstrap().createTeleportData(mlc);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        // The location is cloned so that setting Y changes only the copy and leaves the entity's
        // own location object alone, and X and Z carry over unchanged. For example, a caster at
        // (10, 64, -3) with y=100 is sent to (10, 100, -3).
        AbstractLocation target = data.getCaster().getEntity().getLocation().clone();
        target.setY(y.get(data));
        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Teleporting to {0}", target.toString());
        data.getCaster().getEntity().teleport(target, teleportData);
        // SUCCESS is returned every time, because the result of the teleport call is not checked.
        return SkillResult.SUCCESS;
    }
}
