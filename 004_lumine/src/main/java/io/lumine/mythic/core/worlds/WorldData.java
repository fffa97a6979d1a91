package io.lumine.mythic.core.worlds;

import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.core.skills.variables.VariableHolder;
import io.lumine.mythic.core.skills.variables.VariableRegistry;

import lombok.Getter;

/**
 * What Mythic keeps about a world between restarts: the world-scoped variables. Saved as
 * worlds/&lt;name&gt;.json.
 */
public class WorldData implements VariableHolder {

    @Getter private String worldName;
    @Getter private VariableRegistry variables;

    /**
     * This constructor leaves worldName null. The other constructor sets it from the world.
     */
    public WorldData() {
        this.variables = new VariableRegistry();
    }

    public WorldData(AbstractWorld world) {
        this();
        this.worldName = world.getName();
    }
}
