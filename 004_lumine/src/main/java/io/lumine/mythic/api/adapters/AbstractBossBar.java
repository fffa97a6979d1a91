/*
 * Sets the operations a platform boss bar must offer: title, colour and style, flags, a progress
 * value, and the set of viewers, which can be read either as players or as UUIDs. The two enums
 * give the values that getColor and getStyle report. The matching setters and the flag methods
 * take names as text, so each implementation reads those names itself.
 */
package io.lumine.mythic.api.adapters;

import java.util.Collection;
import java.util.UUID;

/**
 * A boss bar shown to a set of players.
 */
public interface AbstractBossBar {

    String getTitle();

    void setTitle(String title);

    BarColor getColor();

    void setColor(String color);

    BarStyle getStyle();

    void setStyle(String style);

    void removeFlag(String flag);

    void addFlag(String flag);

    boolean hasFlag(String flag);

    void setProgress(double progress);

    double getProgress();

    void addPlayer(AbstractPlayer player);

    void removePlayer(AbstractPlayer player);

    void removePlayer(UUID player);

    void removeAll();

    Collection<AbstractPlayer> getPlayers();

    Collection<UUID> getPlayerIds();

    boolean isViewing(AbstractPlayer player);

    void setVisible(boolean visible);

    boolean isVisible();

    void setCreateFog(boolean b);

    void setDarkenSky(boolean b);

    void setPlayBossMusic(boolean b);

    void close();

    /**
     * The bar colours; the names are those of the adventure boss bar colours.
     */
    enum BarColor {
        PINK,
        BLUE,
        RED,
        GREEN,
        YELLOW,
        PURPLE,
        WHITE
    }

    enum BarStyle {
        SOLID,
        SEGMENTED_6,
        SEGMENTED_10,
        SEGMENTED_12,
        SEGMENTED_20
    }
}
