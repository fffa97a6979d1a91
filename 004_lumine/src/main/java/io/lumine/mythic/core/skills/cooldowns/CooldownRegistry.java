package io.lumine.mythic.core.skills.cooldowns;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.LongSupplier;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * A thread-safe cooldown store for skill charge recovery.
 * <p>
 * This registry stores cooldowns by UUID and tracks max charges plus one or more remaining
 * cooldowns. While charges are on cooldown, {@link #hasAvailableCharge(UUID)} returns
 * {@code false} and {@link #getRemainingCooldownMillis(UUID)} returns the time until the
 * shortest remaining charge cooldown expires. All timing calls use the currently configured
 * clock and go through a single internal lock so concurrent callers observe a consistent
 * snapshot.
 *
 * <h3>Expiration semantics</h3>
 * Expiration is checked lazily. A cooldown is considered expired when the current time from
 * the configured clock is greater than or equal to its expiry time. Expired cooldowns are
 * removed from {@link #getRemainingCooldownMillis(UUID)}, {@link #hasAvailableCharge(UUID)},
 * and similar queries. Use {@link #purgeExpired()} when you want to eagerly remove stale
 * entries from the registry.
 *
 * <h3>Charge behavior</h3>
 * By default, each skill has one charge. {@link #test(UUID, long)} consumes a charge when one
 * is available and starts a cooldown for that charge. Overflow charges can be added above max
 * charges and are consumed before normal available charges. Partial spend and refill behavior
 * is controlled by {@link CooldownMode}.
 *
 * <h3>Important details</h3>
 * <ul>
 *     <li>Every operation acquires the internal lock.</li>
 *     <li>A {@code null} {@link java.util.UUID} is rejected.</li>
 *     <li>{@code maxCharges} must be at least 1 when explicitly supplied.</li>
 *     <li>{@code cooldownMillis} ≤ 0 still creates a missing charge but expires immediately.</li>
 *     <li>{@link #clearCooldown(java.util.UUID)} removes all charge state for one skill.</li>
 *     <li>{@link #purgeExpired()} scans all tracked skills and removes entries with no remaining cooldown.</li>
 * </ul>
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class CooldownRegistry {

    /**
     * Sentinel returned by {@link #getRemainingCooldownMillis(UUID)} when no charge is currently
     * available but there is no recharge timer to wait on.
     */
    public static final long UNAVAILABLE = Long.MAX_VALUE;

    private static final int DEFAULT_MAX_CHARGES = 1;
    private static final CooldownMode DEFAULT_MODE = CooldownMode.SEQUENTIAL;

    /**
     * Plain HashMap with no concurrent wrapper; every access goes through a synchronized method,
     * so the object monitor is the only guard.
     */
    private final Map<UUID, CooldownState> states = new HashMap<>();

    @NonNull
    private final LongSupplier currentTimeMillis;

    /**
     * Creates a cooldown registry that uses {@link System#currentTimeMillis()} as its clock.
     */
    public CooldownRegistry() {
        this(System::currentTimeMillis);
    }

    /**
     * Attempts to consume one charge for a skill and starts its next cooldown on success.
     * <p>
     * This is the convenience entry point for the common one-charge case. For multi-charge
     * behavior, use one of the overloads that accepts {@code maxCharges} and {@link CooldownMode}.
     *
     * @param skillId the skill identifier
     * @param cooldownMillis cooldown duration to apply when a normal charge is consumed
     * @return {@code true} if a charge was consumed, or {@code false} if the skill had no
     *     available charges
     */
    public synchronized boolean test(final UUID skillId, final long cooldownMillis) {
        return this.test(skillId, DEFAULT_MAX_CHARGES, DEFAULT_MODE, cooldownMillis);
    }

    /**
     * Attempts to consume one charge for a skill using the default charge mode.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param cooldownMillis cooldown duration to apply when a normal charge is consumed
     * @return {@code true} if a charge was consumed, or {@code false} if no charge was available
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized boolean test(final UUID skillId, final int maxCharges, final long cooldownMillis) {
        return this.test(skillId, maxCharges, DEFAULT_MODE, cooldownMillis);
    }

    /**
     * Attempts to consume one charge for a skill with an explicit charge mode.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param mode how missing normal charges recharge after this charge is consumed
     * @param cooldownMillis cooldown duration to apply when a normal charge is consumed
     * @return {@code true} if a charge was consumed, or {@code false} if no charge was available
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized boolean test(
            final UUID skillId,
            final int maxCharges,
            final CooldownMode mode,
            final long cooldownMillis) {
        return this.consumeCharge(skillId, maxCharges, mode, cooldownMillis);
    }

    /**
     * Consumes one charge for a skill using the default max charges and charge mode.
     *
     * @param skillId the skill identifier
     * @param cooldownMillis cooldown duration to apply when a normal charge is consumed
     * @return {@code true} if a charge was consumed, or {@code false} if the skill was on cooldown
     */
    public synchronized boolean consumeCharge(final UUID skillId, final long cooldownMillis) {
        return this.consumeCharge(skillId, DEFAULT_MAX_CHARGES, DEFAULT_MODE, cooldownMillis);
    }

    /**
     * Consumes one charge for a skill using the default charge mode.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param cooldownMillis cooldown duration to apply when a normal charge is consumed
     * @return {@code true} if a charge was consumed, or {@code false} if the skill was on cooldown
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized boolean consumeCharge(final UUID skillId, final int maxCharges, final long cooldownMillis) {
        return this.consumeCharge(skillId, maxCharges, DEFAULT_MODE, cooldownMillis);
    }

    /**
     * Consumes one charge for a skill and starts a cooldown.
     * <p>
     * Overflow charges are consumed first. Otherwise, if a normal charge is available, it is
     * spent and its cooldown behavior is determined by {@code mode}.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param mode how missing normal charges recharge after this charge is consumed
     * @param cooldownMillis cooldown duration to apply when a normal charge is consumed
     * @return {@code true} if a charge was consumed, or {@code false} if the skill was on cooldown
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized boolean consumeCharge(
            final UUID skillId,
            final int maxCharges,
            final CooldownMode mode,
            final long cooldownMillis) {
        validate(skillId, maxCharges, mode);

        // Taken once so scheduling and expiry in this call use the same instant.
        final long now = this.currentTimeMillis.getAsLong();
        // Creates the entry if absent, so a first spend always has a state to record into;
        // loadState has already expired finished timers.
        final CooldownState state = this.loadState(skillId, maxCharges, mode, true);

        // Overflow charges are spent first and start no recharge timer, so missing charges and
        // timers stay unchanged.
        if (state.getOverflowCharges() > 0) {
            state.setOverflowCharges(state.getOverflowCharges() - 1);
            this.pruneIfIdle(skillId, state);
            return true;
        }

        // No usable charge, so nothing changes; pruning still drops an entry that loadState left
        // at base capacity.
        if (state.getAvailableNormalCharges() <= 0) {
            this.pruneIfIdle(skillId, state);
            return false;
        }

        // Must be incremented before scheduling: REFILL_ON_EMPTY checks for zero available normal
        // charges, and that check has to see the charge just spent.
        state.setMissingCharges(state.getMissingCharges() + 1);
        this.scheduleSpend(state, normalizeCooldownMillis(cooldownMillis), now);
        // With a cooldown of 0 the new timer equals now and is cleared here at once, giving the
        // charge back in the same call.
        this.expireCompleted(state, now);
        // Removes the entry when the spend left nothing missing, so a zero cooldown leaves no
        // state behind.
        this.pruneIfIdle(skillId, state);
        return true;
    }

    /**
     * Checks whether a skill currently has any available charge.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param mode how recharging is tracked
     * @return {@code true} if an overflow or normal charge is available
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized boolean hasAvailableCharge(final UUID skillId, final int maxCharges, final CooldownMode mode) {
        return this.getAvailableCharges(skillId, maxCharges, mode) > 0;
    }

    /**
     * Checks whether a skill currently has any available charge using the default max charges and mode.
     *
     * @param skillId the skill identifier
     * @return {@code true} if an overflow or normal charge is available
     */
    public synchronized boolean hasAvailableCharge(final UUID skillId) {
        return this.hasAvailableCharge(skillId, DEFAULT_MAX_CHARGES, DEFAULT_MODE);
    }

    /**
     * Checks whether a skill currently has any available charge using the default charge mode.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @return {@code true} if an overflow or normal charge is available
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized boolean hasAvailableCharge(final UUID skillId, final int maxCharges) {
        return this.hasAvailableCharge(skillId, maxCharges, DEFAULT_MODE);
    }

    /**
     * Checks whether this registry treats a skill as fully on cooldown.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param mode how recharging is tracked
     * @return {@code true} if no charge is currently available
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized boolean isOnCooldown(final UUID skillId, final int maxCharges, final CooldownMode mode) {
        return this.getAvailableCharges(skillId, maxCharges, mode) == 0;
    }

    /**
     * Checks whether this registry treats a skill as fully on cooldown.
     *
     * @param skillId the skill identifier
     * @return {@code true} if no charge is currently available
     */
    public synchronized boolean isOnCooldown(final UUID skillId) {
        return this.isOnCooldown(skillId, DEFAULT_MAX_CHARGES, DEFAULT_MODE);
    }

    /**
     * Checks whether this registry treats a skill as fully on cooldown using the default charge mode.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @return {@code true} if no charge is currently available
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized boolean isOnCooldown(final UUID skillId, final int maxCharges) {
        return this.isOnCooldown(skillId, maxCharges, DEFAULT_MODE);
    }

    /**
     * Checks whether a skill has any pending charge recharge timer.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param mode how recharging is tracked
     * @return {@code true} if this skill has one or more future charge recharge times
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized boolean isRecharging(final UUID skillId, final int maxCharges, final CooldownMode mode) {
        validate(skillId, maxCharges, mode);

        final CooldownState state = this.loadState(skillId, maxCharges, mode, false);
        // Only timers still pending after loadState's expiry count. Missing charges in
        // REFILL_ON_EMPTY can have no timer yet.
        return state != null && !state.getRechargeCompleteTimes().isEmpty();
    }

    /**
     * Checks whether a skill has any pending charge recharge timer.
     *
     * @param skillId the skill identifier
     * @return {@code true} if this skill has one or more future charge recharge times
     */
    public synchronized boolean isRecharging(final UUID skillId) {
        return this.isRecharging(skillId, DEFAULT_MAX_CHARGES, DEFAULT_MODE);
    }

    /**
     * Checks whether a skill has any pending charge recharge timer using the default charge mode.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @return {@code true} if this skill has one or more future charge recharge times
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized boolean isRecharging(final UUID skillId, final int maxCharges) {
        return this.isRecharging(skillId, maxCharges, DEFAULT_MODE);
    }

    /**
     * Gets the number of charges currently available for a skill.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param mode how recharging is tracked
     * @return available overflow plus normal charges
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized int getAvailableCharges(final UUID skillId, final int maxCharges, final CooldownMode mode) {
        validate(skillId, maxCharges, mode);

        final CooldownState state = this.loadState(skillId, maxCharges, mode, false);
        // No entry means nothing missing and no overflow, so the full maxCharges is available.
        return state == null ? maxCharges : state.getAvailableCharges();
    }

    /**
     * Gets the number of charges currently available for a skill.
     *
     * @param skillId the skill identifier
     * @return available overflow plus normal charges
     */
    public synchronized int getAvailableCharges(final UUID skillId) {
        return this.getAvailableCharges(skillId, DEFAULT_MAX_CHARGES, DEFAULT_MODE);
    }

    /**
     * Gets the number of charges currently available for a skill using the default charge mode.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @return available overflow plus normal charges
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized int getAvailableCharges(final UUID skillId, final int maxCharges) {
        return this.getAvailableCharges(skillId, maxCharges, DEFAULT_MODE);
    }

    /**
     * Gets the number of overflow charges currently stored for a skill.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param mode how recharging is tracked
     * @return number of overflow charges currently stored
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized int getOverflowCharges(final UUID skillId, final int maxCharges, final CooldownMode mode) {
        validate(skillId, maxCharges, mode);

        final CooldownState state = this.loadState(skillId, maxCharges, mode, false);
        return state == null ? 0 : state.getOverflowCharges();
    }

    /**
     * Gets the number of overflow charges currently stored for a skill.
     *
     * @param skillId the skill identifier
     * @return number of overflow charges currently stored
     */
    public synchronized int getOverflowCharges(final UUID skillId) {
        return this.getOverflowCharges(skillId, DEFAULT_MAX_CHARGES, DEFAULT_MODE);
    }

    /**
     * Gets the number of overflow charges currently stored for a skill using the default charge mode.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @return number of overflow charges currently stored
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized int getOverflowCharges(final UUID skillId, final int maxCharges) {
        return this.getOverflowCharges(skillId, maxCharges, DEFAULT_MODE);
    }

    /**
     * Gets the number of normal charges currently missing for a skill.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param mode how recharging is tracked
     * @return number of normal charges currently missing below max charges
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized int getMissingCharges(final UUID skillId, final int maxCharges, final CooldownMode mode) {
        validate(skillId, maxCharges, mode);

        final CooldownState state = this.loadState(skillId, maxCharges, mode, false);
        return state == null ? 0 : state.getMissingCharges();
    }

    /**
     * Gets the number of normal charges currently missing for a skill.
     *
     * @param skillId the skill identifier
     * @return number of normal charges currently missing below max charges
     */
    public synchronized int getMissingCharges(final UUID skillId) {
        return this.getMissingCharges(skillId, DEFAULT_MAX_CHARGES, DEFAULT_MODE);
    }

    /**
     * Gets the number of normal charges currently missing using the default charge mode.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @return number of normal charges currently missing below max charges
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized int getMissingCharges(final UUID skillId, final int maxCharges) {
        return this.getMissingCharges(skillId, maxCharges, DEFAULT_MODE);
    }

    /**
     * Gets the remaining milliseconds until this registry allows use of a skill again, or until
     * the current recharge timer expires when no usable charge is active.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param mode how recharging is tracked
     * @return remaining milliseconds until a usable charge recharges, {@code 0} if a charge is
     *     already available, or {@link #UNAVAILABLE} if the skill is unavailable without a timer
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized long getRemainingCooldownMillis(final UUID skillId, final int maxCharges, final CooldownMode mode) {
        validate(skillId, maxCharges, mode);

        final CooldownState state = this.loadState(skillId, maxCharges, mode, false);
        if (state == null) {
            return 0L;
        }

        final List<Long> rechargeTimes = state.getRechargeCompleteTimes();
        if (state.getAvailableCharges() <= 0 && !rechargeTimes.isEmpty()) {
            // The timer list is kept in ascending order, so the first element is the next charge
            // to come back. It is clamped at 0 in case the clock moves between the two reads.
            return Math.max(0L, rechargeTimes.get(0) - this.currentTimeMillis.getAsLong());
        }

        // Otherwise the skill is either usable (0) or drained with nothing counting down (the
        // UNAVAILABLE sentinel), for example REFILL_ON_EMPTY before it empties.
        return state.getAvailableCharges() > 0 ? 0L : UNAVAILABLE;
    }

    /**
     * Gets the remaining milliseconds until a skill can be used again.
     *
     * @param skillId the skill identifier
     * @return remaining milliseconds until a usable charge recharges, {@code 0} if either no
     *     state exists or a usable charge is available, or {@link #UNAVAILABLE} if the skill
     *     is unavailable but no recharge timer exists yet
     */
    public synchronized long getRemainingCooldownMillis(final UUID skillId) {
        return this.getRemainingCooldownMillis(skillId, DEFAULT_MAX_CHARGES, DEFAULT_MODE);
    }

    /**
     * Gets the remaining milliseconds until a skill can be used again using the default charge mode.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @return remaining milliseconds until a usable charge recharges, {@code 0} if a charge is
     *     already available, or {@link #UNAVAILABLE} if the skill is unavailable but has no
     *     recharge timer yet
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized long getRemainingCooldownMillis(final UUID skillId, final int maxCharges) {
        return this.getRemainingCooldownMillis(skillId, maxCharges, DEFAULT_MODE);
    }

    /**
     * Starts a full cooldown for a skill if it currently has any available charge.
     * <p>
     * When no charge is available nothing is changed.
     *
     * @param skillId the skill identifier
     * @param cooldownMillis cooldown duration to apply when the cooldown is started
     * @return {@code true} if the cooldown was started, or {@code false} if no charge was available
     */
    public synchronized boolean testAndSetCooldown(final UUID skillId, final long cooldownMillis) {
        return this.testAndSetCooldown(skillId, DEFAULT_MAX_CHARGES, DEFAULT_MODE, cooldownMillis);
    }

    /**
     * Starts a full cooldown for a skill if it currently has any available charge.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param cooldownMillis cooldown duration to apply when the cooldown is started
     * @return {@code true} if the cooldown was started, or {@code false} if no charge was available
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized boolean testAndSetCooldown(final UUID skillId, final int maxCharges, final long cooldownMillis) {
        return this.testAndSetCooldown(skillId, maxCharges, DEFAULT_MODE, cooldownMillis);
    }

    /**
     * Starts a full cooldown for a skill if it currently has any available charge.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param mode how missing normal charges recharge
     * @param cooldownMillis cooldown duration to apply when the cooldown is started
     * @return {@code true} if the cooldown was started, or {@code false} if no charge was available
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized boolean testAndSetCooldown(
            final UUID skillId,
            final int maxCharges,
            final CooldownMode mode,
            final long cooldownMillis) {
        // Same instance lock, so taking it again is reentrant and the check and the set form one
        // atomic step.
        if (!this.hasAvailableCharge(skillId, maxCharges, mode)) {
            return false;
        }

        // Drains every normal charge and discards overflow, not just one charge.
        this.setCooldown(skillId, maxCharges, mode, cooldownMillis);
        return true;
    }

    /**
     * Adds charges for a skill using the default max charges, charge mode, latest-restore order,
     * and no overflow.
     *
     * @param skillId the skill identifier
     * @param amount number of charges to add; must be positive
     * @return {@code true} if at least one missing normal charge was restored
     */
    public synchronized boolean addCharges(final UUID skillId, final int amount) {
        return this.addCharges(skillId, DEFAULT_MAX_CHARGES, DEFAULT_MODE, amount, ChargeRestoreOrder.LATEST, false);
    }

    /**
     * Adds charges for a skill using the default charge mode, latest-restore order, and no overflow.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param amount number of charges to add; must be positive
     * @return {@code true} if at least one missing normal charge was restored
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized boolean addCharges(final UUID skillId, final int maxCharges, final int amount) {
        return this.addCharges(skillId, maxCharges, DEFAULT_MODE, amount, ChargeRestoreOrder.LATEST, false);
    }

    /**
     * Adds charges for a skill using latest-restore order and no overflow.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param mode how recharging is tracked
     * @param amount number of charges to add; must be positive
     * @return {@code true} if at least one missing normal charge was restored
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized boolean addCharges(final UUID skillId, final int maxCharges, final CooldownMode mode, final int amount) {
        return this.addCharges(skillId, maxCharges, mode, amount, ChargeRestoreOrder.LATEST, false);
    }

    /**
     * Adds charges for a skill.
     * <p>
     * Missing normal charges are restored before overflow charges are added. This method does not
     * start a current cooldown on the skill.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param mode how recharging is tracked
     * @param amount number of charges to add; must be positive
     * @param order which recharge timers should be cleared when missing normal charges are restored
     * @param overflow whether excess charges should be stored above max charges
     * @return {@code true} if at least one charge was restored or overflow charges were added
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized boolean addCharges(
            final UUID skillId,
            final int maxCharges,
            final CooldownMode mode,
            final int amount,
            final ChargeRestoreOrder order,
            final boolean overflow) {
        validate(skillId, maxCharges, mode);
        Objects.requireNonNull(order, "order");
        // Zero or negative amounts are ignored rather than rejected.
        if (amount <= 0) {
            return false;
        }

        // An entry is only created when overflow may be stored. Without overflow, a missing entry
        // means nothing is missing, so there is nothing to restore.
        final CooldownState state = this.loadState(skillId, maxCharges, mode, overflow);
        if (state == null) {
            return false;
        }

        // Missing normal charges are filled first. Only the surplus can become overflow, for
        // example amount 5 with 2 missing gives 2 restored and 3 overflow.
        final int restored = this.restoreMissingCharges(state, amount, order);
        final int remaining = amount - restored;
        // Without overflow the surplus is dropped.
        if (overflow && remaining > 0) {
            state.setOverflowCharges(state.getOverflowCharges() + remaining);
        }

        // A full restore with no overflow leaves base capacity, and the entry is removed.
        this.pruneIfIdle(skillId, state);
        return restored > 0 || (overflow && remaining > 0);
    }

    /**
     * Unconditionally starts a cooldown for a skill using the default max charges and mode.
     *
     * @param skillId the skill identifier
     * @param cooldownMillis cooldown duration to apply when starting a cooldown
     */
    public synchronized void setCooldown(final UUID skillId, final long cooldownMillis) {
        this.setCooldown(skillId, DEFAULT_MAX_CHARGES, DEFAULT_MODE, cooldownMillis);
    }

    /**
     * Unconditionally starts a cooldown for a skill using the default charge mode.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param cooldownMillis cooldown duration to apply when starting a cooldown
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized void setCooldown(final UUID skillId, final int maxCharges, final long cooldownMillis) {
        this.setCooldown(skillId, maxCharges, DEFAULT_MODE, cooldownMillis);
    }

    /**
     * Unconditionally starts a cooldown for a skill.
     * <p>
     * This resets overflow charges and makes all max charges missing until their recharge timers
     * complete, based on {@code mode}. A cooldown value of zero or less can still fully drain the
     * skill, but its recharge timers expire immediately.
     *
     * @param skillId the skill identifier
     * @param maxCharges the maximum number of normal charges this skill can hold
     * @param mode how recharging is tracked
     * @param cooldownMillis cooldown duration to apply when starting a cooldown
     * @throws IllegalArgumentException if {@code maxCharges} is less than 1
     */
    public synchronized void setCooldown(
            final UUID skillId,
            final int maxCharges,
            final CooldownMode mode,
            final long cooldownMillis) {
        validate(skillId, maxCharges, mode);

        final CooldownState state = this.loadState(skillId, maxCharges, mode, true);
        final long now = this.currentTimeMillis.getAsLong();
        // Old timers are cleared before the new schedule so they cannot mix with it.
        state.clearRechargeTimes();
        state.setOverflowCharges(0);
        // Every normal charge is marked missing no matter how many were available before.
        state.setMissingCharges(maxCharges);

        this.scheduleHardCooldown(state, normalizeCooldownMillis(cooldownMillis), now);
        // Negative cooldowns become 0, so the timers equal now and expire here, leaving the skill
        // fully usable.
        this.expireCompleted(state, now);
        this.pruneIfIdle(skillId, state);
    }

    /**
     * Clears all charge state for a skill, making it usable at its next access until a new cooldown is set.
     *
     * @param skillId the skill identifier to clear
     * @throws NullPointerException if {@code skillId} is {@code null}
     */
    public synchronized void clearCooldown(final UUID skillId) {
        Objects.requireNonNull(skillId, "skillId");
        this.states.remove(skillId);
    }

    /**
     * Removes tracked entries that have no remaining cooldown.
     */
    public synchronized void purgeExpired() {
        final long now = this.currentTimeMillis.getAsLong();
        final Iterator<Map.Entry<UUID, CooldownState>> iterator = this.states.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<UUID, CooldownState> entry = iterator.next();
            this.expireCompleted(entry.getValue(), now);
            // Only entries with nothing missing, no overflow and no timers are dropped. Overflow
            // entries stay.
            if (entry.getValue().isAtBaseCapacity()) {
                iterator.remove();
            }
        }
    }

    /**
     * @return {@code true} if the registry contains no entries with remaining cooldown
     */
    public synchronized boolean isEmpty() {
        // Purge first so entries whose timers have run out do not keep the registry non-empty.
        this.purgeExpired();
        return this.states.isEmpty();
    }

    private CooldownState loadState(
            final UUID skillId,
            final int maxCharges,
            final CooldownMode mode,
            final boolean create) {
        // Read before expiry so the expiry check uses this moment.
        final long now = this.currentTimeMillis.getAsLong();
        CooldownState state = this.states.get(skillId);

        if (state == null) {
            if (!create) {
                return null;
            }
            state = new CooldownState(maxCharges, mode);
            this.states.put(skillId, state);
        }

        // State is per configuration. A call with a different maxCharges or mode wipes all missing
        // charges, overflow and timers for that skill, so callers must pass the same values each
        // time to keep state.
        if (state.getMaxCharges() != maxCharges || state.getMode() != mode) {
            state.setMaxCharges(maxCharges);
            state.setMode(mode);
            state.setMissingCharges(0);
            state.setOverflowCharges(0);
            state.clearRechargeTimes();
        }

        // Lazy expiry: each lookup first settles timers that are due by now.
        this.expireCompleted(state, now);

        // Idle entries leave the map. A creating caller gets a fresh entry that is still held in
        // the map, so changes made to it are kept. Other callers see null and treat it as full
        // capacity.
        if (state.isAtBaseCapacity()) {
            this.states.remove(skillId);
            return create ? this.states.computeIfAbsent(skillId, id -> new CooldownState(maxCharges, mode)) : null;
        }

        return state;
    }

    private void scheduleSpend(final CooldownState state, final long cooldownMillis, final long now) {
        // Decides how the charge just spent recharges. The list must stay in ascending order,
        // which expireCompleted and getRemainingCooldownMillis depend on.
        switch (state.getMode()) {
            case SEQUENTIAL -> {
                final List<Long> rechargeTimes = state.getRechargeCompleteTimes();
                // Recharges queue one after another. With a 1000 ms cooldown, a spend at 0 gives a
                // timer at 1000, and a second spend at 200 gives 2000, not 1200.
                final long lastRechargeAt = rechargeTimes.isEmpty() ? now : rechargeTimes.get(rechargeTimes.size() - 1);
                rechargeTimes.add(Math.max(now, lastRechargeAt) + cooldownMillis);
            }
            // Each charge has its own timer from its spend time. With a 1000 ms cooldown, spends
            // at 0 and 200 give timers at 1000 and 1200.
            case PARALLEL -> insertSorted(state.getRechargeCompleteTimes(), now + cooldownMillis);
            case REFILL -> {
                // A single timer runs for the whole refill. Further spends do not restart or
                // extend it.
                if (state.getRechargeCompleteTimes().isEmpty()) {
                    state.getRechargeCompleteTimes().add(now + cooldownMillis);
                }
            }
            case REFILL_ON_EMPTY -> {
                // The timer starts only once the last normal charge is spent. Earlier spends leave
                // charges missing with no timer.
                if (state.getAvailableNormalCharges() == 0 && state.getRechargeCompleteTimes().isEmpty()) {
                    state.getRechargeCompleteTimes().add(now + cooldownMillis);
                }
            }
            default -> {
            }
        }
    }

    private void scheduleHardCooldown(final CooldownState state, final long cooldownMillis, final long now) {
        switch (state.getMode()) {
            case SEQUENTIAL -> {
                // Example with max 3, a 1000 ms cooldown and now = 0: timers at 1000, 2000 and
                // 3000.
                long rechargeAt = now;
                for (int i = 0; i < state.getMaxCharges(); i++) {
                    rechargeAt = Math.max(now, rechargeAt) + cooldownMillis;
                    state.getRechargeCompleteTimes().add(rechargeAt);
                }
            }
            case PARALLEL -> {
                // All charges come back together at now plus the cooldown.
                final long rechargeAt = now + cooldownMillis;
                for (int i = 0; i < state.getMaxCharges(); i++) {
                    state.getRechargeCompleteTimes().add(rechargeAt);
                }
            }
            case REFILL -> {
                // maxCharges is at least 1 after validation, so one timer is always added. When it
                // fires, every missing charge returns at once.
                if (state.getMaxCharges() > 0) {
                    state.getRechargeCompleteTimes().add(now + cooldownMillis);
                }
            }
            case REFILL_ON_EMPTY -> {
                if (state.getMaxCharges() > 0) {
                    state.getRechargeCompleteTimes().add(now + cooldownMillis);
                }
            }
            default -> {
            }
        }
    }

    private void expireCompleted(final CooldownState state, final long now) {
        final List<Long> rechargeTimes = state.getRechargeCompleteTimes();
        if (rechargeTimes.isEmpty()) {
            return;
        }

        switch (state.getMode()) {
            case SEQUENTIAL, PARALLEL -> {
                int completedCharges = 0;
                // The list is ascending, so the timers already due form a prefix. Each finished
                // timer returns one missing charge.
                while (completedCharges < rechargeTimes.size() && rechargeTimes.get(completedCharges) <= now) {
                    completedCharges++;
                }
                if (completedCharges > 0) {
                    rechargeTimes.subList(0, completedCharges).clear();
                    // Clamped so missing charges never drop below zero if there are more timers
                    // than missing charges.
                    state.setMissingCharges(Math.max(0, state.getMissingCharges() - completedCharges));
                }
            }
            case REFILL, REFILL_ON_EMPTY -> {
                // A single refill timer restores all missing charges at once when it fires.
                if (rechargeTimes.get(0) <= now) {
                    rechargeTimes.clear();
                    state.setMissingCharges(0);
                }
            }
            // NONE keeps no timers, so missing charges are never recovered by time. They return
            // only through addCharges, clearCooldown or a configuration reset.
            case NONE -> rechargeTimes.clear();
            default -> {
            }
        }
    }

    private int restoreMissingCharges(final CooldownState state, final int amount, final ChargeRestoreOrder order) {
        // Can restore no more than what is missing. Any surplus is handled by the caller.
        final int restored = Math.min(amount, state.getMissingCharges());
        if (restored <= 0) {
            return 0;
        }

        state.setMissingCharges(state.getMissingCharges() - restored);
        final List<Long> rechargeTimes = state.getRechargeCompleteTimes();
        switch (state.getMode()) {
            // One timer is dropped per restored charge, so the number of timers keeps matching the
            // number of missing charges.
            case SEQUENTIAL, PARALLEL -> removeScheduledRecharges(rechargeTimes, restored, order);
            case REFILL, REFILL_ON_EMPTY -> {
                // The refill timer is kept while any charge is still missing, so a partial restore
                // does not reset its countdown.
                if (state.getMissingCharges() == 0) {
                    rechargeTimes.clear();
                }
            }
            case NONE -> rechargeTimes.clear();
            default -> {
            }
        }

        return restored;
    }

    private static void removeScheduledRecharges(
            final List<Long> rechargeTimes,
            final int amount,
            final ChargeRestoreOrder order) {
        // Capped at the list size, because the list can be shorter than the number of missing
        // charges.
        final int removable = Math.min(amount, rechargeTimes.size());
        if (removable <= 0) {
            return;
        }

        // EARLIEST drops the timers closest to firing.
        if (order == ChargeRestoreOrder.EARLIEST) {
            rechargeTimes.subList(0, removable).clear();
            return;
        }

        // Any other order drops the timers furthest in the future, which is the default for
        // addCharges (LATEST).
        rechargeTimes.subList(rechargeTimes.size() - removable, rechargeTimes.size()).clear();
    }

    private void pruneIfIdle(final UUID skillId, final CooldownState state) {
        if (state.isAtBaseCapacity()) {
            this.states.remove(skillId);
        }
    }

    private static long normalizeCooldownMillis(final long cooldownMillis) {
        return Math.max(0L, cooldownMillis);
    }

    private static void insertSorted(final List<Long> values, final long value) {
        int index = Collections.binarySearch(values, value);
        // binarySearch returns -(insertion point) - 1 when the value is absent; this turns it back
        // into the index that keeps the list sorted. Equal values are inserted at the found
        // position.
        if (index < 0) {
            index = -index - 1;
        }
        values.add(index, value);
    }

    private static void validate(final UUID skillId, final int maxCharges, final CooldownMode mode) {
        Objects.requireNonNull(skillId, "skillId");
        Objects.requireNonNull(mode, "mode");
        if (maxCharges < 1) {
            throw new IllegalArgumentException("maxCharges must be at least 1");
        }
    }
}
