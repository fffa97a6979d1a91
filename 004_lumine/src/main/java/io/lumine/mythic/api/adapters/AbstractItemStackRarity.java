/*
 * Four item rarity levels, declared in order from COMMON up to EPIC.
 */
package io.lumine.mythic.api.adapters;

public enum AbstractItemStackRarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC,
}
