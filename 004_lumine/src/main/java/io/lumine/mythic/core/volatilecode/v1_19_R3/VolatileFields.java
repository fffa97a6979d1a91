package io.lumine.mythic.core.volatilecode.v1_19_R3;

/**
 * Member names looked up by reflection in this package; they hold only for this server version.
 */
public class VolatileFields {
    public static final String PLAYER_CONNECTION = "h";
}
