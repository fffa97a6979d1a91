// Stand-in for the server API (org.bukkit.entity.TropicalFish): a tropical fish.
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface TropicalFish extends Fish {

    DyeColor getPatternColor();

    void setPatternColor(DyeColor color);

    DyeColor getBodyColor();

    void setBodyColor(DyeColor color);

    Pattern getPattern();

    void setPattern(Pattern pattern);

    enum Pattern {
        KOB,
        SUNSTREAK,
        SNOOPER,
        DASHER,
        BRINELY,
        SPOTTY,
        FLOPPER,
        STRIPEY,
        GLITTER,
        BLOCKFISH,
        BETTY,
        CLAYFISH;
    }
}
