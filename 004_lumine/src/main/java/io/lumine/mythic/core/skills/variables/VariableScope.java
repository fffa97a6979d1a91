package io.lumine.mythic.core.skills.variables;

/**
 * Where a variable lives: the running skill, the caster, the target, the world or the whole
 * server.
 */
public enum VariableScope {
    SKILL,
    CASTER,
    TARGET,
    WORLD,
    GLOBAL;
}
