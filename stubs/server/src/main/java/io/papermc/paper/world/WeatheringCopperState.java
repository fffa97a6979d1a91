// Stand-in for the server API (io.papermc.paper.world.WeatheringCopperState): how far copper has weathered.
package io.papermc.paper.world;

public enum WeatheringCopperState {
    UNAFFECTED,
    EXPOSED,
    WEATHERED,
    OXIDIZED
}
