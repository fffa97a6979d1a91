/*
 * Bukkit event fired with the player, camera path, optional original location, frame and the
 * reason a cinematic ended; Lombok generates the constructor over all final fields and the
 * getters.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.core.skills.cinematic.CameraPath;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Getter
@RequiredArgsConstructor
public class MythicCinematicEndEvent extends Event {

    /**
     * The four ways a cinematic can end, passed as the event's reason.
     */
    public enum Reason {
        FINISHED, CANCELLED, QUIT, DEATH
    }

    private static final HandlerList handlers = new HandlerList();
    @NotNull
    private final Player player;
    @NotNull
    private final CameraPath path;
    @Nullable
    private final Location originalLocation;
    private final int frame;
    @NotNull
    private final Reason reason;

    @Override
    public @NotNull HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
