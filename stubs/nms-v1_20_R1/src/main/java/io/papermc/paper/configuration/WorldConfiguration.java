// Stand-in of the server's internals (v1_20_R1).
package io.papermc.paper.configuration;

public class WorldConfiguration {
    public Entities entities;

    public class Entities {
        public boolean entitiesTargetWithFollowRange;
    }
}
