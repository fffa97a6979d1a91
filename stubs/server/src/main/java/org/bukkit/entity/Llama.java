// Stand-in for the server API (org.bukkit.entity.Llama): a llama.
package org.bukkit.entity;

public interface Llama extends ChestedHorse {

    Color getColor();

    void setColor(Color color);

    int getStrength();

    void setStrength(int strength);

    enum Color {
        CREAMY,
        WHITE,
        BROWN,
        GRAY;
    }
}
