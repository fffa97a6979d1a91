// Stand-in for the server API (Axolotl): an axolotl.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.Axolotl;
import org.bukkit.entity.EntityType;

public class StubAxolotl extends StubAgeable implements Axolotl {

    private Axolotl.Variant variant = Axolotl.Variant.LUCY;
    private boolean playingDead;

    public StubAxolotl(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Axolotl.Variant getVariant() {
        return variant;
    }

    @Override
    public void setVariant(Axolotl.Variant variant) {
        this.variant = variant;
    }

    @Override
    public boolean isPlayingDead() {
        return playingDead;
    }

    @Override
    public void setPlayingDead(boolean playingDead) {
        this.playingDead = playingDead;
    }
}
