package io.lumine.mythic.api.drops;

import io.lumine.mythic.api.adapters.AbstractPlayer;

/**
 * A drop that is given straight to a player (money, experience of other plugins, ...).
 */
public interface IIntangibleDrop extends IDrop {

    /**
     * The amount stays a double, so fractional amounts arrive unrounded.
     */
    void giveDrop(AbstractPlayer player, DropMetadata metadata, double amount);
}
