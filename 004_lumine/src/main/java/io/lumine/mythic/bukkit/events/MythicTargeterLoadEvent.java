package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.targeters.ISkillTargeter;
import io.lumine.mythic.core.skills.targeters.CustomTargeter;

import java.util.Optional;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a Targeter is loaded, giving plugins a chance to register
 * additional targeters
 */
public class MythicTargeterLoadEvent extends Event {
    /**
     * Listeners match on the targeter name and supply an implementation through register();
     * otherwise getTargeter() is empty.
     */
    private final CustomTargeter holder;
    private String name;
    private MythicLineConfig config;
    /**
     * Stays null until a listener registers a targeter. getTargeter() wraps it in an Optional, so
     * callers see empty instead of null.
     */
    private ISkillTargeter targeter = null;

    private static final HandlerList handlers = new HandlerList();

    public MythicTargeterLoadEvent(CustomTargeter holder, String name, MythicLineConfig mlc) {
        this.holder = holder;
        this.name = name;
        this.config = mlc;
    }

    public CustomTargeter getContainer() {
        return holder;
    }

    public String getTargeterName() {
        return name;
    }

    public MythicLineConfig getConfig() {
        return config;
    }

    /**
     * Later registrations replace earlier ones; only one targeter is kept.
     */
    public void register(ISkillTargeter targeter) {
        this.targeter = targeter;
    }

    public Optional<ISkillTargeter> getTargeter() {
        return Optional.ofNullable(targeter);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
