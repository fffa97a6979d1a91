/*
 * A Bukkit event that carries the name and line config of a custom audience while it loads. A
 * listener that knows the name builds a SkillAudience and passes it to register. The code that
 * fired the event then reads it back through getAudience, which is empty if no listener registered
 * one.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.audience.CustomAudience;

import java.util.Optional;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MythicAudienceLoadEvent extends Event {
    private final CustomAudience holder;
    private String name;
    private MythicLineConfig config;
    private SkillAudience audience = null;

    public MythicAudienceLoadEvent(CustomAudience holder, String name, MythicLineConfig mlc) {
        this.holder = holder;
        this.name = name;
        this.config = mlc;
    }

    public CustomAudience getContainer() {
        return this.holder;
    }

    public String getAudienceName(){
        return name;
    }

    public MythicLineConfig getConfig() {
        return config;
    }

    /**
     * Each call overwrites the previous value, so the last listener to register wins.
     */
    public void register(SkillAudience audience) {
       this.audience = audience;
    }

    public Optional<SkillAudience> getAudience() {
        return Optional.ofNullable(this.audience);
    }

    /**
     * One static HandlerList is shared by every instance; Bukkit finds it through the static
     * getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
    public static HandlerList getHandlerList(){
        return handlers;
    }
}
