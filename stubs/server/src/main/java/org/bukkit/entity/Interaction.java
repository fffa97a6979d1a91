// Stand-in for the server API (org.bukkit.entity.Interaction): an invisible entity that records who last clicked and hit it.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public interface Interaction extends Entity {

    float getInteractionWidth();

    void setInteractionWidth(float width);

    float getInteractionHeight();

    void setInteractionHeight(float height);

    boolean isResponsive();

    void setResponsive(boolean response);

    PreviousInteraction getLastAttack();

    PreviousInteraction getLastInteraction();

    interface PreviousInteraction {

        OfflinePlayer getPlayer();

        long getTimestamp();
    }
}
