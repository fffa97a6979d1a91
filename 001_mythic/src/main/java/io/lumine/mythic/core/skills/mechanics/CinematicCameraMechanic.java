/*
 * Starts a scripted camera sequence for a player target. The constructor reads every option once
 * and, when 'points' is given, builds a fixed CameraPath from the inline keyframes. It defers
 * resolving the onStart/onEnd skill names to a queued second pass. At cast time the inline path
 * wins; otherwise the named path is looked up in the CinematicManager registry on every cast. The
 * chosen path, the per-cast max duration and the freeze, mode and callback settings are all handed
 * to CinematicManager.start, which runs playback from there.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.cinematic.CameraPath;
import io.lumine.mythic.core.skills.cinematic.CameraPoint;
import io.lumine.mythic.core.skills.cinematic.CinematicManager;
import io.lumine.mythic.core.skills.cinematic.CinematicMode;
import io.lumine.mythic.core.skills.cinematic.Easing;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.entity.Player;

@MythicMechanic(
        author = "DevAlpha",
        name = "cinematicCamera",
        aliases = { "cinecam", "camerapath" },
        description = "Plays a cinematic camera path for the target player."
)
public class CinematicCameraMechanic extends SkillMechanic implements ITargetedEntitySkill {

    // Looked up only when no inline path was built, but always passed to start as the cinematic's
    // name, so it may be null there when inline keyframes are used.
    @MythicField(
            name = "path",
            aliases = { "p", "name" },
            description = "Name of a camera path defined under /cutscenes/."
    )
    protected String pathName;

    // Split on ';', and each non-blank piece is trimmed and parsed by CameraPoint.fromString; for
    // example 'a;;b ' yields two keyframes and the empty middle piece is skipped.
    @MythicField(
            name = "points",
            aliases = { "keyframes" },
            description = "Inline keyframes: world,x,y,z,yaw,pitch[,hold[,easing]] separated by ;"
    )
    protected String pointsRaw;

    // Only used when building the inline path; a path taken from the registry keeps its own
    // timing.
    @MythicField(
            name = "duration",
            aliases = { "d" },
            description = "Total duration in ticks (used when inline keyframes have no per-leg hold).",
            defValue = "100"
    )
    protected int duration;

    @MythicField(
            name = "easing",
            aliases = { "e", "curve" },
            description = "Default easing curve for legs.",
            defValue = "EASE_IN_OUT_CUBIC"
    )
    protected Easing easing;

    @MythicField(
            name = "loop",
            description = "Whether the path loops until cancelled.",
            defValue = "false"
    )
    protected boolean loop;

    // Kept as a placeholder and resolved against the skill metadata on each cast, so its value can
    // differ between casts.
    @MythicField(
            name = "maxDuration",
            aliases = { "max", "maxd" },
            description = "Safety cap in ticks for looping paths.",
            defValue = "6000"
    )
    protected PlaceholderInt maxDuration;

    @MythicField(
            name = "freezePlayer",
            aliases = { "freeze" },
            description = "Lock the player's movement and damage during the cinematic.",
            defValue = "true"
    )
    protected boolean freezePlayer;

    @MythicField(
            name = "mode",
            aliases = { "m" },
            description = "DISPLAY (smooth, packet-only camera entity) or TELEPORT (per-tick player teleport, no interpolation).",
            defValue = "DISPLAY"
    )
    protected CinematicMode mode;

    // Stays empty until the second pass resolves onStartSkillName, and stays empty if no name was
    // configured.
    @MythicField(
            name = "onStart",
            aliases = { "onstartskill", "os" },
            description = "Optional skill to execute when the cinematic begins."
    )
    protected Optional<Skill> onStartSkill = Optional.empty();

    @MythicField(
            name = "onEnd",
            aliases = { "onendskill", "oe" },
            description = "Optional skill to execute when the cinematic ends."
    )
    protected Optional<Skill> onEndSkill = Optional.empty();

    // Raw names held only until the second pass turns them into skills.
    protected String onStartSkillName;
    protected String onEndSkillName;
    // Null when 'points' was absent or empty, produced no keyframes, or threw while parsing.
    protected CameraPath inlinePath;

    public CinematicCameraMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // SYNC_ONLY keeps casts of this mechanic off async threads.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        this.pathName = mlc.getString(new String[] { "path", "p", "name" }, null);
        this.pointsRaw = mlc.getString(new String[] { "points", "keyframes" }, null);
        this.duration = mlc.getInteger(new String[] { "duration", "d" }, 100);
        this.easing = Easing.fromString(
                mlc.getString(new String[] { "easing", "e", "curve" }),
                Easing.EASE_IN_OUT_CUBIC);
        this.loop = mlc.getBoolean(new String[] { "loop" }, false);
        this.maxDuration = mlc.getPlaceholderInteger(new String[] { "maxduration", "maxd", "max" }, 6000);
        this.freezePlayer = mlc.getBoolean(new String[] { "freezeplayer", "freeze" }, true);
        this.mode = CinematicMode.fromString(
                mlc.getString(new String[] { "mode", "m" }), CinematicMode.DISPLAY);
        this.onStartSkillName = mlc.getString(new String[] { "onstart", "onstartskill", "os" });
        this.onEndSkillName = mlc.getString(new String[] { "onend", "onendskill", "oe" });

        if (pointsRaw != null && !pointsRaw.isEmpty()) {
            // Any exception from a single keyframe aborts the whole list, so one bad entry leaves
            // inlinePath null and only logs an error.
            try {
                List<CameraPoint> parsed = new ArrayList<>();
                for (String raw : pointsRaw.split(";")) {
                    String trimmed = raw.trim();
                    if (!trimmed.isEmpty()) {
                        parsed.add(CameraPoint.fromString(trimmed));
                    }
                }
                // Input made only of separators or blanks, such as ';;', reaches this branch with
                // an empty list.
                if (parsed.isEmpty()) {
                    MythicLogger.errorMechanicConfig(this, mlc, "No valid keyframes parsed from 'points'.");
                } else {
                    // The single duration, loop flag and easing are applied to the whole inline
                    // path.
                    this.inlinePath = new CameraPath(parsed, duration, loop, easing);
                }
            } catch (Exception ex) {
                MythicLogger.errorMechanicConfig(this, mlc, "Failed to parse inline 'points': " + ex.getMessage());
            }
        }

        // Only logs; the mechanic is still created, and with a null pathName every cast returns
        // INVALID_CONFIG.
        if (inlinePath == null && (pathName == null || pathName.isEmpty())) {
            MythicLogger.errorMechanicConfig(this, mlc, "cinematicCamera requires either 'path' or 'points'.");
        }

        // Until this queued task runs, both callback skills stay Optional.empty().
        this.getManager().queueSecondPass(() -> {
            if (this.onStartSkillName != null) {
                this.onStartSkill = this.getManager().getSkill(file, this, this.onStartSkillName);
            }
            if (this.onEndSkillName != null) {
                this.onEndSkill = this.getManager().getSkill(file, this, this.onEndSkillName);
            }
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (target == null || target.getBukkitEntity() == null) {
            return SkillResult.INVALID_TARGET;
        }
        // Only players can be given a cinematic; any other entity is rejected.
        if (!(target.getBukkitEntity() instanceof Player player)) {
            return SkillResult.INVALID_TARGET;
        }

        CinematicManager mgr = MythicBukkit.inst().getCinematicManager();
        if (mgr == null) {
            MythicLogger.errorMechanic(this, "CinematicManager is not initialized.");
            return SkillResult.ERROR;
        }

        // Inline keyframes take precedence over a path name when both are set.
        CameraPath path = inlinePath;
        if (path == null && pathName != null) {
            path = mgr.getRegistry().get(pathName).orElse(null);
            if (path == null) {
                MythicLogger.errorMechanic(this, "Camera path '" + pathName + "' not found.");
                return SkillResult.INVALID_CONFIG;
            }
        }
        if (path == null) {
            return SkillResult.INVALID_CONFIG;
        }

        // maxDuration is resolved once here for this cast; pathName may be null when the inline
        // path is the one being played.
        mgr.start(player, pathName, path, maxDuration.get(data), freezePlayer, mode, onStartSkill, onEndSkill, data);
        return SkillResult.SUCCESS;
    }
}
