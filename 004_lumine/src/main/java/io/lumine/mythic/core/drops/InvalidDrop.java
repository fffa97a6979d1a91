package io.lumine.mythic.core.drops;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.logging.MythicLogger;

/**
 * Stands for a drop line that could not be built; it drops nothing.
 */
public class InvalidDrop extends Drop {

    /**
     * The error is logged once, when the line is built.
     */
    public InvalidDrop(String line, MythicLineConfig config) {
        super(line, config);
        MythicLogger.errorDropConfig(this, config, "Invalid drop line: " + line);
    }
}
