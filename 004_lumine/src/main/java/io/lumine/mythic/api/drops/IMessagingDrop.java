package io.lumine.mythic.api.drops;

/**
 * A drop that tells the rewarded player what was received. The amounts of the same drop are
 * summed before the message is asked for.
 */
public interface IMessagingDrop extends IDrop {

    /**
     * The amount is the total of all rolls of this drop.
     */
    String getRewardMessage(DropMetadata metadata, double amount);
}
