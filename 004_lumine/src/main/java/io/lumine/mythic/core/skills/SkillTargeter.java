/*
 * Base for targeters built from one parsed skill-line config, read once in the constructor:
 * target-condition text, three sudo flags, and a fallback targeter name. Conditions are parsed
 * immediately only in volatile mode, while the fallback lookup is queued on the skill manager's
 * second pass so that every skill exists before it is resolved. Subclasses can call
 * getMetaLocations to turn a metadata's targets into locations.
 */
package io.lumine.mythic.core.skills;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillHolder;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.MythicBukkit;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

public abstract class SkillTargeter {
	
	@Getter
	private final MythicBukkit plugin;
	@Getter
	private final SkillExecutor manager;
	
	protected MythicLineConfig config;
	@Getter
	protected Optional<SkillHolder> parent = Optional.empty();
	protected String targetConditionString;
	protected List<SkillCondition> targetConditions = null;
	@Getter
	protected boolean sudoParent, sudoOwner, sudoTrigger;
	
	@Getter
	protected SkillTargeter fallback;
	
	public SkillTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		this.plugin = manager.getPlugin();
		this.manager = manager;
		this.config = mlc;
		// Each array lists alias keys for one option; when none is present the literal text "null"
		// is stored here, and the flags below default to false.
		this.targetConditionString = mlc.getString(new String[] {"targetconditions", "conditions", "cond", "c"}, "null");
		this.sudoParent = mlc.getBoolean(new String[]{"parent", "asparent", "ofparent", "fromparent", "sudoparent"}, false);
		this.sudoOwner = mlc.getBoolean(new String[]{"owner", "asowner", "ofowner", "fromowner", "sudoowner"}, false);
		this.sudoTrigger = mlc.getBoolean(new String[]{"trigger", "astrigger", "oftrigger", "fromtrigger", "sudotrigger"}, false);
		
		// Outside volatile mode targetConditions is left null.
		if (MythicBukkit.isVolatile() && this.targetConditionString != null) {
			this.targetConditions = getPlugin().getSkillManager().getConditions(this.targetConditionString);
		}

		final String fallbackTargeterString = mlc.getString(new String[] { "fallback", "fb" }, "");
		// Resolve the fallback targeter once all skills have been loaded
		getPlugin().getSkillManager().queueSecondPass(() -> {
			// A missing or blank fallback name leaves fallback null.
			if (fallbackTargeterString.isBlank()) {
				return;
			}
			this.fallback = getPlugin().getSkillManager().getTargeter(fallbackTargeterString);
		});
	}
	
	/**
	 * Set the parent of this targeter
	 * 
	 * @param parent {@link SkillHolder} to set as parent
	 */
	public void setParent(SkillHolder parent) {
		// A null holder becomes Optional.empty(), so parent itself is never null after this call.
		this.parent = Optional.ofNullable(parent);
	}
	
	@Override
	public String toString() {
		return this.getClass().getName();
	}
	
	/**
	 * Get AbstractLocations from the targets of the skill metadata
	 * 
	 * @param data meta to get locations from
	 * @return list of abstract locations
	 */
	protected Collection<AbstractLocation> getMetaLocations(SkillMetadata data) {
		Collection<AbstractLocation> locations = Lists.newArrayList();
		// Entity targets win: with 2 entities and 3 locations the result is the 2 entity
		// positions. Location targets are used only when there are no entity targets, and with
		// neither the list is empty.
		if (data.getEntityTargets() != null && !data.getEntityTargets().isEmpty()) {
			for(AbstractEntity entity : data.getEntityTargets()) {
				locations.add(entity.getLocation());
			}
		} else if(data.getLocationTargets() != null && !data.getLocationTargets().isEmpty()) {
			for(AbstractLocation location : data.getLocationTargets()) {
				locations.add(location);
			}
		}
		
		return locations;
	}
}
