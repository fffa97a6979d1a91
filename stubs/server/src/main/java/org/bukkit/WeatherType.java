// Stand-in for the server API (org.bukkit.WeatherType): clear or raining, as a player sees it.
package org.bukkit;

public enum WeatherType {
    DOWNFALL,
    CLEAR
}
