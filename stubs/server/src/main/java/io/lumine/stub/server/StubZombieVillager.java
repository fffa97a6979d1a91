// Stand-in for the server API (ZombieVillager): a zombie villager.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;
import org.bukkit.entity.ZombieVillager;

public class StubZombieVillager extends StubZombie implements ZombieVillager {

    private Villager.Profession villagerProfession = Villager.Profession.NONE;
    private Villager.Type villagerType = Villager.Type.PLAINS;

    public StubZombieVillager(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Villager.Profession getVillagerProfession() {
        return villagerProfession;
    }

    @Override
    public void setVillagerProfession(Villager.Profession profession) {
        this.villagerProfession = profession;
    }

    @Override
    public Villager.Type getVillagerType() {
        return villagerType;
    }

    @Override
    public void setVillagerType(Villager.Type type) {
        this.villagerType = type;
    }
}
