// Stand-in for the server API (org.bukkit.entity.ExperienceOrb): an experience orb.
package org.bukkit.entity;

public interface ExperienceOrb extends Entity {

    int getExperience();

    void setExperience(int value);
}
