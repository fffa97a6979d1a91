/*
 * Captures which movement keys a player input object reports, reading seven boolean getters by
 * reflection from an untyped object. from looks the getters up once and keeps them in shared
 * static fields for every later call. Any lookup or call failure yields EMPTY rather than an
 * exception. isPressed then queries a snapshot by key name.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import java.lang.reflect.Method;
import java.util.Locale;

public record InputState(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean sneak, boolean sprint) {

    public static final InputState EMPTY = new InputState(false, false, false, false, false, false, false);

    private static Method isForwardMethod;
    private static Method isBackwardMethod;
    private static Method isLeftMethod;
    private static Method isRightMethod;
    private static Method isJumpMethod;
    private static Method isSneakMethod;
    private static Method isSprintMethod;
    /**
     * Lookup state shared by all calls: methodsCached is set only after all seven getters are
     * found, and supported is cleared for good once any getter is missing.
     */
    private static boolean methodsCached = false;
    private static boolean supported = true;

    /**
     * Methods come from the class passed on the first call and are reused for every later input,
     * whatever its class.
     */
    private static void initMethods(Class<?> inputClass) {
        if (methodsCached || !supported) return;

        try {
            isForwardMethod = inputClass.getMethod("isForward");
            isBackwardMethod = inputClass.getMethod("isBackward");
            isLeftMethod = inputClass.getMethod("isLeft");
            isRightMethod = inputClass.getMethod("isRight");
            isJumpMethod = inputClass.getMethod("isJump");
            isSneakMethod = inputClass.getMethod("isSneak");
            isSprintMethod = inputClass.getMethod("isSprint");
            methodsCached = true;
        } catch (NoSuchMethodException e) {
            // There is no retry afterward, so every later from call returns EMPTY.
            supported = false;
        }
    }

    public static InputState from(Object input) {
        if (input == null) return EMPTY;

        initMethods(input.getClass());
        if (!supported) return EMPTY;

        try {
            return new InputState(
                    (boolean) isForwardMethod.invoke(input),
                    (boolean) isBackwardMethod.invoke(input),
                    (boolean) isLeftMethod.invoke(input),
                    (boolean) isRightMethod.invoke(input),
                    (boolean) isJumpMethod.invoke(input),
                    (boolean) isSneakMethod.invoke(input),
                    (boolean) isSprintMethod.invoke(input)
            );
        } catch (Exception ignored) {
            // Any invoke failure gives EMPTY instead of a partial state, including a getter that
            // throws, a null result or a non-boolean result.
            return EMPTY;
        }
    }

    public boolean isPressed(String key) {
        if (key == null) return false;
        // Matching ignores case under the root locale, so "W" and "w" both read forward. A null or
        // unknown key gives false.
        return switch (key.toLowerCase(Locale.ROOT)) {
            case "forward", "w" -> forward;
            case "backward", "s" -> backward;
            case "left", "a" -> left;
            case "right", "d" -> right;
            case "jump" -> jump;
            case "sneak" -> sneak;
            case "sprint" -> sprint;
            default -> false;
        };
    }
}
