// Stand-in for the server API (io.papermc.paper.entity.TeleportFlag): flags that change what a teleport keeps.
package io.papermc.paper.entity;

public interface TeleportFlag {

    enum Relative implements TeleportFlag {
        VELOCITY_X,
        VELOCITY_Y,
        VELOCITY_Z,
        VELOCITY_ROTATION;
    }

    enum EntityState implements TeleportFlag {
        RETAIN_PASSENGERS,
        RETAIN_VEHICLE,
        RETAIN_OPEN_INVENTORY;
    }
}
