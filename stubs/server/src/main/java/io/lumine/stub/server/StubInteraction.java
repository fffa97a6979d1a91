// Stand-in for the server API (Interaction): an interaction entity with its size and who last hit and clicked it.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;

public class StubInteraction extends StubEntity implements Interaction {

    private float interactionWidth = 1;
    private float interactionHeight = 1;
    private boolean responsive;
    private Interaction.PreviousInteraction lastAttack;
    private Interaction.PreviousInteraction lastInteraction;

    public StubInteraction(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    /** A player attacked (true) or right-clicked (false) the interaction just now. */
    public void recordInteraction(Player player, boolean attack) {
        // The last attack and last interaction stay null until this is called, whereas the server
        // records them itself whenever a player hits or clicks the entity.
        Interaction.PreviousInteraction previous = new Previous(player, System.currentTimeMillis());
        if (attack) {
            lastAttack = previous;
        } else {
            lastInteraction = previous;
        }
    }

    private record Previous(OfflinePlayer getPlayer, long getTimestamp) implements Interaction.PreviousInteraction {
    }

    @Override
    public float getInteractionWidth() {
        return interactionWidth;
    }

    @Override
    public void setInteractionWidth(float width) {
        this.interactionWidth = width;
    }

    @Override
    public float getInteractionHeight() {
        return interactionHeight;
    }

    @Override
    public void setInteractionHeight(float height) {
        this.interactionHeight = height;
    }

    @Override
    public boolean isResponsive() {
        return responsive;
    }

    @Override
    public void setResponsive(boolean response) {
        this.responsive = response;
    }

    @Override
    public Interaction.PreviousInteraction getLastAttack() {
        return lastAttack;
    }

    @Override
    public Interaction.PreviousInteraction getLastInteraction() {
        return lastInteraction;
    }
}
