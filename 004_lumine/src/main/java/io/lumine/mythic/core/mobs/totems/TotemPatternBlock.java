/*
 * One block offset from the totem origin plus the block expected there.
 */
package io.lumine.mythic.core.mobs.totems;

import io.lumine.mythic.api.adapters.AbstractBlock;

public record TotemPatternBlock(int dx, int dy, int dz, AbstractBlock material) {
}
