/*
 * Holds the spawner editor buttons, filled by SpawnerEditorButton constructors.
 */
package io.lumine.mythic.core.menus.spawners;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.Getter;

public class SpawnerEditorButtons {

    @Getter
    public List<SpawnerEditorButton> buttons = Lists.newArrayList();
}
