/*
 * Runs HEALED trigger skills whenever an entity that has a skill caster regains health, and lets
 * those skills veto the heal. The listener subscribes to health-regain events that are not already
 * cancelled. For each one it builds skill metadata from the healed entity and its location, runs
 * the trigger mechanics through the skill manager's event bus, and cancels the Bukkit event if the
 * resulting triggered skill reports cancellation.
 */
package io.lumine.mythic.bukkit.listeners.triggers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.PluginModule;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.EventExecutor;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.TriggeredSkill;
import io.lumine.mythic.core.skills.triggers.meta.HealedMetadata;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityRegainHealthEvent;

public class HealTriggerListener extends PluginModule<MythicBukkit> {

    public HealTriggerListener(MythicBukkit plugin) {
        super(plugin);
    }

    @Override
    public void load(MythicBukkit plugin) {
        // HIGHEST priority runs after every priority except MONITOR, so cancellations made by
        // earlier listeners are already set when the filter checks them. Heals that will not
        // happen therefore never fire skills.
        Events.subscribe(EntityRegainHealthEvent.class, EventPriority.HIGHEST)
                .filter(event -> !event.isCancelled())
                .handler(this::onHealTrigger)
                .bindWith(this);
    }

    @Override
    public void unload() {
    }

    protected EventExecutor eventBus() {
        return this.getPlugin().getSkillManager().getEventBus();
    }

    private void onHealTrigger(EntityRegainHealthEvent event) {
        // Non-living entities are dropped before being adapted.
        if (!(event.getEntity() instanceof LivingEntity)) return;
        final AbstractEntity healed = BukkitAdapter.adapt(event.getEntity());
        // Entities without a caster get null here, and their heals pass through without any skill
        // processing.
        final SkillCaster caster = this.getPlugin().getSkillManager().getCasterNullable(healed);
        if (caster == null) return;

        MythicLogger.debug(MythicLogger.DebugLevel.EVENT, "EntityRegainHealthEvent fired for {0}, amount={1}, reason={2}",
                healed.getName(), event.getAmount(), event.getRegainReason());

        final HealedMetadata triggerMetadata = new HealedMetadata(event, healed);
        final AbstractLocation origin = healed.getLocation();
        final SkillMetadata skillData = this.eventBus().buildSkillMetadata(SkillTriggers.HEALED, triggerMetadata, caster, healed, origin, true);
        final TriggeredSkill ts = this.eventBus().processTriggerMechanics(skillData, triggerMetadata);
        // The cancellation flows back into Bukkit, so a HEALED skill that cancels leaves the
        // entity without the health gain.
        if (ts.getCancelled()) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "[Cancel Heal] - Cancelled by HEALED trigger skills");
            event.setCancelled(true);
        }
    }
}
