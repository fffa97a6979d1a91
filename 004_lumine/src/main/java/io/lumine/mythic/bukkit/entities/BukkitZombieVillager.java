/*
 * Builds a configured zombie villager. instantiate resolves the profession and villager type
 * through Bukkit registries and reads an optional reinforcement chance. applyOptions then forces
 * the adult form and copies the resolved values onto each spawned entity, skipping any value that
 * failed to resolve.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.volatilecode.VolatileAttribute;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.core.logging.MythicLogger;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;
import org.bukkit.entity.ZombieVillager;
import org.jetbrains.annotations.Nullable;

public class BukkitZombieVillager extends BukkitEntityType {
    @Override
    public EntityType getBukkitType() {
        return EntityType.ZOMBIE_VILLAGER;
    }

    @Override
    public int getHeight() {
        return 2;
    }

    /**
     * -1 is the "not configured" marker. applyOptions writes the attribute only for values of 0 or
     * more, so a configured 0.25 is applied and the default -1 leaves the game's own value in
     * place.
     */
    private double reinforcementChance = -1;

    @Nullable
    private Villager.Profession villagerProfession;

    @Nullable
    private Villager.Type villagerType;

    @Override
    public void instantiate(MythicConfig mc) {
        this.reinforcementChance = mc.getDouble("Options.ReinforcementsChance", -1D);

        // The default "nitwit" is resolved the same way as a configured value. The error is logged
        // only when a string was read but the registry has no entry for its key; the profession
        // then stays null and is not applied.
        String prof = mc.getNamespacedString("Options.Profession", "nitwit");
        this.villagerProfession = Registry.VILLAGER_PROFESSION.get(NamespacedKey.fromString(prof));
        if (prof != null && this.villagerProfession == null) MythicLogger.errorEntityConfig(this, mc, "Invalid villager profession configured");

        String type = mc.getNamespacedString("Options.Type", "plains");
        this.villagerType = Registry.VILLAGER_TYPE.get(NamespacedKey.fromString(type));
        if (type != null && this.villagerType == null) MythicLogger.errorEntityConfig(this, mc, "Invalid villager type configured");
    }

    @Override
    public Entity applyOptions(Entity entity) {
        ZombieVillager e = (ZombieVillager) entity;
        // This runs on every spawn, so a zombie villager from this type is always an adult,
        // whatever the spawner chose.
        e.setBaby(false);

        if (this.villagerProfession != null) {
            e.setVillagerProfession(this.villagerProfession);
        }
        if (this.villagerType != null) {
            e.setVillagerType(this.villagerType);
        }

        if (this.reinforcementChance >= 0) {
            // Writes the base value of the reinforcement-spawn attribute, so equipment or effect
            // modifiers still stack on top of the configured chance.
            e.getAttribute(VolatileAttribute.SPAWN_REINFORCEMENTS).setBaseValue(this.reinforcementChance);
        }

        return e;
    }
}
