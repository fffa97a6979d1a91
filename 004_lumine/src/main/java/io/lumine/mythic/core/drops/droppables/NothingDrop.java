package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.drops.Drop;

/**
 * A drop line that gives nothing; it takes up a place in a table so that rolls can come out empty.
 */
public class NothingDrop extends Drop {

    /**
     * Takes the line and config like every drop and adds nothing of its own.
     */
    public NothingDrop(String line, MythicLineConfig config) {
        super(line, config);
    }
}
