// Stand-in for the server API (Slime): a slime or magma cube.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Slime;

public class StubSlime extends StubMob implements Slime {

    private int size = 1;

    public StubSlime(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public void setSize(int size) {
        this.size = size;
    }
}
