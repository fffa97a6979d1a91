/*
 * With shared drops every receiver settles experience; with per-player drops only the receiver
 * matching a non-null killer UUID does.
 */
package io.lumine.mythic.core.drops;

import java.util.UUID;

/**
 * 经验结算资格策略，避免多人掉落时队友共享经验。
 */
final class ExperienceSettlementPolicy {

    private ExperienceSettlementPolicy() {
    }

    static boolean shouldSettle(boolean perPlayerDrops, UUID killerUuid, UUID receiverUuid) {
        return !perPlayerDrops || (killerUuid != null && killerUuid.equals(receiverUuid));
    }
}
