/*
 * Turns a skill trigger into skill metadata, lets the caster's stats adjust it, fires a
 * MythicTriggerEvent, and, if no listener cancels it, runs the trigger cause's skills for an
 * ActiveMob caster. The shorter processTrigger overloads all lead into the seven-argument one and
 * fill in defaults: an EmptyMetadata, the caster's current location as origin, and async dispatch
 * unless sync is true. That method keeps a fixed order: build the metadata, run the optional
 * transformer, pre-process stats if the caster's entity has a registry, then
 * processTriggerMechanics. Post-process stats use the same loop as pre-process, over the
 * post-process list for the cause.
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
import io.lumine.mythic.core.skills.stats.StatRegistrySnapshot;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.skills.triggers.meta.EmptyMetadata;
import io.lumine.mythic.core.skills.triggers.meta.SimpleEventSkillMetadata;

import java.util.Optional;
import java.util.function.Consumer;

import org.bukkit.event.Event;

/**
 * Builds skill metadata for triggers and executes applicable skills
 */
public class EventExecutor implements SkillEventBus {

	/**
	 * Supplies the stat manager, which is asked for the caster entity's stat registry on every
	 * full trigger.
	 */
	private final MythicPlugin plugin;
	private final SkillManager manager;

	public EventExecutor(MythicPlugin plugin, SkillExecutor manager) {
		this.plugin = plugin;
		this.manager = manager;
	}

	@Override
	public TriggeredSkill processTrigger(SkillTrigger trigger, SkillCaster caster, AbstractEntity triggerEntity) {
		// Defaults: an empty trigger metadata, the caster's current location as origin, and sync
		// false, so the trigger event is called async.
		return processTrigger(trigger, new EmptyMetadata(), caster, triggerEntity, caster.getLocation(), false);
	}

	@Override
	public TriggeredSkill processTrigger(SkillTrigger trigger, SkillCaster caster, AbstractEntity triggerEntity,
			boolean sync) {
		return processTrigger(trigger, new EmptyMetadata(), caster, triggerEntity, caster.getLocation(), sync);
	}

	@Override
	public TriggeredSkill processTrigger(SkillTrigger trigger, SkillTriggerMetadata triggerMetadata, SkillCaster caster,
			AbstractEntity triggerEntity, boolean sync) {
		return processTrigger(trigger, triggerMetadata, caster, triggerEntity, caster.getLocation(), sync);
	}

	@Override
	public TriggeredSkill processTrigger(SkillTrigger trigger, SkillTriggerMetadata triggerMetadata, SkillCaster caster,
			AbstractEntity triggerEntity, AbstractLocation origin, boolean sync) {
		return processTrigger(trigger, triggerMetadata, caster, triggerEntity, origin, sync, null);
	}

	@Override
	public TriggeredSkill processTrigger(SkillTrigger trigger, SkillCaster caster, AbstractEntity triggerEntity,
			AbstractLocation origin, boolean sync, Consumer<SkillMetadata> transformer) {
		// Unlike the other shorthand overloads, this passes null trigger metadata instead of an
		// EmptyMetadata, so no trigger metadata is set or applied later.
		return processTrigger(trigger, null, caster, triggerEntity, origin, sync, transformer);
	}

	@Override
	public TriggeredSkill processTrigger(SkillTrigger trigger, SkillTriggerMetadata triggerMetadata, SkillCaster caster,
			AbstractEntity triggerEntity, AbstractLocation origin, boolean sync, Consumer<SkillMetadata> transformer) {
		SkillMetadata data = buildSkillMetadata(trigger, triggerMetadata, caster, triggerEntity, origin, sync);
		// The transformer runs after the metadata is built but before stats and the event, so its
		// edits are seen by stat processors, listeners and skills.
		if (transformer != null) {
			transformer.accept(data);
		}

		// Apply Stats
		Optional<? extends StatSnapshot> maybeRegistry = plugin.getStatManager().getStatRegistry(caster.getEntity());
		if (maybeRegistry.isPresent()) {
			StatSnapshot statRegistry = maybeRegistry.get();
			processStatsPre(data, triggerMetadata, statRegistry);
		}

		// Process Triggers
		return processTriggerMechanics(data, triggerMetadata);
	}

	@Override
	public SkillMetadata buildSkillMetadata(SkillTrigger trigger, SkillCaster caster, AbstractEntity triggerEntity,
			AbstractLocation origin, boolean sync) {
		return buildSkillMetadata(trigger, null, caster, triggerEntity, origin, sync);
	}


	@Override
	public SkillMetadata buildSkillMetadata(SkillTrigger trigger, SkillTriggerMetadata triggerMetadata, SkillCaster caster,
			AbstractEntity triggerEntity, AbstractLocation origin, boolean sync) {
		// The sync flag is stored inverted as async, and processTriggerMechanics reads it back to
		// choose between Events.call and Events.callAsync.
		SkillMetadataImpl data = new SkillMetadataImpl(trigger, caster, triggerEntity);
		if (sync) {
			data.setIsAsync(false);
		} else {
			data.setIsAsync(true);
		}

		if (triggerMetadata != null) {
			data.setTriggerMetadata(triggerMetadata);
		}

		if (triggerEntity != null) {
			data.setEntityTarget(triggerEntity);
		}

		// A null origin falls back to the caster's location at build time.
		if (origin != null) {
			data.setOrigin(origin);
		} else {
			data.setOrigin(caster.getLocation());
		}
		return data;
	}

	/**
	 * Event-aware variant. The trigger metadata is applied last, with the event, so it receives
	 * metadata whose target and origin are already filled in.
	 */
	public <E extends Event> SkillMetadata buildSkillMetadata(SkillTrigger trigger, E event, SimpleEventSkillMetadata<E> triggerMetadata, SkillCaster caster,
			AbstractEntity triggerEntity, AbstractLocation origin, boolean sync) {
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

		if (triggerMetadata != null) {
			data.setTriggerMetadata(triggerMetadata);
			triggerMetadata.applyToSkillMetadata(event, data);
		}
		return data;
	}
	@Override
	public TriggeredSkill processTriggerMechanics(SkillMetadata data) {
		return processTriggerMechanics(data, null);
	}

	@Override
	public TriggeredSkill processTriggerMechanics(SkillMetadata data, SkillTriggerMetadata triggerMetadata) {
		SkillCaster caster = data.getCaster();
		AbstractEntity triggerEntity = data.getTrigger();

		// Trigger metadata is applied to the data here as well, just before the event is built,
		// whichever build path produced the data.
		if (triggerMetadata != null) {
			triggerMetadata.applyToSkillMetadata(data);
		}

		TriggeredSkill triggeredSkill = new TriggeredSkill(data);

		// Call Triggers
		boolean sync = !data.isAsync();
		MythicLogger.debug(MythicLogger.DebugLevel.EVENT, "Calling MythicTriggerEvent for {0}", data.getCaster().getEntity().getName());
		MythicTriggerEvent event = new MythicTriggerEvent(triggeredSkill, data.getCause(), triggerMetadata, data, sync);
		// Sync triggers call listeners through Events.call, async ones through Events.callAsync,
		// matching the async flag set when the metadata was built.
		if (sync) {
			Events.call(event);
		} else {
			Events.callAsync(event);
		}

		// Apply Triggers
		if (!event.isCancelled()) {
			// Only ActiveMob casters run skills here. Any other caster only gets the event fired.
			if (caster instanceof ActiveMob) {
				ActiveMob activeMob = (ActiveMob) caster;
				// The last aggro cause is updated only when the trigger has an entity, so triggers
				// with no entity leave the earlier cause in place.
				if (triggerEntity != null) {
					((ActiveMob) caster).setLastAggroCause(triggerEntity);
				}

				// Set Power
				data.setPower(activeMob.getPower());
				MythicLogger.debug(MythicLogger.DebugLevel.TRIGGER, "Skill Trigger {0} fired for ActiveMob {1} (uuid: {2})", data.getCause(), activeMob.getDisplayName(), activeMob.getUniqueId());
				activeMob.getType().executeSkills(data.getCause(), data);
			}
		}

		return triggeredSkill;
	}

	@Override
	public void processStatsPre(SkillMetadata data, SkillTriggerMetadata triggerMetadata, StatSnapshot statSnapshot) {
		// A live registry takes each stat entry's own value. A snapshot walks its base registry's
		// list for the cause but takes values from the snapshot, so a stat changed since the
		// snapshot was taken uses the older value.
		if (statSnapshot instanceof StatRegistry) {
			StatRegistry statRegistry = (StatRegistry) statSnapshot;
			statRegistry.getPreProcessStats(data.getCause()).forEach((stet) -> {
				Double value = stet.get();
				// Zero-valued stats are skipped: a stat at 0 makes no processTrigger call, while
				// 0.5 or -2 does.
				if (value == 0) {
					return;
				}
				stet.getType().processTrigger(data, triggerMetadata, statRegistry, value);
			});						
		} else if (statSnapshot instanceof StatRegistrySnapshot) {
			StatRegistrySnapshot registrySnapshot = (StatRegistrySnapshot) statSnapshot;
			registrySnapshot.getBaseRegistry().getPreProcessStats(data.getCause()).forEach((stet) -> {
				double value = registrySnapshot.get(stet.getType());
				if (value == 0) {
					return;
				}
				stet.getType().processTrigger(data, triggerMetadata, registrySnapshot, value);
			});			
		}
	}		

	/**
	 * Same structure as processStatsPre, but over the post-process stats registered for the
	 * trigger cause.
	 */
	@Override
	public void processStatsPost(SkillMetadata data, SkillTriggerMetadata triggerMetadata, StatSnapshot statSnapshot) {
		if (statSnapshot instanceof StatRegistry) {
			StatRegistry statRegistry = (StatRegistry) statSnapshot;
			statRegistry.getPostProcessStats(data.getCause()).forEach((stet) -> {
				Double value = stet.get();
				if (value == 0) {
					return;
				}
				stet.getType().processTrigger(data, triggerMetadata, statRegistry, value);
			});						
		} else if (statSnapshot instanceof StatRegistrySnapshot) {
			StatRegistrySnapshot registrySnapshot = (StatRegistrySnapshot) statSnapshot;
			registrySnapshot.getBaseRegistry().getPostProcessStats(data.getCause()).forEach((stet) -> {
				double value = registrySnapshot.get(stet.getType());
				if (value == 0) {
					return;
				}
				stet.getType().processTrigger(data, triggerMetadata, registrySnapshot, value);
			});			
		}
	}


}
