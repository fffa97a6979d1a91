/*
 * Configures ocelots: instantiate reads ageable settings, a tameable flag and a cat type name, and
 * applyOptions applies the ageable properties and then the cat type.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Ocelot;

@Getter
public class BukkitOcelot extends BukkitEntityType {
	private AgeableProperty ageableProperty;
	
	private boolean tameable;
	private String ocelotType;

	@Override
    public EntityType getBukkitType() {
        return EntityType.OCELOT;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void instantiate(MythicConfig mc) {
    	ageableProperty = new AgeableProperty(mc);
    	
    	ocelotType = mc.getString("Options.Ocelot", null);
    	// OcelotType takes precedence; the older Ocelot key only supplies its default, and with
    	// both missing the value stays null, which skips the type step.
    	ocelotType = mc.getString("Options.OcelotType", ocelotType);
    	
    	tameable = mc.getBoolean("Options.Tameable", false);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Ocelot e = (Ocelot) entity;
        ageableProperty.applyProperties(entity);
        
        if (this.ocelotType != null) {
        	// Before 1.14 the name must match an Ocelot.Type constant exactly, since valueOf is
        	// case-sensitive and an unknown name throws IllegalArgumentException uncaught here; on
        	// later servers each configured entity logs the config error instead.
        	if (ServerVersion.isBefore(MinecraftVersions.v1_14)) {
            	e.setCatType(Ocelot.Type.valueOf(ocelotType));
			} else {
            	// This no longer exists.
				MythicLogger.errorGenericConfig("Ocelots no longer have cat types in versions >= 1.14");
			}
        }
        
        return e;
    }
}
