/*
 * Event fired while a skill mechanic is loaded, carrying the mechanic name and its line config. A
 * listener that recognises the name hands an ISkillMechanic to register, and getMechanic then
 * returns it.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ISkillMechanic;
import io.lumine.mythic.core.skills.mechanics.CustomMechanic;

import java.util.Optional;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a Mechanic is loaded, giving plugins a chance to register
 * additional mechanics
 */
public class MythicMechanicLoadEvent extends Event {
    private final CustomMechanic holder;
    private String name;
    private MythicLineConfig config;
    /**
     * Stays null until a listener calls register.
     */
    private ISkillMechanic mechanic = null;

    private static final HandlerList handlers = new HandlerList();

    public MythicMechanicLoadEvent(CustomMechanic holder, String name, MythicLineConfig mlc) {
        this.holder = holder;
        this.name = name;
        this.config = mlc;
    }

    public CustomMechanic getContainer() {
        return holder;
    }

    @Deprecated
    public CustomMechanic getHolder() {
        return holder;
    }

    public String getMechanicName() {
        return name;
    }

    public MythicLineConfig getConfig() {
        return config;
    }

    public void register(ISkillMechanic mechanic) {
        // Each call replaces the previous mechanic, so the last listener to register wins.
        this.mechanic = mechanic;
    }

    public Optional<ISkillMechanic> getMechanic() {
        // Empty when no listener registered a mechanic.
        return Optional.ofNullable(mechanic);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
