/*
 * Kinds of value a variable can hold, used as the type tag in each variable's VariableInfo.
 */
package io.lumine.mythic.core.skills.variables;

public enum VariableType {
    ABSTRACT,
    INTEGER,
    FLOAT, // 32
    LONG,
    DOUBLE, // 64
    BOOLEAN,
    STRING,
    LOCATION,
    VECTOR,
    SET,
    LIST,
    MAP,
    TIME,
    METASKILL,
    ITEM

}
