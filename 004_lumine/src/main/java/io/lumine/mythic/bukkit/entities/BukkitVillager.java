/*
 * Configures villagers. instantiate resolves the profession and biome type from namespaced config
 * strings through Bukkit registries, logging an error when a name is not found, and builds age and
 * trade properties. applyOptions sets the type, then the profession, then age and trades on each
 * spawned villager.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.lumine.mythic.bukkit.entities.properties.MerchantProperty;
import io.lumine.mythic.core.logging.MythicLogger;

import lombok.Getter;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;

@SuppressWarnings("deprecation")
@Getter
public class BukkitVillager extends BukkitEntityType {

	private AgeableProperty ageableProperty;
	private MerchantProperty merchantProperty;
	private Villager.Type villagerType;
	private Villager.Profession villagerProfession;

	@Override
	public EntityType getBukkitType() {
		return EntityType.VILLAGER;
	}

	@Override
	public int getHeight() {
		return 2;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		this.ageableProperty = new AgeableProperty(mc);
		this.merchantProperty = new MerchantProperty(mc);

		// The profession defaults to "nitwit". A configured name with no registry entry leaves
		// villagerProfession null, and applyOptions then skips it or falls back to NITWIT.
		String prof = mc.getNamespacedString("Options.Profession", "nitwit");
		this.villagerProfession = Registry.VILLAGER_PROFESSION.get(NamespacedKey.fromString(prof));
		if (prof != null && this.villagerProfession == null)
			MythicLogger.errorEntityConfig(this, mc, "Invalid villager profession configured");

		// The type defaults to "plains". An unknown name leaves villagerType null, so applyOptions
		// keeps the entity's existing type.
		String type = mc.getNamespacedString("Options.Type", "plains");
		this.villagerType = Registry.VILLAGER_TYPE.get(NamespacedKey.fromString(type));
		if (type != null && this.villagerType == null)
			MythicLogger.errorEntityConfig(this, mc, "Invalid villager type configured");
	}

	@Override
	public Entity applyOptions(Entity entity) {
		Villager e = (Villager) entity;
		if (villagerType != null) {
			e.setVillagerType(villagerType);
		}
		if (villagerProfession != null) {
			e.setProfession(villagerProfession);
		} else if (merchantProperty.hasTrades()) {
			// No profession configured but trades are present: fall back to nitwit
			e.setProfession(Villager.Profession.NITWIT);
		}
		// Age and trades are applied after the profession has been set on the entity.
		this.ageableProperty.applyProperties(entity);
		this.merchantProperty.applyProperties(entity);
		return e;
	}
}
