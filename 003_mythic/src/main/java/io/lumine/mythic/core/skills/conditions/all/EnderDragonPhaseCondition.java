/*
 * Passes when the target is an ender dragon whose current phase is in a configured set. The
 * constructor parses a comma-separated phase list once into an EnumSet. check then tests the
 * dragon directly or, on Folia when the calling thread does not own its region, runs checkPhase on
 * the dragon's scheduler and waits for the answer, reading null as false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;

@MythicCondition(author="Corvain",
name="enderdragonPhase",
aliases={ "edragonPhase" },
description="Tests the phase of the target EnderDragon")
public class EnderDragonPhaseCondition extends SkillCondition implements IEntityCondition {
    
    @MythicField(name="type",
                 aliases={"types", "t"},
                 description = "A list of phases to match")
    protected EnumSet<EnderDragon.Phase> phases;

    public EnderDragonPhaseCondition(String line, MythicLineConfig mlc) {
		super(line);

        // The list comes from the phase or p key; if neither is given, the set stays empty.
        String phaseStringList = mlc.getString(new String[] { "phase", "p" }, null);

        Collection<EnderDragon.Phase> collection = new ArrayList<>();

        if (phaseStringList != null) {
            for (String entityTypeString : phaseStringList.split(",")) {
                try {
                    // Each entry is upper-cased and matched by enum name, so "circling" becomes
                    // CIRCLING; entries are not trimmed, so text after a comma must start directly
                    // with the name.
                    collection.add(EnderDragon.Phase.valueOf(entityTypeString.toUpperCase()));
                } catch (Exception exception) {
                    // An entry that fails to parse is logged and skipped, and the rest of the list
                    // is still read.
                    MythicLogger.errorConditionConfig(this, mlc, "Couldn't parse \"" + entityTypeString + "\" as an EnderDragon Phase!");
                }
            }
        }

        // EnumSet.copyOf throws on an empty collection, so an empty parse result gets an
        // explicitly empty set instead.
        phases = !collection.isEmpty()? EnumSet.copyOf(collection) : EnumSet.noneOf(EnderDragon.Phase.class);	
    }

	@Override
	public boolean check(AbstractEntity targetEntity) {
        Entity entity = targetEntity.getBukkitEntity();

        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(entity)) {
            // Folia: Must check dragon phase on target entity's region thread
            Boolean result = Schedulers.of(entity).supply(() -> checkPhase(entity)).join();
            return result != null ? result : false;
        }
        
        return checkPhase(entity);
	}
    
    private boolean checkPhase(Entity entity) {
        if (entity instanceof EnderDragon dragon) {
            return this.phases.contains(dragon.getPhase());
        }

        // Entities that are not ender dragons fail.
        return false;
    }
}
