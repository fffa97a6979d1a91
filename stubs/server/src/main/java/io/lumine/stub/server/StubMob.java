// Stand-in for the server API (Mob): a living entity that can have a target.
package io.lumine.stub.server;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;

public class StubMob extends StubLivingEntity implements Mob {

    private LivingEntity target;
    private boolean aware = true;

    public StubMob(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    /** As the server does, the plugins hear of the new target first and may cancel or change it. */
    @Override
    public void setTarget(LivingEntity target) {
        EntityTargetLivingEntityEvent event = new EntityTargetLivingEntityEvent(this, target, EntityTargetEvent.TargetReason.CUSTOM);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            this.target = event.getTarget();
        }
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
