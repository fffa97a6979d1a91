/*
 * Passes item-drop counts to a static record method on an external API class, found by reflection
 * and labelled with the mob-drop source. The constructor resolves the method once, so a missing
 * class or signature fails at construction rather than on each call.
 */
package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.core.logging.MythicLogger;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;

public class AllinItemWatchSupport {

    public static final String SOURCE_MYTHIC_MOB_DROP = "MYTHIC_MOB_DROP";

    private final Method recordMethod;

    public AllinItemWatchSupport() {
        try {
            Class<?> apiClass = Class.forName("allin.milcol.allinitemwatch.api.AllinItemWatchApi");
            this.recordMethod = apiClass.getMethod("record", String.class, Player.class, int.class, String.class);
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("无法初始化 AllinItemWatch 兼容层，请检查 AllinItemWatch 版本", ex);
        }
    }

    public boolean record(String itemId, Player player, int amount) {
        // Blank ids and zero or negative amounts are rejected before reflection. A non-Boolean
        // result counts as false.
        if (itemId == null || itemId.isEmpty() || amount <= 0) {
            return false;
        }
        try {
            Object result = this.recordMethod.invoke(null, itemId, player, amount, SOURCE_MYTHIC_MOB_DROP);
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ex) {
            MythicLogger.handleMinorError(ex);
            return false;
        }
    }
}
