/*
 * Declares an empty class with no members and no supertype.
 */
package io.lumine.mythic.core.skills.stats.types;

public class DamageDefenseStat {
}
