/*
 * Configures pandas: applies the ageable properties, then sets the main and hidden genes when the
 * config names them.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Panda;

@Getter
public class BukkitPanda extends BukkitEntityType {
	private AgeableProperty ageableProperty;
	
	private String mainGene;
	private String hiddenGene;
	
	@Override
	public EntityType getBukkitType() {
		return EntityType.PANDA;
	}
	
	@Override
	public int getHeight() {
		return 2;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		ageableProperty = new AgeableProperty(mc);
		
		mainGene = mc.getString("Options.MainGene", null);
		hiddenGene = mc.getString("Options.HiddenGene", null);
	}
	
	@Override
	public Entity applyOptions(Entity entity) {
		Panda e = (Panda) entity;
		ageableProperty.applyProperties(entity);
		
		// Names are upper-cased before the enum lookup, so lazy becomes LAZY; a name matching no
		// Panda.Gene throws IllegalArgumentException uncaught, and an absent gene leaves the
		// entity's own gene unchanged.
		if (this.mainGene != null) {
			e.setMainGene(Panda.Gene.valueOf(mainGene.toUpperCase()));
		}
		
		if (this.hiddenGene != null) {
			e.setHiddenGene(Panda.Gene.valueOf(hiddenGene.toUpperCase()));
		}
		
		return e;
	}
}
