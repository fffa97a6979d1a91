/*
 * Looks up fields, methods and constructors by reflection and forces them accessible. Every lookup
 * passes through makeAccessible, which wraps access failures in IllegalStateException carrying a
 * readable member label such as "com.example.Foo#bar". A missing member still raises the checked
 * NoSuchFieldException or NoSuchMethodException from the lookup itself.
 */
package io.lumine.mythic.bukkit.utils.reflection;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class AccessibleReflection {

    private AccessibleReflection() {
    }

    public static <T extends AccessibleObject> T makeAccessible(T accessibleObject) {
        return makeAccessible(accessibleObject, accessibleObject == null ? "null" : accessibleObject.toString());
    }

    public static <T extends AccessibleObject> T makeAccessible(T accessibleObject, String description) {
        if (accessibleObject == null) {
            // A null member passes straight through as null.
            return null;
        }

        try {
            // trySetAccessible reports refusal as false rather than throwing. The
            // setAccessible(true) retry then throws, and the catch wraps that exception.
            if (!accessibleObject.trySetAccessible()) {
                accessibleObject.setAccessible(true);
            }
            return accessibleObject;
        } catch (Exception ex) {
            throw new IllegalStateException("Unable to access reflective member: " + description, ex);
        }
    }

    public static Field getField(Class<?> type, boolean declared, String fieldName) throws NoSuchFieldException {
        // getDeclaredField finds this class's own fields of any visibility; getField finds public
        // ones, including inherited.
        Field field = declared ? type.getDeclaredField(fieldName) : type.getField(fieldName);
        return makeAccessible(field, type.getName() + "#" + fieldName);
    }

    public static Method getDeclaredMethod(Class<?> type, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        Method method = type.getDeclaredMethod(methodName, parameterTypes);
        // The label omits parameter types, so overloads share one description.
        return makeAccessible(method, type.getName() + "#" + methodName);
    }

    public static Constructor<?> getDeclaredConstructor(Class<?> type, Class<?>... parameterTypes) throws NoSuchMethodException {
        Constructor<?> constructor = type.getDeclaredConstructor(parameterTypes);
        return makeAccessible(constructor, type.getName() + "#<init>");
    }
}
