// Stand-in for the server API (org.bukkit.block.TrialSpawner): a trial spawner's state.
package org.bukkit.block;

public interface TrialSpawner extends TileState {

    int getCooldownLength();

    void setCooldownLength(int ticks);

    int getRequiredPlayerRange();

    void setRequiredPlayerRange(int requiredPlayerRange);

    boolean isOminous();

    void setOminous(boolean ominous);
}
