// Stand-in for the server API (org.bukkit.entity.Horse): a horse with its colour and markings.
package org.bukkit.entity;

public interface Horse extends AbstractHorse {

    Color getColor();

    void setColor(Color color);

    Style getStyle();

    void setStyle(Style style);

    enum Color {
        WHITE,
        CREAMY,
        CHESTNUT,
        BROWN,
        BLACK,
        GRAY,
        DARK_BROWN;
    }

    enum Style {
        NONE,
        WHITE,
        WHITEFIELD,
        WHITE_DOTS,
        BLACK_DOTS;
    }
}
