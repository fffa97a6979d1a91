// Stand-in for the server's lightning bolt entity.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LightningStrike;

public class StubLightningStrike extends StubEntity implements LightningStrike {

    private final boolean effect;

    public StubLightningStrike(StubServer server, Location location, boolean effect) {
        super(server, EntityType.LIGHTNING_BOLT, location);
        this.effect = effect;
    }

    @Override
    public boolean isEffect() {
        return effect;
    }
}
