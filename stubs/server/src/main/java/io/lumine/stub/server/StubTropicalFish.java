// Stand-in for the server API (TropicalFish): a tropical fish.
package io.lumine.stub.server;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TropicalFish;

public class StubTropicalFish extends StubMob implements TropicalFish {

    private DyeColor patternColor = DyeColor.WHITE;
    private DyeColor bodyColor = DyeColor.WHITE;
    private TropicalFish.Pattern pattern = TropicalFish.Pattern.KOB;

    public StubTropicalFish(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public DyeColor getPatternColor() {
        return patternColor;
    }

    @Override
    public void setPatternColor(DyeColor color) {
        this.patternColor = color;
    }

    @Override
    public DyeColor getBodyColor() {
        return bodyColor;
    }

    @Override
    public void setBodyColor(DyeColor color) {
        this.bodyColor = color;
    }

    @Override
    public TropicalFish.Pattern getPattern() {
        return pattern;
    }

    @Override
    public void setPattern(TropicalFish.Pattern pattern) {
        this.pattern = pattern;
    }
}
