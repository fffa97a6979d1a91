// Stand-in for the server API (Skeleton): a skeleton.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Skeleton;

public class StubSkeleton extends StubMob implements Skeleton {

    private int conversionTime = -1;

    public StubSkeleton(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isConverting() {
        return conversionTime > 0;
    }

    @Override
    public int getConversionTime() {
        // Returns the stored value even when not converting (-1 by default), while the server's
        // getConversionTime throws IllegalStateException then.
        return conversionTime;
    }

    @Override
    public void setConversionTime(int time) {
        this.conversionTime = time;
    }
}
