/*
 * Drives one player's camera cinematic along a CameraPath, one path frame per server tick, and
 * puts the player back afterwards. The constructor snapshots the player's state, optionally
 * freezes them, and moves them to the first waypoint. In Display mode it also spawns a packet-only
 * camera entity, and then it schedules itself as a repeating 1-tick task. run() either moves that
 * camera or teleports the player to each sampled frame, and asks the manager to stop on quit,
 * death, path end or the maximum duration. closeWith() restores the snapshot once, fires the end
 * event, trigger and skill, and closes everything bound through bind(), including the task.
 */
package io.lumine.mythic.core.skills.cinematic;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicCinematicEndEvent;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.bukkit.utils.terminable.TerminableRegistry;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillTriggers;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Live state of one player's cinematic run. Implements {@link TerminableConsumer} so
 * anything bound to it is closed together with it.
 */
public final class CinematicState implements Runnable, Terminable, TerminableConsumer {

    /** Interpolation ticks of the display camera; in Display mode the path is trimmed by this. */
    private static final int BASE_INTERPOLATION = 10;

    /**
     * Holds everything bound through bind(), plus the repeating task; closeWith() closes the whole
     * registry on every call, so the per-tick loop ends with the cinematic.
     */
    private final TerminableRegistry terminables = TerminableRegistry.create();

    private final CinematicManager manager;
    private final UUID playerUuid;
    private final String pathId;
    private final CameraPath path;
    /**
     * Frame count of the path after relative waypoints are resolved; run() ends a non-looping path
     * once frame reaches it.
     */
    private final int totalFrames;
    /**
     * Hard cap on ticks, never below totalFrames. A 100-frame path with a requested limit of 40
     * still runs 100 ticks, while a looping 60-frame path with a limit of 200 runs 200.
     */
    private final int maxDuration;
    private final boolean freezePlayer;
    private final CinematicMode mode;
    private final Optional<Skill> onEndSkill;
    private final SkillMetadata startMeta;

    /**
     * Filled by snapshot() before applyLock() and the first teleport change anything; restore()
     * writes these values back.
     */
    private Location origLoc;
    private boolean origInvulnerable;
    private float origWalkSpeed;
    private float origFlySpeed;
    private boolean origFlying;
    private boolean origAllowFlight;
    private Vector origVelocity;
    private boolean origInvisible;
    private PotionEffect origInvisibilityEffect;
    /**
     * Entity id of the packet-only Display camera, -1 when none exists; set back to -1 after
     * teardown.
     */
    private int fakeCameraEntityId = -1;
    /**
     * True only when spawnFakeCamera returned an id of 0 or more; when false, a Display-mode run
     * falls back to teleporting the player each tick.
     */
    private boolean cameraBound;

    /**
     * Ticks already played, advanced only at the end of a run() that moved the camera; reported in
     * the end event.
     */
    private int frame;
    private Task task;
    private boolean restored;
    /**
     * Defaults to FINISHED, so a stop at maxDuration, or any close whose caller set nothing,
     * reports FINISHED.
     */
    private MythicCinematicEndEvent.Reason endReason = MythicCinematicEndEvent.Reason.FINISHED;

    /** Lets the owner set the end reason before {@link #close()} runs. */
    public void setEndReason(MythicCinematicEndEvent.Reason reason) {
        this.endReason = reason;
    }

    public CinematicState(CinematicManager manager, Player player, String pathId, CameraPath path,
                          int maxDuration, boolean freezePlayer, CinematicMode mode,
                          Optional<Skill> onStartSkill, Optional<Skill> onEndSkill, SkillMetadata meta) {
        this.manager = manager;
        this.playerUuid = player.getUniqueId();
        // A null id is recorded as "inline".
        this.pathId = pathId != null ? pathId : "inline";

        // Resolve relative-coordinate waypoints against the cast position.
        AbstractLocation anchor = resolveAnchor(meta, player);
        this.path = path.resolveRelative(anchor);
        this.totalFrames = this.path.getTotalDuration();
        this.maxDuration = Math.max(totalFrames, maxDuration);
        this.freezePlayer = freezePlayer;
        this.mode = mode != null ? mode : CinematicMode.DISPLAY;
        this.onEndSkill = onEndSkill;
        this.startMeta = meta;

        // The snapshot must come before applyLock, otherwise the saved walk and fly speeds would
        // already be 0 and restore() would leave the player frozen.
        snapshot(player);
        applyLock(player);

        // Move to the opening waypoint before the camera binds.
        AbstractLocation first = this.path.sample(0);
        Location firstBukkit = toBukkit(first, origLoc);
        if (this.mode == CinematicMode.DISPLAY) {
            player.teleport(firstBukkit, PlayerTeleportEvent.TeleportCause.PLUGIN);
            player.setAllowFlight(true);
            player.setFlying(true);
            // A duration of -1 keeps the effect until it is removed. restore() removes it and puts
            // back any invisibility the player already had when the cinematic started.
            player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, -1, 0, false, false));
            this.fakeCameraEntityId = packetHandler().spawnFakeCamera(player,
                    firstBukkit.getX(), firstBukkit.getY(), firstBukkit.getZ(),
                    firstBukkit.getYaw(), firstBukkit.getPitch(), BASE_INTERPOLATION);
            this.cameraBound = this.fakeCameraEntityId >= 0;
            if (!this.cameraBound) {
                MythicLogger.error("cinematicCamera DISPLAY mode is not supported on this server version; falling back to TELEPORT.");
            }
        } else {
            player.teleport(firstBukkit, PlayerTeleportEvent.TeleportCause.PLUGIN);
        }

        // The start trigger and start skill fire only once the player is at the first waypoint.
        // The skill runs on a deep clone, so it cannot alter meta, which is kept as startMeta for
        // the end skill.
        fireTrigger(player, SkillTriggers.CINEMATIC_START);
        if (onStartSkill.isPresent() && onStartSkill.get().isUsable(meta)) {
            SkillMetadata clone = meta.deepClone();
            onStartSkill.get().execute(clone);
        }

        // The repeating task is bound to this state, so closing the state also closes the task.
        this.task = Schedulers.sync().runRepeating(this, 1L, 1L);
        this.task.bindWith(this);
    }

    public UUID getPlayerUuid() { return playerUuid; }
    public int getFrame() { return frame; }
    public int getTotalFrames() { return totalFrames; }
    /**
     * Example: frame 30 of 60 gives 0.5. A looping path past its length is capped at 1.0, and a
     * zero-length path reports 0.
     */
    public double getProgress() { return totalFrames <= 0 ? 0.0 : Math.min(1.0, (double) frame / (double) totalFrames); }
    /**
     * Returns a copy, so callers cannot move the saved return point.
     */
    public Location getOriginalLocation() { return origLoc == null ? null : origLoc.clone(); }

    @Override
    public void run() {
        // The player is looked up by UUID every tick instead of holding a Player reference, so a
        // disconnect shows up here as null or offline.
        Player player = Bukkit.getPlayer(playerUuid);
        if (player == null || !player.isOnline()) {
            // The reason is set before manager.stop so that closeWith() reports it if the stop
            // closes this state.
            endReason = MythicCinematicEndEvent.Reason.QUIT;
            manager.stop(playerUuid);
            return;
        }
        if (player.isDead()) {
            endReason = MythicCinematicEndEvent.Reason.DEATH;
            manager.stop(playerUuid);
            return;
        }
        // Checked before sampling, so the cap applies to looping paths too; endReason is left
        // unchanged, FINISHED unless set earlier.
        if (frame >= maxDuration) {
            // Maximum duration reached.
            manager.stop(playerUuid);
            return;
        }

        boolean usingDisplay = mode == CinematicMode.DISPLAY && cameraBound;
        // With a bound Display camera, the sampled path is shortened by BASE_INTERPOLATION ticks,
        // floored at 1 so the modulo below never divides by zero. Example: 60 frames give an
        // effectiveTotal of 50; in Teleport mode it stays 60.
        int effectiveTotal = usingDisplay ? Math.max(1, totalFrames - BASE_INTERPOLATION) : totalFrames;
        int sampleFrame = frame;
        // Looping restarts the sample index: with an effectiveTotal of 50, frame 120 samples frame
        // 20. Without looping, Display frames 50 to 59 all sample frame 49 and frame 60 ends the
        // run. In Teleport mode effectiveTotal equals totalFrames, so reaching the end stops at
        // once.
        if (frame >= effectiveTotal) {
            if (path.isLoop()) {
                sampleFrame = frame % effectiveTotal;
            } else {
                // Loop off: run the full path to its final waypoint, then end instead of
                // holding the last frame.
                if (frame >= totalFrames) {
                    endReason = MythicCinematicEndEvent.Reason.FINISHED;
                    manager.stop(playerUuid);
                    return;
                }
                sampleFrame = effectiveTotal - 1;
            }
        }
        AbstractLocation sampled = path.sample(sampleFrame);
        Location target = toBukkit(sampled, origLoc);

        if (usingDisplay) {
            packetHandler().moveFakeCamera(player, fakeCameraEntityId,
                    target.getX(), target.getY(), target.getZ(),
                    target.getYaw(), target.getPitch());
            // Keep the server-side player position in step with the camera.
            packetHandler().setPlayerPositionSilent(player, target.getX(), target.getY(), target.getZ());
        } else {
            // Velocity is cleared each tick so the player does not drift away from the sampled
            // point between teleports.
            player.setVelocity(new Vector(0, 0, 0));
            player.teleport(target, PlayerTeleportEvent.TeleportCause.PLUGIN);
        }
        frame++;
    }

    @Override
    public void close() {
        // Bukkit.getPlayer returns null for an offline player; closeWith then skips restoring but
        // still closes the bound terminables.
        closeWith(Bukkit.getPlayer(playerUuid));
    }

    /**
     * Tears down the cinematic, restoring {@code player} if they are still online. Bound
     * terminables are closed even when the player is gone.
     */
    public void closeWith(Player player) {
        // Restore world state once, guarded so a duplicate close can't double-apply the
        // restore or fire a duplicate MythicCinematicEndEvent / triggers.
        if (!restored) {
            // The flag is set first, so a re-entrant close from the end event, trigger or skill
            // skips this block.
            restored = true;
            if (player != null && player.isOnline()) {
                // The camera entity is removed before restore() teleports the player back, and
                // only when one was spawned.
                if (mode == CinematicMode.DISPLAY && fakeCameraEntityId >= 0) {
                    packetHandler().removeFakeCamera(player, fakeCameraEntityId);
                }
                restore(player);
                // The event carries a copy of the original location, the number of frames played
                // and the reason set by run() or setEndReason().
                Bukkit.getPluginManager().callEvent(new MythicCinematicEndEvent(player, path, getOriginalLocation(), frame, endReason));
                // triggers first, then skill
                fireTrigger(player, SkillTriggers.CINEMATIC_END);
                // The end skill is checked against, and cloned from, startMeta, the metadata the
                // cinematic was started with.
                if (onEndSkill.isPresent() && onEndSkill.get().isUsable(startMeta)) {
                    SkillMetadata clone = startMeta.deepClone();
                    onEndSkill.get().execute(clone);
                }
            }
            fakeCameraEntityId = -1;
        }

    	// Runs on every call, outside the guard, so bound resources and the repeating task are
    	// closed even when the restore already happened or the player is gone.
    	terminables.closeAndReportException();
    }

    /** Ties {@code terminable} to this cinematic: it's closed when the cinematic ends, for any reason. */
    @Override
    public <T extends AutoCloseable> T bind(T terminable) {
        // Added to the shared registry; closeWith() closes it together with the task.
        terminables.accept((Terminable) terminable);
        return terminable;
    }

    private VolatilePacketHandler packetHandler() {
        return MythicBukkit.inst().getVolatileCodeHandler().getPacketHandler();
    }

    /**
     * Anchor for relative waypoints: the skill origin, then the caster's location, then the
     * player's own location when meta gives neither.
     */
    private static AbstractLocation resolveAnchor(SkillMetadata meta, Player fallback) {
        if (meta != null && meta.getOrigin() != null) return meta.getOrigin();
        if (meta != null && meta.getCaster() != null && meta.getCaster().getLocation() != null) {
            return meta.getCaster().getLocation();
        }
        return BukkitAdapter.adapt(fallback.getLocation());
    }

    private void snapshot(Player p) {
        // Location and velocity are cloned so later movement of the player does not change the
        // saved values.
        origLoc = p.getLocation().clone();
        origInvulnerable = p.isInvulnerable();
        origWalkSpeed = p.getWalkSpeed();
        origFlySpeed = p.getFlySpeed();
        origFlying = p.isFlying();
        origAllowFlight = p.getAllowFlight();
        origVelocity = p.getVelocity().clone();
        origInvisible = p.hasPotionEffect(PotionEffectType.INVISIBILITY);
        // The whole effect is kept, not just the flag, so restore() can put back its own duration
        // and amplifier.
        origInvisibilityEffect = p.getPotionEffect(PotionEffectType.INVISIBILITY);
    }

    private void applyLock(Player p) {
        // Nothing is locked unless freezePlayer is set; restore() checks the same flag before
        // writing the speeds and invulnerability back.
        if (!freezePlayer) return;
        p.setInvulnerable(true);
        p.setWalkSpeed(0f);
        p.setFlySpeed(0f);
    }

    private void restore(Player p) {
        // Invisibility is added only in display mode; it is removed, and any invisibility the
        // player already had is put back.
        if (mode == CinematicMode.DISPLAY) {
            p.removePotionEffect(PotionEffectType.INVISIBILITY);
            if (origInvisible && origInvisibilityEffect != null) {
                p.addPotionEffect(origInvisibilityEffect);
            }
        }
        if (freezePlayer) {
            p.setInvulnerable(origInvulnerable);
            p.setWalkSpeed(origWalkSpeed);
            p.setFlySpeed(origFlySpeed);
        }
        // The teleport back happens before flight and velocity are restored, so the saved velocity
        // applies at the original spot.
        if (origLoc != null) {
            p.teleport(origLoc, PlayerTeleportEvent.TeleportCause.PLUGIN);
        }
        p.setAllowFlight(origAllowFlight);
        // Flying is turned on only when flight is also allowed; Bukkit rejects setFlying(true) for
        // a player who may not fly.
        p.setFlying(origAllowFlight && origFlying);
        if (origVelocity != null) p.setVelocity(origVelocity);
    }

    private void fireTrigger(Player player, SkillTrigger trigger) {
        // A null trigger and a player with no skill caster are both ignored without error.
        if (trigger == null) return;
        AbstractEntity entity = BukkitAdapter.adapt(player);
        SkillCaster caster = MythicBukkit.inst().getSkillManager().getCaster(entity);
        if (caster == null) return;
        MythicBukkit.inst().getSkillManager().getEventBus().processTrigger(trigger, caster, entity, true);
    }

    private static Location toBukkit(AbstractLocation src, Location originalForWorld) {
        Location l = BukkitAdapter.adapt(src);
        // The adapted location's world may be null; in that case the original location's world is
        // used.
        if (l.getWorld() == null && originalForWorld != null) {
            l.setWorld(originalForWorld.getWorld());
        }
        // Yaw and pitch are copied from the sampled point so the view direction always follows the
        // path.
        l.setYaw(src.getYaw());
        l.setPitch(src.getPitch());
        return l;
    }
}
