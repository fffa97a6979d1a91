package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ISkillCondition;
import io.lumine.mythic.core.skills.conditions.CustomCondition;

import java.util.Optional;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a Condition is loaded, giving plugins a chance to register
 * additional conditions
 */
public class MythicConditionLoadEvent extends Event {
    /**
     * Listeners match on the condition name and supply an implementation through register();
     * otherwise getCondition() is empty.
     */
    private final CustomCondition holder;
    private String name;
    private MythicLineConfig config;
    /**
     * Stays null until register is called, and registering null clears an earlier registration.
     */
    private ISkillCondition condition = null;

    /**
     * One static list for all instances, returned by both getHandlers and the static
     * getHandlerList that Bukkit looks up.
     */
    private static final HandlerList handlers = new HandlerList();

    public MythicConditionLoadEvent(CustomCondition holder, String name, MythicLineConfig mlc) {
        this.holder = holder;
        this.name = name;
        this.config = mlc;
    }

    /**
     * The CustomCondition that fired this event, exposed under the name container.
     */
    public CustomCondition getContainer() {
        return holder;
    }

    public String getConditionName() {
        return name;
    }

    public MythicLineConfig getConfig() {
        return config;
    }

    /**
     * Later registrations replace earlier ones; only one condition is kept.
     */
    public void register(ISkillCondition condition) {
        this.condition = condition;
    }

    public Optional<ISkillCondition> getCondition() {
        return Optional.ofNullable(condition);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
