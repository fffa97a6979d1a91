/*
 * Declares an empty class with no fields, constructors or methods.
 */
package io.lumine.mythic.core.skills.stats.types;

public class DamageAttackerStat {

}
