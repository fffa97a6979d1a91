// Stand-in for the server API (org.bukkit.entity.Boat): a boat of some wood.
package org.bukkit.entity;

public interface Boat extends Vehicle {

    Type getBoatType();

    void setBoatType(Type type);

    enum Type {
        OAK,
        SPRUCE,
        BIRCH,
        JUNGLE,
        ACACIA,
        CHERRY,
        DARK_OAK,
        MANGROVE,
        BAMBOO;
    }
}
