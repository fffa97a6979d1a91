/*
 * Turns a skill trigger into a run of skills. It builds a SkillMetadataImpl from the trigger,
 * caster, target entity, origin, sync flag and optional audience, then lets an optional
 * transformer edit it. If the caster's entity has a stat registry, pre-process stat handlers run
 * next. Finally a MythicTriggerEvent fires and, unless it is cancelled, an ActiveMob caster runs
 * its type's skills for the trigger cause. The shorter processTrigger overloads fill in defaults
 * (empty or null trigger metadata, the caster's location, no transformer, no audience) and all
 * reach the eight-argument version.
 */
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.MythicPlugin;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillEventBus;
import io.lumine.mythic.api.skills.SkillManager;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.bukkit.events.MythicTriggerEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatRegistry.StatMap;
import io.lumine.mythic.core.skills.stats.StatRegistrySnapshot;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.skills.triggers.meta.EmptyMetadata;
import io.lumine.mythic.core.skills.triggers.meta.SimpleEventSkillMetadata;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements SkillEventBus, so callers reach skill triggering through that interface.
 */
public class EventExecutor implements SkillEventBus {
    private final MythicPlugin plugin;
    private final SkillManager manager;

    /**
     * The constructor accepts a SkillExecutor and stores it in the SkillManager field.
     */
    public EventExecutor(MythicPlugin plugin, SkillExecutor manager) {
        this.plugin = plugin;
        this.manager = manager;
    }
    @Override
    public @Nullable TriggeredSkill processTrigger(@NotNull SkillTrigger trigger, @NotNull SkillCaster caster, @NotNull AbstractEntity triggerEntity) {
        // Uses empty trigger metadata and the caster's current location as origin, and passes sync
        // false, so the event is called asynchronously.
        return this.processTrigger(trigger, new EmptyMetadata(), caster, triggerEntity, caster.getLocation(), false);
    }
    @Override
    public @Nullable TriggeredSkill processTrigger(@NotNull SkillTrigger trigger, @NotNull SkillCaster caster, @NotNull AbstractEntity triggerEntity, boolean sync) {
        return this.processTrigger(trigger, new EmptyMetadata(), caster, triggerEntity, caster.getLocation(), sync);
    }
    @Override
    public @Nullable TriggeredSkill processTrigger(@NotNull SkillTrigger trigger, SkillTriggerMetadata triggerMetadata, @NotNull SkillCaster caster, @NotNull AbstractEntity triggerEntity, boolean sync) {
        return this.processTrigger(trigger, triggerMetadata, caster, triggerEntity, caster.getLocation(), sync);
    }

    @Override
    public @Nullable TriggeredSkill processTrigger(SkillTrigger trigger, SkillTriggerMetadata triggerMetadata, @NotNull SkillCaster caster, @NotNull AbstractEntity triggerEntity, @NotNull AbstractLocation origin, boolean sync) {
        return processTrigger(trigger, triggerMetadata, caster, triggerEntity, origin, sync, null);
    }

    /**
     * Passes null rather than EmptyMetadata, so processTriggerMechanics skips applyToSkillMetadata
     * and the event carries null trigger metadata.
     */
    @Override
    public @Nullable TriggeredSkill processTrigger(@NotNull SkillTrigger trigger, @NotNull SkillCaster caster, @NotNull AbstractEntity triggerEntity, @NotNull AbstractLocation origin, boolean sync, @Nullable Consumer<SkillMetadata> transformer) {
        return this.processTrigger(trigger, null, caster, triggerEntity, origin, sync, transformer);
    }

    @Override
    public @Nullable TriggeredSkill processTrigger(SkillTrigger trigger, SkillTriggerMetadata triggerMetadata, @NotNull SkillCaster caster, @NotNull AbstractEntity triggerEntity, @NotNull AbstractLocation origin, boolean sync, @Nullable Consumer<SkillMetadata> transformer) {
        return this.processTrigger(trigger, triggerMetadata, caster, triggerEntity, origin, sync, transformer, null);
    }

    @Override
    public @Nullable TriggeredSkill processTrigger(SkillTrigger trigger, SkillTriggerMetadata triggerMetadata, @NotNull SkillCaster caster, @NotNull AbstractEntity triggerEntity, @NotNull AbstractLocation origin, boolean sync, @Nullable Consumer<SkillMetadata> transformer, @Nullable Collection<UUID> audience) {
        // The metadata is built before the transformer runs, so the transformer can change fields
        // such as origin or target. Trigger metadata is not yet applied at this point.
        SkillMetadataImpl data = buildSkillMetadata(trigger, caster, triggerEntity, origin, sync, audience);
        if (transformer != null) transformer.accept(data);

        // The registry is looked up by the caster's entity. When it is absent, stat pre-processing
        // is skipped entirely.
        Optional<? extends StatSnapshot> maybeRegistry = plugin.getStatManager().getStatRegistry(caster.getEntity());
        if (maybeRegistry.isPresent()) {
            StatSnapshot statRegistry = maybeRegistry.get();
            this.processStatsPre(data, triggerMetadata, statRegistry);
        }

        // If triggerMetadata is non-null, it is applied again inside processTriggerMechanics,
        // after any application made during stat pre-processing.
        return this.processTriggerMechanics(data, triggerMetadata);
    }
    @Override
    public SkillMetadata buildSkillMetadata(SkillTrigger trigger, SkillCaster caster, AbstractEntity triggerEntity, AbstractLocation origin, boolean sync) {
        return this.buildSkillMetadata(trigger, null, caster, triggerEntity, origin, sync);
    }

    @Override
    public SkillMetadata buildSkillMetadata(SkillTrigger trigger, SkillTriggerMetadata triggerMetadata, SkillCaster caster, AbstractEntity triggerEntity, AbstractLocation origin, boolean sync) {
        // Audience is null here, so no execution audience is set. The trigger metadata is attached
        // but its applyToSkillMetadata is not called.
        SkillMetadataImpl data = buildSkillMetadata(trigger, caster, triggerEntity, origin, sync, null);
        if (triggerMetadata != null) {
            data.setTriggerMetadata(triggerMetadata);
        }

        return data;
    }

    @Override
    public SkillMetadataImpl buildSkillMetadata(SkillTrigger trigger, SkillCaster caster, AbstractEntity triggerEntity, AbstractLocation origin, boolean sync, @Nullable Collection<UUID> audience) {
        // sync maps to the inverse flag: sync true stores isAsync false, and sync false stores
        // isAsync true.
        SkillMetadataImpl data = new SkillMetadataImpl(trigger, caster, triggerEntity);
        if (sync) {
            data.setIsAsync(false);
        } else {
            data.setIsAsync(true);
        }

        // A null trigger entity leaves the entity target unset.
        if (triggerEntity != null) {
            data.setEntityTarget(triggerEntity);
        }

        // A null origin falls back to the caster's current location, so the metadata always gets
        // an origin.
        if (origin != null) {
            data.setOrigin(origin);
        } else {
            data.setOrigin(caster.getLocation());
        }

        if (audience != null) {
            data.setExecutionAudience(audience);
        }

        return data;
    }

    /**
     * Event-aware variant: it has the same defaults as the audience version but no audience
     * parameter. It passes the Bukkit event itself to the trigger metadata.
     */
    public <E extends Event> SkillMetadata buildSkillMetadata(SkillTrigger trigger, E event, SimpleEventSkillMetadata<E> triggerMetadata, SkillCaster caster, AbstractEntity triggerEntity, AbstractLocation origin, boolean sync) {
        SkillMetadataImpl data = new SkillMetadataImpl(trigger, caster, triggerEntity);
        if (sync) {
            data.setIsAsync(false);
        } else {
            data.setIsAsync(true);
        }

        if (triggerEntity != null) {
            data.setEntityTarget(triggerEntity);
        }

        if (origin != null) {
            data.setOrigin(origin);
        } else {
            data.setOrigin(caster.getLocation());
        }

        // The metadata is attached first and then applied with the event, so values taken from the
        // event land on data before it is returned.
        if (triggerMetadata != null) {
            data.setTriggerMetadata(triggerMetadata);
            triggerMetadata.applyToSkillMetadata(event, data);
        }

        return data;
    }
    @Override
    public @Nullable TriggeredSkill processTriggerMechanics(SkillMetadata data) {
        return this.processTriggerMechanics(data, null);
    }
    @Override
    public @Nullable TriggeredSkill processTriggerMechanics(SkillMetadata data, SkillTriggerMetadata triggerMetadata) {
        SkillCaster caster = data.getCaster();
        AbstractEntity triggerEntity = data.getTrigger();
        // Applied before the TriggeredSkill and the event are created, so listeners see the
        // adjusted metadata.
        if (triggerMetadata != null) {
            triggerMetadata.applyToSkillMetadata(data);
        }

        TriggeredSkill triggeredSkill = new TriggeredSkill(data);
        // The sync decision comes from the metadata, so a transformer that changed isAsync also
        // changes how the event is dispatched.
        boolean sync = !data.isAsync();
        if (MythicLogger.isDebugEnabled(MythicLogger.DebugLevel.EVENT)) {
            MythicLogger.debug(MythicLogger.DebugLevel.EVENT, "Calling MythicTriggerEvent for {0}", data.getCaster().getEntity().getName());
        }

        MythicTriggerEvent event = new MythicTriggerEvent(triggeredSkill, data.getCause(), triggerMetadata, data, sync);
        // Sync events go through Events.call and others through Events.callAsync. The cancel check
        // below reads the event right after the call returns.
        if (sync) {
            Events.call(event);
        } else {
            Events.callAsync(event);
        }

        // Skills run only when no listener cancelled the event and the caster is an ActiveMob.
        // Other casters only fire the event.
        if (!event.isCancelled() && caster instanceof ActiveMob activeMob) {
            // With a non-null trigger entity, that entity is recorded as the mob's last aggro
            // cause.
            if (triggerEntity != null) {
                ((ActiveMob) caster).setLastAggroCause(triggerEntity);
            }

            // The mob's power is copied into the metadata before its skills execute, so they use
            // the mob's current power.
            data.setPower(activeMob.getPower());
            if (MythicLogger.isDebugEnabled(MythicLogger.DebugLevel.TRIGGER)) {
                MythicLogger.debug(MythicLogger.DebugLevel.TRIGGER, "Skill Trigger {0} fired for ActiveMob {1} (uuid: {2})", data.getCause(), activeMob.getDisplayName(), activeMob.getUniqueId());
            }

            activeMob.getType().executeSkills(data.getCause(), data);
        }

        // Returned even when the event was cancelled or no skills ran.
        return triggeredSkill;
    }

    @Override
    public void processStatsPre(SkillMetadata data, SkillTriggerMetadata triggerMetadata, StatSnapshot statSnapshot) {
        // Two snapshot kinds are handled: a live StatRegistry or a StatRegistrySnapshot. Any other
        // StatSnapshot does nothing.
        if (statSnapshot instanceof StatRegistry statRegistry) {
            Collection<StatMap> stats = statRegistry.getPreProcessStats(data.getCause());
            // Trigger metadata is applied only when at least one pre-process stat exists for this
            // cause, before any stat handler runs.
            if (!stats.isEmpty() && triggerMetadata != null) {
                triggerMetadata.applyToSkillMetadata(data);
            }

            for (StatMap stat : stats) {
                Double value = stat.get();
                // Stats whose value is 0 are skipped, so an unset stat fires no handler. The boxed
                // Double is unboxed for the comparison.
                if (value == 0) continue;

                stat.getType().processTrigger(data, triggerMetadata, statRegistry, value);
            }
        } else if (statSnapshot instanceof StatRegistrySnapshot registrySnapshot) {
            // The stat list comes from the snapshot's base registry, filtered by the trigger
            // cause.
            Collection<StatMap> stats = registrySnapshot.getBaseRegistry().getPreProcessStats(data.getCause());
            if (!stats.isEmpty() && triggerMetadata != null) {
                triggerMetadata.applyToSkillMetadata(data);
            }

            for (StatMap stat : stats) {
                // The value is read from the snapshot, not from the StatMap, so handlers see the
                // snapshot's values while the list of stats comes from the base registry.
                double value = registrySnapshot.get(stat.getType());
                if (value == 0) continue;

                stat.getType().processTrigger(data, triggerMetadata, registrySnapshot, value);
            }
        }

    }

    @Override
    public void processStatsPost(SkillMetadata data, SkillTriggerMetadata triggerMetadata, StatSnapshot statSnapshot) {
        // Same structure as processStatsPre, except trigger metadata is never applied here;
        // handlers receive it as given.
        if (statSnapshot instanceof StatRegistry statRegistry) {
            for (StatMap stat : statRegistry.getPostProcessStats(data.getCause())) {
                Double value = stat.get();
                if (value == 0) continue;

                stat.getType().processTrigger(data, triggerMetadata, statRegistry, value);
            }
        } else if (statSnapshot instanceof StatRegistrySnapshot registrySnapshot) {
            for (StatMap stat : registrySnapshot.getBaseRegistry().getPostProcessStats(data.getCause())) {
                // As in the pre-process path, the snapshot's value is used, and zero skips the
                // stat.
                double value = registrySnapshot.get(stat.getType());
                if (value == 0) continue;

                stat.getType().processTrigger(data, triggerMetadata, registrySnapshot, value);
            }
        }
    }
}
