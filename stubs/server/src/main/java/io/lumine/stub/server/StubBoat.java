// Stand-in for the server API (Boat): a boat; its wood is taken from its entity type.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.Boat;
import org.bukkit.entity.EntityType;

public class StubBoat extends StubEntity implements Boat {

    private Boat.Type boatType;

    public StubBoat(StubServer server, EntityType type, Location location) {
        super(server, type, location);
        String wood = type.name().replace("_CHEST", "").replace("_BOAT", "").replace("_RAFT", "");
        this.boatType = Boat.Type.valueOf(wood);
    }

    @Override
    public Boat.Type getBoatType() {
        return boatType;
    }

    @Override
    public void setBoatType(Boat.Type type) {
        this.boatType = type;
    }
}
