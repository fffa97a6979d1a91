package io.lumine.mythic.core.skills.stats;

/**
 * Marks a stat whose additive values are shown as percents.
 */
public interface PercentModifyer {

}
