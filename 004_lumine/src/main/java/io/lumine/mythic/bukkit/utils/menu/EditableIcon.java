/*
 * Holds one menu icon read from configuration: the icon builder, which can be replaced, plus the
 * fixed slots it fills and its section.
 */
package io.lumine.mythic.bukkit.utils.menu;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.bukkit.configuration.ConfigurationSection;

@Data
@AllArgsConstructor
public class EditableIcon<T> {

    private IconBuilder<T> builder;
    private final Collection<Integer> slots;
    private final ConfigurationSection configurationSection;

    public void setBuilder(IconBuilder<T> builder) {
        this.builder = builder;
    }
}
