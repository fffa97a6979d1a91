// Stand-in for Heroes' API: com.herocraftonline.heroes.characters.Hero, a player's hero with the experience it gained.
package com.herocraftonline.heroes.characters;

import com.herocraftonline.heroes.characters.classes.HeroClass.ExperienceType;

import org.bukkit.Location;

public class Hero {

    private double experience;

    /**
     * Only adds to a total, unlike Heroes, which also levels the hero's class.
     */
    public synchronized void gainExp(double expGain, ExperienceType source, Location location) {
        experience += expGain;
    }

    public synchronized double getExperience() {
        return experience;
    }
}
