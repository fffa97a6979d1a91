/*
 * Event carrying the ActiveMob that was removed; the mob type and the Bukkit entity are looked up
 * through that mob on each getter call.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.core.mobs.ActiveMob;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when an active Mythic mob is despawned (removed without dying).
 */
public class MythicMobDespawnEvent extends Event {

    /**
     * One list shared by every instance, as Bukkit requires; getHandlerList exposes it so that
     * listeners can register for this event.
     */
    private static final HandlerList handlers = new HandlerList();

    private final ActiveMob mob;

    public MythicMobDespawnEvent(ActiveMob mob) {
        this.mob = mob;
    }

    public ActiveMob getMob() {
        return mob;
    }

    public MythicMob getMobType() {
        return mob.getType();
    }

    public Entity getEntity() {
        return mob.getEntity().getBukkitEntity();
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
