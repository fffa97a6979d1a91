// Stand-in for the server API (Tameable): an animal that can be tamed and given an owner.
package io.lumine.stub.server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Tameable;

public class StubTameable extends StubAgeable implements Tameable {

    private boolean tamed;
    private AnimalTamer owner;

    public StubTameable(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isTamed() {
        return tamed;
    }

    @Override
    public void setTamed(boolean tame) {
        this.tamed = tame;
        if (!tame) {
            owner = null;
        }
    }

    @Override
    public AnimalTamer getOwner() {
        return owner;
    }

    @Override
    public void setOwner(AnimalTamer tamer) {
        this.owner = tamer;
        // A null tamer clears the owner but leaves the tamed flag as it was in this stub; the
        // server's setOwner(null) also untames.
        if (tamer != null) {
            tamed = true;
        }
    }

    @Override
    public UUID getOwnerUniqueId() {
        return owner == null ? null : owner.getUniqueId();
    }
}
