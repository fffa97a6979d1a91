/*
 * A cancellable Bukkit event fired when a player opens a named dialog, carrying only the player
 * and the dialog name.
 */
package io.lumine.mythic.bukkit.events;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class MythicDialogOpenEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    @Getter
    private final Player player;
    @Getter
    private final String dialog;

    /**
     * Starts false; any listener may set it through the Lombok setter.
     */
    @Getter @Setter private boolean cancelled = false;
    public MythicDialogOpenEvent(@NotNull Player player, @NotNull String dialog) {
        this.player = player;
        this.dialog = dialog;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }
    public static HandlerList getHandlerList(){
        return handlers;
    }
}
