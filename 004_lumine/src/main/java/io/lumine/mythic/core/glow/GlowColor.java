/*
 * Lists the glow colours and maps each one to its Adventure named text colour. get turns a
 * free-form config name into one of them and never returns null.
 */
package io.lumine.mythic.core.glow;

import java.util.Locale;

import net.kyori.adventure.text.format.NamedTextColor;

/**
 * The colours an entity can glow in: the sixteen team colours.
 */
public enum GlowColor {
    BLACK(NamedTextColor.BLACK),
    DARK_BLUE(NamedTextColor.DARK_BLUE),
    DARK_GREEN(NamedTextColor.DARK_GREEN),
    DARK_AQUA(NamedTextColor.DARK_AQUA),
    DARK_RED(NamedTextColor.DARK_RED),
    DARK_PURPLE(NamedTextColor.DARK_PURPLE),
    GOLD(NamedTextColor.GOLD),
    GRAY(NamedTextColor.GRAY),
    DARK_GRAY(NamedTextColor.DARK_GRAY),
    BLUE(NamedTextColor.BLUE),
    GREEN(NamedTextColor.GREEN),
    AQUA(NamedTextColor.AQUA),
    RED(NamedTextColor.RED),
    LIGHT_PURPLE(NamedTextColor.LIGHT_PURPLE),
    YELLOW(NamedTextColor.YELLOW),
    WHITE(NamedTextColor.WHITE);

    private final NamedTextColor textColor;

    GlowColor(NamedTextColor textColor) {
        this.textColor = textColor;
    }

    public NamedTextColor getTextColor() {
        return textColor;
    }

    /**
     * The colour by name, ignoring case ("purple" is LIGHT_PURPLE); WHITE for null or an unknown
     * name.
     */
    public static GlowColor get(String name) {
        if (name == null) {
            return WHITE;
        }
        // The name is trimmed, upper-cased with the root locale so the result does not depend on
        // the server's language, and spaces become underscores, so " dark blue" becomes DARK_BLUE.
        String n = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (n.equals("PURPLE")) {
            return LIGHT_PURPLE;
        }
        if (n.equals("GREY")) {
            return GRAY;
        }
        // valueOf throws on a name that is no constant, such as PINK; that is caught and falls
        // back to WHITE.
        try {
            return valueOf(n);
        } catch (IllegalArgumentException ex) {
            return WHITE;
        }
    }
}
