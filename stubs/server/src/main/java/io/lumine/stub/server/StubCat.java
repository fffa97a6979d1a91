// Stand-in for the server API (Cat): a cat.
package io.lumine.stub.server;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.entity.Cat;
import org.bukkit.entity.EntityType;

public class StubCat extends StubTameable implements Cat {

    private Cat.Type catType = Cat.Type.TABBY;
    private DyeColor collarColor = DyeColor.RED;
    private boolean sitting;

    public StubCat(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Cat.Type getCatType() {
        return catType;
    }

    @Override
    public void setCatType(Cat.Type type) {
        this.catType = type;
    }

    @Override
    public DyeColor getCollarColor() {
        return collarColor;
    }

    @Override
    public void setCollarColor(DyeColor color) {
        this.collarColor = color;
    }

    @Override
    public boolean isSitting() {
        return sitting;
    }

    @Override
    public void setSitting(boolean sitting) {
        this.sitting = sitting;
    }
}
