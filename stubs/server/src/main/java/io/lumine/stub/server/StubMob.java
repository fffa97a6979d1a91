// Stand-in for the server API (Mob): a living entity that can have a target.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

public class StubMob extends StubLivingEntity implements Mob {

    private LivingEntity target;
    private boolean aware = true;

    public StubMob(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    @Override
    public LivingEntity getTarget() {
        return target;
    }

    @Override
    public void setAware(boolean aware) {
        this.aware = aware;
    }

    @Override
    public boolean isAware() {
        return aware;
    }
}
