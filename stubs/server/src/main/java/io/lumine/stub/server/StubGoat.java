// Stand-in for the server API (Goat): a goat; ramming deals damage as the goat.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Goat;
import org.bukkit.entity.LivingEntity;

public class StubGoat extends StubAgeable implements Goat {

    private boolean leftHorn = true;
    private boolean rightHorn = true;
    private boolean screaming;

    public StubGoat(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public void ram(LivingEntity entity) {
        // Sets the target and deals 2 damage at once; the server's goat instead charges at the
        // entity through its AI.
        setTarget(entity);
        entity.damage(2, this);
    }

    @Override
    public boolean hasLeftHorn() {
        return leftHorn;
    }

    @Override
    public void setLeftHorn(boolean hasHorn) {
        this.leftHorn = hasHorn;
    }

    @Override
    public boolean hasRightHorn() {
        return rightHorn;
    }

    @Override
    public void setRightHorn(boolean hasHorn) {
        this.rightHorn = hasHorn;
    }

    @Override
    public boolean isScreaming() {
        return screaming;
    }

    @Override
    public void setScreaming(boolean screaming) {
        this.screaming = screaming;
    }
}
