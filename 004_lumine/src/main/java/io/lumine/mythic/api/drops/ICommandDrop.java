package io.lumine.mythic.api.drops;

import io.lumine.mythic.api.adapters.AbstractPlayer;

/**
 * A drop that runs a command; the player is null when nobody is rewarded.
 */
public interface ICommandDrop extends IDrop {

    /**
     * The player may be null; the command must still run.
     */
    void dispatchCommand(AbstractPlayer player, DropMetadata metadata, double amount);
}
