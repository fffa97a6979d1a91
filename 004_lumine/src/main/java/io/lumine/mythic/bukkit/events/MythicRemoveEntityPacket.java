/*
 * Bukkit event that carries only an integer entity id and is marked internal to the API; listeners
 * register through the one static handler list returned by both getHandlers and getHandlerList.
 */
package io.lumine.mythic.bukkit.events;

import lombok.Getter;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
public class MythicRemoveEntityPacket extends Event {

    @Getter private final int id;
    private final static HandlerList handlers = new HandlerList();

    public MythicRemoveEntityPacket(int id) {
        this.id = id;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

}
