/*
 * A cancellable Bukkit event for a player pressing a button in a named dialog. It carries the
 * button index and a map of the submitted values. Lombok generates the getters and the cancelled
 * setter.
 */
package io.lumine.mythic.bukkit.events;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class MythicDialogClickEvent extends Event implements Cancellable {
    /**
     * This static list is shared by all instances and is returned by both handler accessors.
     */
    private static final HandlerList handlers = new HandlerList();
    @Getter
    private final Player player;
    @Getter
    private final String dialog;
    @Getter
    private final int button;
    @Getter
    private final Map<String, String> values;

    /**
     * Starts false; a listener sets it to true through the Lombok setter, and the code that fires
     * the event decides what a cancel prevents.
     */
    @Getter @Setter private boolean cancelled = false;

    public MythicDialogClickEvent(@NotNull Player player,  @NotNull String dialog, int button, @NotNull Map<String, String> values) {
        this.player = player;
        this.dialog = dialog;
        this.button = button;
        this.values = values;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }
    public static HandlerList getHandlerList(){
        return handlers;
    }
}
