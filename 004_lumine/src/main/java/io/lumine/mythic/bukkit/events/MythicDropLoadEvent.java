/*
 * Event fired while a custom drop is loaded, carrying the drop's name, argument text and line
 * config. A listener that recognises the name passes an IDrop to register, and getDrop then
 * returns it.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.core.drops.droppables.CustomDrop;

import java.util.Optional;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a Custom Drop is loaded, giving plugins a chance to register
 * additional droppables
 */
public class MythicDropLoadEvent extends Event {
    private final CustomDrop holder;
    private String name;
    private String argument;
    private MythicLineConfig config;
    /**
     * Stays null until a listener calls register.
     */
    private IDrop drop = null;

    private static final HandlerList handlers = new HandlerList();

    public MythicDropLoadEvent(CustomDrop holder, String name, String argument, MythicLineConfig mlc) {
        this.holder = holder;
        this.name = name;
        this.argument = argument;
        this.config = mlc;
    }

    public CustomDrop getContainer() {
        return holder;
    }

    public String getDropName() {
        return name;
    }

    public MythicLineConfig getConfig() {
        return config;
    }

    public String getArgument() {
        return argument;
    }

    public void register(IDrop drop) {
        // Each call replaces the previous drop, so with several listeners the last one to register
        // wins.
        this.drop = drop;
    }

    public Optional<IDrop> getDrop() {
        // Empty when no listener registered a drop.
        return Optional.ofNullable(drop);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
