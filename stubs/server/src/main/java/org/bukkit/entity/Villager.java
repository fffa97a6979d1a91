// Stand-in for the server API (org.bukkit.entity.Villager): a villager with its profession, biome type and level.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Villager extends AbstractVillager {

    Profession getProfession();

    void setProfession(Profession profession);

    Type getVillagerType();

    void setVillagerType(Type type);

    int getVillagerLevel();

    void setVillagerLevel(int level);

    enum Profession implements Keyed {
        NONE,
        ARMORER,
        BUTCHER,
        CARTOGRAPHER,
        CLERIC,
        FARMER,
        FISHERMAN,
        FLETCHER,
        LEATHERWORKER,
        LIBRARIAN,
        MASON,
        NITWIT,
        SHEPHERD,
        TOOLSMITH,
        WEAPONSMITH;

        private final NamespacedKey key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));

        @Override
        public NamespacedKey getKey() {
            return key;
        }
    }

    enum Type implements Keyed {
        DESERT,
        JUNGLE,
        PLAINS,
        SAVANNA,
        SNOW,
        SWAMP,
        TAIGA;

        private final NamespacedKey key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));

        @Override
        public NamespacedKey getKey() {
            return key;
        }
    }
}
