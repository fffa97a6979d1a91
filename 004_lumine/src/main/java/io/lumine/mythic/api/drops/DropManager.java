/*
 * Lets callers look up loaded drop tables by name, or get all of them at once.
 */
package io.lumine.mythic.api.drops;

import io.lumine.mythic.core.drops.DropTable;

import java.util.Collection;
import java.util.Optional;

/**
 * Holds the loaded drop tables.
 */
public interface DropManager {

    Optional<DropTable> getDropTable(String name);

    Collection<DropTable> getDropTables();
}
