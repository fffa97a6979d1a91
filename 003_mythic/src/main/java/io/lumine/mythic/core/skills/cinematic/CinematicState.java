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
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillTriggers;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Per-player cinematic state: snapshot, task, and cleanup hooks all bound to a
 * single {@link TerminableRegistry}. Closing the state restores the original
 * location, flight state and walk/fly speed and then drains the registry
 * (which closes the task and any downstream consumers) - the snapshot is kept
 * in plain fields because it is a value, not a resource.
 */
public final class CinematicState implements Runnable, Terminable, TerminableConsumer {

    /**
     * This value is passed to spawnFakeCamera and also shortens the sampled window in tick().
     */
    private static final int BASE_INTERPOLATION = 10;

    private final TerminableRegistry terminables = TerminableRegistry.create();
    private final CinematicManager manager;
    private final UUID playerUuid;
    private final String pathId;
    private final CameraPath path;
    private final int totalFrames;
    private final int maxDuration;
    private final boolean freezePlayer;
    private final CinematicMode mode;
    private final Optional<Skill> onEndSkill;
    /** Original SkillMetadata captured at cinematic start; cloned per onEnd invocation. */
    private final SkillMetadata startMeta;

    /** Snapshot - written by snapshot(), read back on close. */
    private Location origLoc;
    private boolean origInvulnerable;
    private float origWalkSpeed;
    private float origFlySpeed;
    private boolean origFlying;
    private boolean origAllowFlight;
    private Vector origVelocity;
    private boolean origInvisible;

    /** Negative whenever no fake camera entity is currently active. */
    private int fakeCameraEntityId = -1;
    /** True iff a fake camera entity was spawned for DISPLAY mode. */
    private boolean cameraBound;

    private int frame;

    /** The cinematic's repeating tick task; bound to the registry. */
    private Task task;

    /** Idempotent restore guard. */
    private boolean restored;

    /** Reason reported in the end event; set by cancel/death/quit paths before close. */
    private MythicCinematicEndEvent.Reason endReason = MythicCinematicEndEvent.Reason.FINISHED;

    /** Override the reason reported in {@link MythicCinematicEndEvent}. */
    public void setEndReason(MythicCinematicEndEvent.Reason reason) {
        this.endReason = reason;
    }

    /**
     * Construct and start a cinematic on {@code player}. Snapshots the player,
     * moves them to the first sample, fires the start trigger and skill, and
     * schedules the tick task bound to this state. If anything throws, the
     * snapshot is restored via {@link #closeWith(Player)} and the error is rethrown.
     */
    public CinematicState(
            CinematicManager manager,
            Player player,
            String pathId,
            CameraPath path,
            int maxDuration,
            boolean freezePlayer,
            CinematicMode mode,
            Optional<Skill> onStartSkill,
            Optional<Skill> onEndSkill,
            SkillMetadata meta
    ) {
        this.manager = manager;
        this.playerUuid = player.getUniqueId();
        this.pathId = pathId == null ? "inline" : pathId;

        // Re-bake any ~ coordinates against the anchor (metadata origin, then
        // caster, then the player's own location).
        AbstractLocation anchor = resolveAnchor(meta, player);
        // Relative points are baked before the duration is taken. Later sampling uses this
        // resolved copy, never the shared path.
        this.path = path.resolveRelative(anchor);
        this.totalFrames = this.path.getTotalDuration();
        // The cap can only lengthen a run. Path 200 with max 100 gives 200, and max 0 gives the
        // path length.
        this.maxDuration = Math.max(this.totalFrames, maxDuration);
        this.freezePlayer = freezePlayer;
        // A null mode means DISPLAY.
        this.mode = mode == null ? CinematicMode.DISPLAY : mode;
        this.onEndSkill = onEndSkill;
        this.startMeta = meta;

        // Snapshot the player + first sample BEFORE binding any resources so
        // the catch block below has the original* fields populated for the
        // defensive unwind.
        Location firstBukkit = toBukkit(this.path.sample(0), player.getLocation());
        // The snapshot must come before applyLock, or the frozen speeds and invulnerability would
        // be saved as the originals.
        snapshot(player);

        try {
            applyLock(player);
            // DISPLAY mode: the player is made invisible and flying, and a fake
            // camera entity is spawned via the VolatilePacketHandler. tick()
            // moves the fake camera and silently syncs the player's position.
            //
            // TELEPORT mode: direct player teleport per tick, no packet shim,
            // no invisibility.
            if (this.mode == CinematicMode.DISPLAY) {
                teleport(player, firstBukkit);
                // Keep the player in the air for the duration.
                player.setAllowFlight(true);
                player.setFlying(true);
                // Hide the player's body; stripped on restore() if the caster
                // wasn't already invisible at snapshot.
                player.addPotionEffect(new PotionEffect(
                        PotionEffectType.INVISIBILITY, -1, 0, false, false));
                fakeCameraEntityId = packetHandler().spawnFakeCamera(
                        player,
                        firstBukkit.getX(), firstBukkit.getY(), firstBukkit.getZ(),
                        firstBukkit.getYaw(), firstBukkit.getPitch(),
                        BASE_INTERPOLATION);
                // When cameraBound is false, tick() takes the teleport branch while the mode stays
                // DISPLAY.
                cameraBound = fakeCameraEntityId >= 0;
                if (!cameraBound) {
                    // Handler returned a negative id: fall back to
                    // teleport-per-tick.
                    MythicLogger.error("cinematicCamera DISPLAY mode is not supported on this server version; falling back to TELEPORT.");
                }
            } else {
                teleport(player, firstBukkit);
            }

            // Fire onStart trigger + skill.
            fireTrigger(player, SkillTriggers.CINEMATIC_START);
            if (onStartSkill.isPresent() && onStartSkill.get().isUsable(meta)) {
                SkillMetadata clone = meta.deepClone();
                onStartSkill.get().execute(clone);
            }

            // Schedule the repeating tick task, every tick.
            this.task = Schedulers.of(player).runRepeating(this, 1L, 1L);
            // Binding the task means draining the registry in closeWith cancels it.
            this.task.bindWith(this);
        } catch (Throwable t) {
            // Defensive unwind: anything that throws between applyLock and the
            // bind block above means we hold a snapshot but never restored it.
            // closeWith() is idempotent and safe to call before the registry
            // is populated.
            closeWith(player);
            // restored is now true, so the manager's later close of this state does nothing more.
            throw t;
        }
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public int getFrame() {
        return frame;
    }

    public int getTotalFrames() {
        return totalFrames;
    }

    /** Progress 0..1 for downstream consumers (HUDs etc.). */
    public double getProgress() {
        if (totalFrames <= 0) {
            return 0;
        }
        // frame can pass totalFrames when maxDuration is longer or the path loops, so progress is
        // clamped. Frame 150 of 100 gives 1.0.
        return Math.min(1.0, (double) frame / totalFrames);
    }

    public Location getOriginalLocation() {
        // A copy is returned so callers cannot change the location that restore teleports back to.
        return origLoc == null ? null : origLoc.clone();
    }

    @Override
    public void run() {
        try {
            tick();
        } catch (Throwable t) {
            // Defensive: ensure the snapshot is restored even if pathing throws.
            MythicLogger.error("cinematicCamera tick failed, ending cinematic: " + t);
            // stop() removes and closes this state, which restores the player and cancels this
            // task.
            manager.stop(playerUuid);
        }
    }

    /** Core per-tick logic. */
    private void tick() {
        Player player = Bukkit.getPlayer(playerUuid);
        if (player == null || !player.isOnline()) {
            endReason = MythicCinematicEndEvent.Reason.QUIT;
            manager.stop(playerUuid);
            return;
        }
        if (player.isDead()) {
            endReason = MythicCinematicEndEvent.Reason.DEATH;
            manager.stop(playerUuid);
            return;
        }
        // For looping paths this cap is the only end, and the reason stays as last set.
        if (frame >= maxDuration) {
            // maxDuration is the hard cap. Stop the cinematic outright.
            manager.stop(playerUuid);
            return;
        }

        // With a bound fake camera, the sampled window is shortened by
        // BASE_INTERPOLATION frames.
        int effectiveTotal = (mode == CinematicMode.DISPLAY && cameraBound)
                ? Math.max(1, totalFrames - BASE_INTERPOLATION)
                : totalFrames;

        // Wrap the sample frame into the window for looping paths; for
        // non-looping paths the tail beyond the window is handled below.
        int sampleFrame = frame;
        if (frame >= effectiveTotal) {
            if (path.isLoop()) {
                // Example: frame 95 with a window of 90 samples frame 5.
                sampleFrame = frame % effectiveTotal;
            } else if (frame < totalFrames) {
                // Between the shortened window and the real path end: hold the
                // camera on the window's last frame.
                sampleFrame = effectiveTotal - 1;
            } else {
                endReason = MythicCinematicEndEvent.Reason.FINISHED;
                manager.stop(playerUuid);
                return;
            }
        }

        AbstractLocation sampled = path.sample(sampleFrame);
        // The original location supplies the world for samples that have none.
        Location target = toBukkit(sampled, origLoc);

        if (mode == CinematicMode.DISPLAY && cameraBound) {
            // DISPLAY mode: move the fake camera entity, then silently sync the
            // real player's position to the same spot.
            packetHandler().moveFakeCamera(player, fakeCameraEntityId,
                    target.getX(), target.getY(), target.getZ(), target.getYaw(), target.getPitch());
            packetHandler().setPlayerPositionSilent(player,
                    target.getX(), target.getY(), target.getZ());
        } else {
            // TELEPORT mode: zero out any queued velocity so the player does
            // not drift off the path, then teleport to the sampled point.
            player.setVelocity(new Vector(0, 0, 0));
            // Velocity is cleared first, so queued motion cannot carry the player off the sampled
            // point.
            teleport(player, target);
        }

        // The frame only advances after a move. The early returns above never count a frame.
        frame++;
    }

    /** Restore the snapshot, run the endSkill, drain the registry. Idempotent. */
    @Override
    public void close() {
        closeWith(Bukkit.getPlayer(playerUuid));
    }

    /**
     * Same as {@link #close()} but takes a player explicitly, for callers that
     * already hold the player object (e.g. on disconnect).
     *
     * <p>When {@code player} is null or offline, the fake camera removal,
     * snapshot restore, end event, trigger and {@code onEnd:} skill are all
     * skipped; the registry is still drained.
     */
    public void closeWith(Player player) {
        try {
            // The return still runs the finally block, so the registry is drained on every call.
            if (restored) {
                return;
            }
            // The flag is set before any restore work, so a re-entrant close from an event
            // listener or skill returns at once.
            restored = true;

            // When the player is offline, nothing is restored and no end event, trigger or skill
            // fires.
            if (player != null && player.isOnline()) {
                // Tear down the fake camera entity before restore() moves the
                // player back.
                if (mode == CinematicMode.DISPLAY && fakeCameraEntityId >= 0) {
                    // The camera is removed while the player is still at the camera position.
                    packetHandler().removeFakeCamera(player, fakeCameraEntityId);
                }
                restore(player);
                // Notify external listeners that the cinematic has ended.
                Bukkit.getPluginManager().callEvent(new MythicCinematicEndEvent(
                        player, path, getOriginalLocation(), frame, endReason));
                fireTrigger(player, SkillTriggers.CINEMATIC_END);
                if (onEndSkill.isPresent() && onEndSkill.get().isUsable(startMeta)) {
                    SkillMetadata clone = startMeta.deepClone();
                    onEndSkill.get().execute(clone);
                }
            }
            // The id is reset so no later close tries to remove the camera again.
            this.fakeCameraEntityId = -1;
        } finally {
            // This sits in finally so the task is cancelled even when restore or an end skill
            // throws.
            terminables.closeAndReportException();
        }
    }

    @Override
    public <T extends AutoCloseable> T bind(T terminable) {
        // An AutoCloseable that is not a Terminable fails here with a ClassCastException.
        terminables.accept((Terminable) terminable);
        return terminable;
    }

    /** Resolve the active VolatilePacketHandler for the running server version. */
    private VolatilePacketHandler packetHandler() {
        return MythicBukkit.inst().getVolatileCodeHandler().getPacketHandler();
    }

    private static AbstractLocation resolveAnchor(SkillMetadata meta, Player player) {
        // Precedence is the metadata origin, then the caster's location, then the player's own
        // location.
        if (meta != null && meta.getOrigin() != null) {
            return meta.getOrigin();
        }
        if (meta != null && meta.getCaster() != null && meta.getCaster().getLocation() != null) {
            return meta.getCaster().getLocation();
        }
        return BukkitAdapter.adapt(player.getLocation());
    }

    private void snapshot(Player player) {
        // Clones keep the snapshot independent of the player's later movement.
        this.origLoc = player.getLocation().clone();
        this.origInvulnerable = player.isInvulnerable();
        this.origWalkSpeed = player.getWalkSpeed();
        this.origFlySpeed = player.getFlySpeed();
        this.origFlying = player.isFlying();
        this.origAllowFlight = player.getAllowFlight();
        this.origVelocity = player.getVelocity().clone();
        this.origInvisible = player.hasPotionEffect(PotionEffectType.INVISIBILITY);
    }

    private void applyLock(Player player) {
        // Without freeze nothing is changed here, which matches restore() only resetting these
        // values when freezePlayer is set.
        if (!freezePlayer) {
            return;
        }
        player.setInvulnerable(true);
        player.setWalkSpeed(0.0f);
        player.setFlySpeed(0.0f);
    }

    private void restore(Player player) {
        // Only DISPLAY mode adds the effect, so TELEPORT never removes an invisibility effect the
        // player had.
        if (mode == CinematicMode.DISPLAY && !origInvisible) {
            // The caster wasn't invisible before this cinematic, so clean up
            // the effect we applied. If they already had INVISIBILITY, leave
            // it alone.
            player.removePotionEffect(PotionEffectType.INVISIBILITY);
        }
        if (freezePlayer) {
            player.setInvulnerable(origInvulnerable);
            player.setWalkSpeed(origWalkSpeed);
            player.setFlySpeed(origFlySpeed);
        }
        if (origLoc != null) {
            // Teleport happens before the flight state is reset, so the player is not dropped
            // mid-air at the camera spot.
            teleport(player, origLoc);
        }
        player.setAllowFlight(origAllowFlight);
        // Bukkit rejects setFlying(true) without allowFlight, so flying is restored only when
        // flight was also allowed.
        player.setFlying(origAllowFlight && origFlying);
        if (origVelocity != null) {
            player.setVelocity(origVelocity);
        }
    }

    private void fireTrigger(Player player, SkillTrigger trigger) {
        if (trigger == null) {
            return;
        }
        AbstractEntity entity = BukkitAdapter.adapt(player);
        SkillCaster caster = MythicBukkit.inst().getSkillManager().getCaster(entity);
        // An entity that has no skill caster gets no trigger.
        if (caster == null) {
            return;
        }
        MythicBukkit.inst().getSkillManager().getEventBus().processTrigger(trigger, caster, entity, true);
    }

    private static Location toBukkit(AbstractLocation src, Location originalForWorld) {
        World world = src.getWorld() == null ? null : BukkitAdapter.adapt(src.getWorld());
        // An unset world stays null only when the fallback location is also null.
        if (world == null && originalForWorld != null) {
            world = originalForWorld.getWorld();
        }
        return new Location(world, src.getX(), src.getY(), src.getZ(), src.getYaw(), src.getPitch());
    }

    private static void teleport(Player player, Location location) {
        if (ServerVersion.isFolia()) {
            // on folia the player may not be in the region tick for the destination,
            // so we need to use the async teleport method.
            player.teleportAsync(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
        } else {
            player.teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
        }
    }

}
