/*
 * Any type that exposes its own VariableRegistry through getVariables.
 */
package io.lumine.mythic.core.skills.variables;

public interface VariableHolder {


    VariableRegistry getVariables();

}
