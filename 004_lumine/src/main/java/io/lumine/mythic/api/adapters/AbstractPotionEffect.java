/*
 * Read-only view of a potion effect's name, duration and level.
 */
package io.lumine.mythic.api.adapters;

public interface AbstractPotionEffect {

	String getEffectName();
	int getDuration();
	int getLevel();
}
