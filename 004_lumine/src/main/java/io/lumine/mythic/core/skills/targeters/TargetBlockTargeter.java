/*
 * Resolves a single target location from the caster's aggro or line of sight. A mob caster uses
 * the location of its top threat holder, its creature target or its last aggro cause, checked in
 * that order. A player caster traces to the block it looks at within maxDistance. The found
 * location goes through mutate and is returned in a one-element list; when nothing is found, the
 * list stays empty.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;

@MythicTargeter(
	author = "Alex Example",
	name = "targetBlock",
	aliases = {},
	description = "Targets the block the caster is targeting"
)
public class TargetBlockTargeter extends ILocationSelector {
	// Materials the trace passes through when ignoreTransparent is off, so it stops at the first
	// block that is not one of these three kinds of air.
	private static final Set<Material> AIR_SET = Collections.unmodifiableSet(EnumSet.of(Material.AIR, Material.CAVE_AIR, Material.VOID_AIR));
	private int maxDistance;
	private boolean ignoreTransparent;
	
	public TargetBlockTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		// Trace length in blocks for player casters: 64 unless set under any of the four keys.
		this.maxDistance = mlc.getInteger(new String[]{"maxdistance", "max", "distance", "d"}, 64);
		// Defaults to true, which uses the transparent-block set from the plugin configuration
		// instead of AIR_SET.
		this.ignoreTransparent = mlc.getBoolean(new String[]{"ignoreTransparent", "it"}, true);
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		SkillCaster caster = data.getCaster();
		Collection<AbstractLocation> targets = Lists.newArrayList();
		AbstractLocation targetBlock = null;
		if (caster instanceof ActiveMob) {
			ActiveMob mob = (ActiveMob)caster;
			// A threat table takes priority over the creature target even when it has no top
			// threat holder, in which case no location is found.
			if (mob.hasThreatTable()) {
				if (mob.getThreatTable().getTopThreatHolder() != null) {
					targetBlock = mob.getThreatTable().getTopThreatHolder().getLocation();
				}
			} else if (mob.getEntity().isCreature()) {
				if (mob.getEntity().getTarget() != null) targetBlock = mob.getEntity().getTarget().getLocation();
			} else {
				// Mobs that are neither threat-table holders nor creatures fall back to whatever
				// last provoked them.
				targetBlock = mob.getLastAggroCause().getLocation();
			}
		} else if (caster.getEntity().isPlayer()){
			if (ignoreTransparent) {
				targetBlock = io.lumine.mythic.bukkit.BukkitAdapter.adapt(((Player)(io.lumine.mythic.bukkit.BukkitAdapter.adapt(data.getCaster().getEntity()))).getTargetBlock(getPlugin().getConfiguration().getTransparentBlocks(),maxDistance).getLocation());
			} else {
				targetBlock = io.lumine.mythic.bukkit.BukkitAdapter.adapt(((Player)(io.lumine.mythic.bukkit.BukkitAdapter.adapt(data.getCaster().getEntity()))).getTargetBlock(AIR_SET,maxDistance).getLocation()); //no transparent blocks
			}
		}
		if (targetBlock != null) {
			targets.add(mutate(data, targetBlock));
		}
		return targets;
	}
}
