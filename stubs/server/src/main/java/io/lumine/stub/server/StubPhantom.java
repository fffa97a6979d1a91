// Stand-in for the server API (Phantom): a phantom.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Phantom;

public class StubPhantom extends StubMob implements Phantom {

    private int size;

    public StubPhantom(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public void setSize(int size) {
        // Any size is kept here, unlike the server, which clamps it to 0 to 64.
        this.size = size;
    }
}
