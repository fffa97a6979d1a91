// Stand-in for the server API (ExperienceOrb): an experience orb.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;

public class StubExperienceOrb extends StubEntity implements ExperienceOrb {

    private int experience;

    public StubExperienceOrb(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public int getExperience() {
        return experience;
    }

    @Override
    public void setExperience(int value) {
        this.experience = value;
    }
}
