/*
 * Holds a menu builder together with named icons and the slots each fills, and turns them into a
 * Menu.
 */
package io.lumine.mythic.utils.menu;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Data;

@Data
public class EditableMenuBuilder<T> {

	private final MenuBuilder<T> builder;
	private final Map<String, EditableIcon<T>> icons;
	private final List<Integer> dataIcons;

	/**
	 * Returns empty when the key is absent.
	 */
	public Optional<EditableIcon<T>> getIcon(String key) {
		return Optional.ofNullable(icons.getOrDefault(key, null));
	}

	public Menu<T> build() {
		// Each icon is built once per slot, and every copy is added to the same wrapped builder
		// before the data slots are set.
		icons.values().forEach(eIcon -> eIcon.getSlots().forEach(slot -> builder.addIcon(slot, eIcon.getBuilder().build())));
		builder.dataSlots(dataIcons);
		return builder.build();
	}

}
