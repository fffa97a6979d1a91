/*
 * Turns raw player movement input into INPUT_* skill triggers. It keeps each player's last input
 * state in a concurrent map keyed by UUID. On each input event it derives an edge state from the
 * previous and current input. When the edge state reports any flag, it fires the matching triggers
 * first for the active mob the player is riding, if there is one, and then for the player's own
 * caster. Entries are removed when a player quits, and the whole map is cleared on unload.
 */
package io.lumine.mythic.bukkit.listeners.triggers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.PluginModule;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.EventExecutor;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.triggers.meta.InputEdgeState;
import io.lumine.mythic.core.skills.triggers.meta.InputState;
import io.lumine.mythic.core.skills.triggers.meta.PlayerInputMeta;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInputEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerInputTriggerListener extends PluginModule<MythicBukkit> {

    /**
     * A player with no entry counts as InputState.EMPTY, so the first input after joining or a
     * reload is compared against empty input.
     */
    private final ConcurrentHashMap<UUID, InputState> lastStateByPlayer = new ConcurrentHashMap<>();

    public PlayerInputTriggerListener(MythicBukkit plugin) {
        super(plugin);
    }

    @Override
    public void load(MythicBukkit plugin) {
        Events.subscribe(PlayerInputEvent.class)
                .handler(this::onPlayerInput)
                .bindWith(this);
        // Dropping the entry on quit keeps the map from growing, and a rejoining player starts
        // again from EMPTY.
        Events.subscribe(PlayerQuitEvent.class)
                .handler(event -> this.lastStateByPlayer.remove(event.getPlayer().getUniqueId()))
                .bindWith(this);
    }

    @Override
    public void unload() {
        this.lastStateByPlayer.clear();
    }

    private void onPlayerInput(PlayerInputEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        InputState currentState = InputState.from(event.getInput());
        InputState previousState = this.lastStateByPlayer.getOrDefault(playerId, InputState.EMPTY);
        // The new state is stored before the early return below, so the next event compares
        // against this input even when no trigger fires.
        this.lastStateByPlayer.put(playerId, currentState);

        InputEdgeState edgeState = InputEdgeState.from(previousState, currentState);
        // When the edge state reports no flag, nothing fires for either the mob or the player.
        if (!edgeState.any()) return;

        AbstractEntity triggerEntity = BukkitAdapter.adapt(player);
        PlayerInputMeta triggerMeta = new PlayerInputMeta(currentState);
        EventExecutor bus = this.getPlugin().getSkillManager().getEventBus();

        // Fire the ridden mob's trigger skills if the player is riding an active mob.
        Entity vehicle = player.getVehicle();
        if (vehicle != null) {
            // Only vehicles registered as active mobs fire triggers. The mob acts as the caster
            // and the player as the trigger entity.
            Optional<ActiveMob> maybeMob = this.getPlugin().getMobManager().getActiveMob(vehicle.getUniqueId());
            if (maybeMob.isPresent()) {
                this.fireTriggers(bus, edgeState, triggerMeta, maybeMob.get(), triggerEntity);
            }
        }
        // Also fire the player's own trigger skills
        SkillCaster caster = this.getPlugin().getSkillManager().getCaster(triggerEntity);
        // A player without a caster still lets the ridden mob's triggers fire, since those already
        // ran above.
        if (caster == null) return;
        this.fireTriggers(bus, edgeState, triggerMeta, caster, triggerEntity);
    }

    /**
     * Each flag is checked on its own, so one input event can fire several triggers in the fixed
     * order forward, backward, left, right, jump, sneak, sprint. Every trigger shares the same
     * meta.
     */
    private void fireTriggers(EventExecutor bus, InputEdgeState edgeState, PlayerInputMeta meta, SkillCaster caster, AbstractEntity triggerEntity) {
        if (edgeState.forward()) bus.processTrigger(SkillTriggers.INPUT_FORWARD, meta, caster, triggerEntity, false);
        if (edgeState.backward()) bus.processTrigger(SkillTriggers.INPUT_BACKWARD, meta, caster, triggerEntity, false);
        if (edgeState.left()) bus.processTrigger(SkillTriggers.INPUT_LEFT, meta, caster, triggerEntity, false);
        if (edgeState.right()) bus.processTrigger(SkillTriggers.INPUT_RIGHT, meta, caster, triggerEntity, false);
        if (edgeState.jump()) bus.processTrigger(SkillTriggers.INPUT_JUMP, meta, caster, triggerEntity, false);
        if (edgeState.sneak()) bus.processTrigger(SkillTriggers.INPUT_SNEAK, meta, caster, triggerEntity, false);
        if (edgeState.sprint()) bus.processTrigger(SkillTriggers.INPUT_SPRINT, meta, caster, triggerEntity, false);
    }
}
