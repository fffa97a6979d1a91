// Stand-in for Heroes' API: com.herocraftonline.heroes.characters.classes.HeroClass, here only the source of
// experience that a hero gains.
package com.herocraftonline.heroes.characters.classes;

public class HeroClass {

    public enum ExperienceType {
        KILLING
    }
}
