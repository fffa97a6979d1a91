/*
 * Carries no settings. Applying it only asks the stack adapter to apply its trial spawner
 * component, passing this instance.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import lombok.Data;

@Data
public class AbstractItemTrialSpawnerComponent implements AbstractItemComponent {

    /**
     * Both arguments are ignored and nothing is stored.
     */
    public AbstractItemTrialSpawnerComponent(MythicItem item, MythicConfig config) {
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyTrialSpawnerComponent(this);
    }
}
