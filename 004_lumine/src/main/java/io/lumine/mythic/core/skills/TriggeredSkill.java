package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.Collection;
import java.util.function.Consumer;

import lombok.Data;

/**
 * Wrapper class that contains a {@link SkillMetadata} object.
 * This allows calling methods to listen for the event, get SkillMetadata, and cancel it.
 */
@Data
public class TriggeredSkill implements IParentSkill {
	
	private SkillMetadata data;
	private boolean sync = false;
	private boolean cancel = false;
	
	public TriggeredSkill(SkillMetadata data) {
		this.data = data;
		// Sync is the inverse of the metadata's async flag, which is not changed here.
		this.sync = !data.getIsAsync();
		// Links the metadata back to this wrapper so mechanics can reach it and cancel it.
		this.data.setCallingEvent(this);
	}
	
	@Deprecated
	public TriggeredSkill(SkillTrigger cause, ActiveMob am, AbstractEntity trigger) {
		this(cause, am, trigger, false, null);
	}

	@Deprecated
	public TriggeredSkill(SkillTrigger cause, ActiveMob am, AbstractEntity trigger, boolean sync) {
		this(cause, am, trigger, sync, null);
	}

	@Deprecated
	public TriggeredSkill(SkillTrigger cause, ActiveMob am, AbstractEntity trigger, boolean sync,
			Consumer<SkillMetadata> transformer) {
		this(cause, am, null, trigger, sync, transformer);
	}

	/**
	 * Creates a new triggered skill.
	 * @param cause The trigger that caused this skill.
	 * @param am The mob casting the skill.
	 * @param trigger Anything that triggered the skill.
	 * @param sync Whether or not to run this skill synchronously.
	 */
	public TriggeredSkill(SkillTrigger cause, ActiveMob am, AbstractLocation origin, AbstractEntity trigger, boolean sync,
			Consumer<SkillMetadata> transformer) {
		data = new SkillMetadataImpl(cause, am, trigger);
		data.setCallingEvent(this);
		if (sync) {
			data.setIsAsync(false);
		} else {
			data.setIsAsync(true);
		}
		if(origin != null) {
			data.setOrigin(origin);
		}
		// The entity target is set only when the metadata reports a trigger, and the mob's last
		// aggro cause is updated at the same point.
		if (data.getTrigger() != null) {
			am.setLastAggroCause(data.getTrigger());
			data.setEntityTarget(trigger);
		}
		data.setPower(am.getPower());
		if (transformer != null) {
			// Runs after origin, target and power are set, so the transformer can override any of
			// them.
			transformer.accept(data);
		}
		MythicLogger.debug(MythicLogger.DebugLevel.TRIGGER, "Skill Trigger {0} fired for ActiveMob {1} (uuid: {2})", cause, am.getDisplayName() , am.getUniqueId());

		// Skills run inside the constructor, so a caller can only read the cancel state after
		// construction returns.
		am.getType().executeSkills(data.getCause(), data);
	}
	
	/*
	 * Same thing for Skill Caster
	 */

	@Deprecated
	public TriggeredSkill(SkillTrigger cause, SkillCaster am, AbstractLocation origin, AbstractEntity trigger, Collection<SkillMechanic> mechanics, boolean sync) {
		this(cause, am, origin, trigger, mechanics, sync, null);
	}

	@Deprecated
	public TriggeredSkill(SkillTrigger cause, SkillCaster caster, AbstractLocation origin, AbstractEntity trigger, Collection<SkillMechanic> mechanics, boolean sync,
			Consumer<SkillMetadata> transformer) {
		// Unlike the ActiveMob constructor, a null caster is rejected before any metadata is
		// built.
		if (caster == null)
			throw new IllegalArgumentException("Skill caster cannot be null" );
		data = new SkillMetadataImpl(cause, caster, trigger);
		data.setCallingEvent(this);
		if (sync) {
			data.setIsAsync(false);
		} else {
			data.setIsAsync(true);
		}
		if(origin != null) 
			data.setOrigin(origin);
		if (data.getTrigger() != null) 
			data.setEntityTarget(trigger);
		data.setPower(caster.getPower());
		if (transformer != null)
			transformer.accept(data);
		// Caster skills only contain mechanics
		if(data.getIsAsync()) {
			// Run mechanics that will NOT be run async right away on a synchronous copy of the metadata
			for(SkillMechanic mechanic : mechanics) {
				if(!mechanic.getRunAsync()){
					// Each synchronous mechanic gets its own deep copy marked sync, so it never
					// shares state with the async task that uses the original data.
					if (mechanic.isUsableFromCaster(data))
						mechanic.execute(data.deepClone().setIsAsync(false));
				}
			}
			 
			//Schedule mechanics that WILL run async to the async pool.
			Schedulers.async().run(() -> {
				for(SkillMechanic mechanic : mechanics) {
					if(mechanic.getRunAsync() && mechanic.isUsableFromCaster(data)){
						mechanic.execute(data);
					}
				}
			});
		} else { // SYNC
			for(SkillMechanic mechanic : mechanics) {
				if (mechanic.isUsableFromCaster(data))
					mechanic.execute(data);
			}
		}
	}
	
	/**
	 * Marks this skill as cancelled
	 */
	@Override
	public void setCancelled() {
		this.cancel = true;
	}

	/**
	 * Whether this skill has been cancelled
	 */
	@Override
	public boolean getCancelled() {
		return this.cancel;
	}
}
