package io.lumine.mythic.core.mobs.tracker;

/**
 * Effective damage must respect final damage and remaining HP caps.
 */
final class EffectiveDamagePolicy {

    private EffectiveDamagePolicy() {
    }

    /**
     * Example: a 30 damage hit on a mob with 12 HP left counts as 12.
     */
    static double calculate(double finalDamage, double remainingHealth) {
        return Math.min(finalDamage, remainingHealth);
    }
}
