/*
 * Plays a camera path for a targeted player by handing it to the plugin's cinematic manager. The
 * constructor reads the line options and prepares the keyframes. Keyframes with no placeholders
 * are parsed once at load. Keyframes that contain a placeholder are kept as a template for later.
 * The start and end skills are looked up by name in a deferred second pass. At cast time the path
 * comes from the first source that is present: the pre-parsed inline path, then the template
 * resolved and parsed for this cast, then a named path from the manager's registry.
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
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.cinematic.CameraPath;
import io.lumine.mythic.core.skills.cinematic.CameraPoint;
import io.lumine.mythic.core.skills.cinematic.CinematicManager;
import io.lumine.mythic.core.skills.cinematic.CinematicMode;
import io.lumine.mythic.core.skills.cinematic.Easing;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.entity.Player;

@MythicMechanic(author = "ExampleAuthor",
        name = "cinematicCamera",
        aliases = {"cinecam", "camerapath"},
        description = "Plays a cinematic camera path for the target player.")
public class CinematicCameraMechanic extends SkillMechanic implements ITargetedEntitySkill {

    @MythicField(name = "path", aliases = {"p", "name"},
            description = "Name of a camera path defined under /cutscenes/.")
    protected String pathName;

    @MythicField(name = "points", aliases = {"keyframes"},
            description = "Inline keyframes: world,x,y,z,yaw,pitch[,hold[,easing]] separated by ;")
    protected String pointsRaw;

    // Only baked into paths built from inline keyframes; paths taken from the registry are used as
    // stored.
    @MythicField(name = "duration", aliases = {"d"},
            description = "Total duration in ticks (used when inline keyframes have no per-leg hold).", defValue = "100")
    protected int duration;

    @MythicField(name = "easing", aliases = {"e", "curve"},
            description = "Default easing curve for legs.", defValue = "EASE_IN_OUT_CUBIC")
    protected Easing easing;

    // Like duration, this reaches only inline paths through parsePoints.
    @MythicField(name = "loop",
            description = "Whether the path loops until cancelled.", defValue = "false")
    protected boolean loop;

    // Resolved per cast with the skill metadata, so the cap can differ between casters.
    @MythicField(name = "maxDuration", aliases = {"max", "maxd"},
            description = "Safety cap in ticks for looping paths.", defValue = "6000")
    protected PlaceholderInt maxDuration;

    @MythicField(name = "freezePlayer", aliases = {"freeze"},
            description = "Lock the player's movement and damage during the cinematic.", defValue = "true")
    protected boolean freezePlayer;

    @MythicField(name = "mode", aliases = {"m"},
            description = "DISPLAY (smooth, packet-only camera entity) or TELEPORT (per-tick player teleport, no interpolation).",
            defValue = "DISPLAY")
    protected CinematicMode mode;

    @MythicField(name = "onStart", aliases = {"onstartskill", "os"},
            description = "Optional skill to execute when the cinematic begins.")
    protected Optional<Skill> onStartSkill = Optional.empty();

    @MythicField(name = "onEnd", aliases = {"onendskill", "oe"},
            description = "Optional skill to execute when the cinematic ends.")
    protected Optional<Skill> onEndSkill = Optional.empty();

    // Raw skill names are stored so the queued second pass can resolve them; the constructor does
    // not look them up itself.
    protected String onStartSkillName;
    protected String onEndSkillName;
    // Built once and reused by every cast; null when the keyframes are templated or failed to
    // parse.
    protected CameraPath inlinePath;
    // Set instead of inlinePath when the raw keyframes look templated, so the two are never both
    // set.
    protected PlaceholderString inlinePoints;

    public CinematicCameraMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // Restricts this mechanic to synchronous execution.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        this.pathName = mlc.getString(new String[]{"path", "p", "name"}, null);
        this.pointsRaw = mlc.getString(new String[]{"points", "keyframes"}, null);
        this.duration = mlc.getInteger(new String[]{"duration", "d"}, 100);
        this.easing = Easing.fromString(mlc.getString(new String[]{"easing", "e", "curve"}), Easing.EASE_IN_OUT_CUBIC);
        this.loop = mlc.getBoolean(new String[]{"loop"}, false);
        this.maxDuration = mlc.getPlaceholderInteger(new String[]{"maxduration", "maxd", "max"}, 6000);
        this.freezePlayer = mlc.getBoolean(new String[]{"freezeplayer", "freeze"}, true);
        this.mode = CinematicMode.fromString(mlc.getString(new String[]{"mode", "m"}), CinematicMode.DISPLAY);

        this.onStartSkillName = mlc.getString(new String[]{"onstart", "onstartskill", "os"});
        this.onEndSkillName = mlc.getString(new String[]{"onend", "onendskill", "oe"});

        // Must run after duration, easing and loop are read, since parsePoints copies those fields
        // into the path it builds.
        if (pointsRaw != null && !pointsRaw.isEmpty()) {
            // Points containing placeholders are parsed at cast time
            if (pointsRaw.indexOf('<') >= 0 && pointsRaw.indexOf('>') > pointsRaw.indexOf('<')) {
                this.inlinePoints = PlaceholderString.of(pointsRaw);
            } else {
                try {
                    this.inlinePath = parsePoints(pointsRaw);
                } catch (Exception ex) {
                    // A failure is only logged and inlinePath stays null, so casts fall back to
                    // the path name or return INVALID_CONFIG.
                    MythicLogger.errorMechanicConfig(this, mlc, "Failed to parse inline 'points': " + ex.getMessage());
                }
            }
        }

        // This is only logged; the mechanic is still registered, and such a cast ends at the final
        // INVALID_CONFIG check.
        if (inlinePath == null && inlinePoints == null && (pathName == null || pathName.isEmpty())) {
            MythicLogger.errorMechanicConfig(this, mlc, "cinematicCamera requires either 'path' or 'points'.");
        }

        getManager().queueSecondPass(() -> {
            if (onStartSkillName != null) {
                this.onStartSkill = getManager().getSkill(file, this, onStartSkillName);
            }
            if (onEndSkillName != null) {
                this.onEndSkill = getManager().getSkill(file, this, onEndSkillName);
            }
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Non-player entities are rejected because the manager's start call takes a Player.
        if (target == null || target.getBukkitEntity() == null) return SkillResult.INVALID_TARGET;
        if (!(target.getBukkitEntity() instanceof Player player)) return SkillResult.INVALID_TARGET;

        CinematicManager mgr = MythicBukkit.inst().getCinematicManager();
        if (mgr == null) {
            MythicLogger.errorMechanic(this, "CinematicManager is not initialized.");
            return SkillResult.ERROR;
        }

        CameraPath path = inlinePath;
        if (path == null && inlinePoints != null) {
            // Only the metadata and target are supplied to the placeholder context; the other
            // slots are null.
            String resolved = inlinePoints.get(PlaceholderContext.of(data, target, null, null, null));
            try {
                path = parsePoints(resolved);
            } catch (Exception ex) {
                // Parse errors here come from the resolved text, so the logged string shows what
                // the placeholders produced.
                MythicLogger.errorMechanic(this, "Failed to parse inline 'points' (" + resolved + "): " + ex.getMessage());
                return SkillResult.INVALID_CONFIG;
            }
        }
        // The registry is consulted only when no inline source produced a path.
        if (path == null && pathName != null) {
            path = mgr.getRegistry().get(pathName).orElse(null);
            if (path == null) {
                MythicLogger.errorMechanic(this, "Camera path '" + pathName + "' not found.");
                return SkillResult.INVALID_CONFIG;
            }
        }
        // Reached when there are no usable keyframes and no path name at all.
        if (path == null) return SkillResult.INVALID_CONFIG;

        // pathName is passed even when the path came from inline keyframes, so it can be null
        // there.
        mgr.start(player, pathName, path, maxDuration.get(data), freezePlayer, mode, onStartSkill, onEndSkill, data);
        return SkillResult.SUCCESS;
    }

    // Splits on ';', trims each piece and skips blanks. For example, "w,0,64,0,0,0;
    // ;w,10,64,0,90,0" yields two points, while "; ;" throws. Errors from CameraPoint.fromString
    // propagate to both callers, and each of them logs the error.
    private CameraPath parsePoints(String raw) {
        List<CameraPoint> parsed = new ArrayList<>();
        for (String part : raw.split(";")) {
            String trimmed = part.trim();
            if (trimmed.isEmpty()) continue;
            parsed.add(CameraPoint.fromString(trimmed));
        }
        if (parsed.isEmpty()) throw new IllegalArgumentException("no valid keyframes");
        return new CameraPath(parsed, duration, loop, easing);
    }
}
