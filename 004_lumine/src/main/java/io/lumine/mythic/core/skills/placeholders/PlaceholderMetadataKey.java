/*
 * Fixed metadata keys, each carrying the string under which PlaceholderMeta stores its value.
 */
package io.lumine.mythic.core.skills.placeholders;

import lombok.Getter;

@Getter
public enum PlaceholderMetadataKey {

	ITEM_STACK("item"),
	MYTHIC_TYPE("mythic-type"),
	RANDOM_BIAS("random-bias"),
	STAT_DAMAGE_MODIFIER("stat-damage-modifier");

	private final String key;

	PlaceholderMetadataKey(String key) {
		this.key = key;
	}
}
