package io.lumine.mythic.core.utils.annotations;

import java.lang.reflect.Field;

/**
 * Resolves config keys for annotated fields, honoring aliases.
 */
public final class MythicFieldKeys {

    private MythicFieldKeys() {
    }

    /**
     * Returns the primary and alias config keys for {@code fieldName}, taken from the {@link MythicField}
     * on the first class in the hierarchy that declares the field. Falls back to the field name when the
     * field is not found or not annotated, and uses it as the primary key when the annotation's name is empty.
     */
    public static String[] keys(Class<?> clazz, String fieldName) {
        // Walks up the hierarchy only until the first class that declares the field; an
        // unannotated declaration there ends the search with the plain name.
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(fieldName);
                MythicField mf = field.getAnnotation(MythicField.class);
                if (mf == null) return new String[]{ fieldName };

                String primary = mf.name().isEmpty() ? fieldName : mf.name();
                String[] aliases = mf.aliases();
                String[] result = new String[aliases.length + 1];
                result[0] = primary;
                // Aliases follow the primary key in declared order.
                System.arraycopy(aliases, 0, result, 1, aliases.length);
                return result;
            } catch (NoSuchFieldException ignored) {
            }
        }

        return new String[]{ fieldName };
    }
}
