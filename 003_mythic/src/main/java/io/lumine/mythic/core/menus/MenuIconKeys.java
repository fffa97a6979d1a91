/*
 * Holds string keys that name menu icons in layout configs. Each constant's value is identical to
 * its own name, so a key can be matched against config entries without any mapping.
 */
package io.lumine.mythic.core.menus;

public final class MenuIconKeys {
    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private MenuIconKeys() {}

    public static final String BACK_BUTTON = "BACK_BUTTON";
    public static final String DELETE_BUTTON = "DELETE_BUTTON";

    public static final String VIEW_BUTTON = "VIEW_BUTTON";
    public static final String FILTER_BUTTON = "FILTER_BUTTON";
    public static final String FILTER_RESET_BUTTON = "FILTER_RESET_BUTTON";
    public static final String SEARCH_BUTTON = "SEARCH_BUTTON";
    public static final String SEARCH_RESET_BUTTON = "SEARCH_RESET_BUTTON";

    public static final String SPAWNER_BUTTON = "SPAWNER_BUTTON";
    public static final String CREATE_BUTTON = "CREATE_BUTTON";

    public static final String ITEM_BUTTON = "ITEM_BUTTON";
    public static final String MOB_BUTTON = "MOB_BUTTON";
}
