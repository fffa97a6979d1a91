/*
 * Four plain constants naming generator kinds, with no fields or behavior.
 */
package io.lumine.mythic.core.spawning.random;

public enum GeneratorType {
    NONE,
    CLUSTER,
    REGIONAL,
    LEGACY
}
