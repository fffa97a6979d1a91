/*
 * Per-skill charge bookkeeping for CooldownRegistry: max, missing and overflow charge counts plus
 * pending recharge completion times. The registry mutates these fields, expires due recharge times
 * lazily, and drops the entry once it is back at base capacity.
 */
package io.lumine.mythic.core.skills.cooldowns;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
final class CooldownState {
    private int maxCharges;
    private int missingCharges;
    private int overflowCharges;
    private CooldownMode mode;
    private final List<Long> rechargeCompleteTimes;

    CooldownState(final int maxCharges, final CooldownMode mode) {
        this.maxCharges = maxCharges;
        this.mode = mode;
        this.rechargeCompleteTimes = new ArrayList<>();
    }

    int getAvailableNormalCharges() {
        return Math.max(0, this.maxCharges - this.missingCharges);
    }

    int getAvailableCharges() {
        return this.overflowCharges + this.getAvailableNormalCharges();
    }

    void clearRechargeTimes() {
        this.rechargeCompleteTimes.clear();
    }

    /**
     * When this holds, the registry removes the entry, so a skill with no entry reads as fully
     * charged with no overflow.
     */
    boolean isAtBaseCapacity() {
        return this.missingCharges == 0 && this.overflowCharges == 0 && this.rechargeCompleteTimes.isEmpty();
    }
}
