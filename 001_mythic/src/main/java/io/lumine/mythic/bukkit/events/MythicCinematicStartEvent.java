/*
 * Cancellable Bukkit event carrying the player, the path id and the camera path of a cinematic
 * about to start; Lombok generates the constructor over the final fields and all getters.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.core.skills.cinematic.CameraPath;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

@Getter
@RequiredArgsConstructor
public class MythicCinematicStartEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    @NotNull
    private final Player player;
    @NotNull
    private final String pathId;
    @NotNull
    private final CameraPath path;
    /**
     * Not final, so the generated constructor leaves it out; the Lombok isCancelled getter and
     * this setter satisfy Cancellable.
     */
    @Setter
    private boolean cancelled = false;

    @Override
    public @NotNull HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
