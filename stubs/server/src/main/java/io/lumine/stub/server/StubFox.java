// Stand-in for the server API (Fox): a fox.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fox;

public class StubFox extends StubAgeable implements Fox {

    /**
     * Always starts red; the server picks a fox's type by biome.
     */
    private Fox.Type foxType = Fox.Type.RED;
    private boolean sitting;

    public StubFox(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Fox.Type getFoxType() {
        return foxType;
    }

    @Override
    public void setFoxType(Fox.Type type) {
        this.foxType = type;
    }

    @Override
    public boolean isSitting() {
        return sitting;
    }

    @Override
    public void setSitting(boolean sitting) {
        this.sitting = sitting;
    }
}
