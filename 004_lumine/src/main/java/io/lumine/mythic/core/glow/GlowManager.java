/*
 * Keeps, per entity id, the glow color each receiving player was given, and passes every color or
 * glowing change on to the entity handler from the plugin's volatile code handler. The constructor
 * runs load itself, which binds two listeners to this module: one calls initTeams for each player
 * whose data has loaded, and one drops an entity's record when it dies. setColor creates the
 * record on first use. setGlowing with false removes the receiver and drops the whole record once
 * no receivers are left.
 */
package io.lumine.mythic.core.glow;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicPlayerLoadedEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDeathEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GlowManager extends ReloadableModule<MythicBukkit> {
    /**
     * Keyed by entity id. The concurrent map makes each computeIfAbsent and computeIfPresent below
     * atomic per key. Each GlowData holds a map from receiver to color.
     */
    private final Map<Integer, GlowData> glowingEntities = new ConcurrentHashMap<>();

    public GlowManager(MythicBukkit plugin) {
        super(plugin, false);
        load(plugin);
    }

    @Override
    public void load(MythicBukkit plugin) {
        Events.subscribe(MythicPlayerLoadedEvent.class).handler(event ->
                plugin.getVolatileCodeHandler().getEntityHandler().initTeams(event.getPlayerData().getEntity())
        ).bindWith(this);

        // MONITOR priority runs after the other handlers. Removing an id that has no record does
        // nothing.
        Events.subscribe(EntityDeathEvent.class, EventPriority.MONITOR)
            .handler(event -> this.glowingEntities.remove(event.getEntity().getEntityId()))
            .bindWith(this);
    }

    @Override
    public void unload() {

    }

    public void setColor(@NotNull AbstractEntity glowingEntity, @NotNull GlowColor color, @NotNull Collection<AbstractPlayer> receivers) {
        Objects.requireNonNull(color, "Glow color cannot be null!");
        // Each receiver goes through the single-receiver overload, so an empty collection changes
        // nothing.
        receivers.forEach((receiver) -> setColor(glowingEntity, color, receiver));
    }

    public void setColor(@NotNull AbstractEntity glowingEntity, @NotNull GlowColor color, @NotNull AbstractPlayer receiver) {
        Objects.requireNonNull(color, "Glow color cannot be null!");
        // The first color set for an entity creates its GlowData. Later calls reuse it and
        // overwrite that receiver's color.
        GlowData data = this.glowingEntities.computeIfAbsent(glowingEntity.getEntityId(), (id) -> new GlowData(new ConcurrentHashMap<>()));
        data.set(receiver, color);
        this.getPlugin().getVolatileCodeHandler().getEntityHandler().setGlowColor(glowingEntity, color, receiver);
    }

    public void setGlowing(@NotNull AbstractEntity glowingEntity, boolean glowing, @NotNull Collection<AbstractPlayer> receivers) {
        receivers.forEach((player) -> setGlowing(glowingEntity, glowing, player));
    }

    public void setGlowing(@NotNull AbstractEntity glowingEntity, boolean glowing, @NotNull AbstractPlayer receiver) {
        // Only switching glowing off touches the record; switching it on leaves stored colors as
        // they are.
        if (!glowing) this.glowingEntities.computeIfPresent(glowingEntity.getEntityId(), (id, data) -> {
            data.remove(receiver);
            // Returning null removes the mapping. For example, if entity 42 has colors for players
            // A and B, hiding it from A leaves B's entry, and then hiding it from B removes key
            // 42.
            return data.data().isEmpty() ? null : data;
        });
        // Runs whether or not a record existed.
        this.getPlugin().getVolatileCodeHandler().getEntityHandler().setGlowing(glowingEntity, glowing, receiver);
    }

    @Nullable
    public GlowData getGlowData(int entity) {
        return this.glowingEntities.get(entity);
    }

    @Nullable
    public GlowData getGlowData(AbstractEntity entity) {
        return this.getGlowData(entity.getEntityId());
    }
}
