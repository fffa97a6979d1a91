// Stand-in for the server API (Donkey): a donkey.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.EntityType;

public class StubDonkey extends StubChestedHorse implements Donkey {

    public StubDonkey(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }
}
