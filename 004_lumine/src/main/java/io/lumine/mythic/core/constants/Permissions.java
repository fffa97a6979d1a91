package io.lumine.mythic.core.constants;

/**
 * Utility class for storing constants used in permission checks.
 */
public final class Permissions {
    /**
     * An empty string is stored as the permission for the admin menus command.
     */
    public static final String COMMAND_ADMIN_MENUS = "";
}
