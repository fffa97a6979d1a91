/*
 * Grants experience to players through the static API of an external levelling plugin, using
 * method handles resolved once in the constructor. giveExperience first asks the API whether it is
 * available, then adds the amount to the default system under the mob-drop source. Any thrown
 * error returns false and is logged at most once per minute through warnThrottled.
 */
package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.core.logging.MythicLogger;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.bukkit.entity.Player;

public class AllinLevelXSupport {

    public static final String DEFAULT_SYSTEM = "default";
    public static final String SOURCE_MYTHIC_MOB_DROP = "MYTHIC_MOB_DROP";
    private static final long WARN_INTERVAL_MILLIS = 60_000L;

    private final MethodHandle isAvailableMethod;
    private final MethodHandle addExpMethod;
    /**
     * Epoch millis of the last logged failure; it starts at 0, so the first failure always logs.
     */
    private volatile long lastWarnTime;

    public AllinLevelXSupport() {
        try {
            Class<?> apiClass = Class.forName("allin.milcol.allinlevelx.api.AllinLevelXApi");
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            this.isAvailableMethod = lookup.findStatic(apiClass, "isAvailable", MethodType.methodType(boolean.class));
            this.addExpMethod = lookup.findStatic(apiClass, "addExp",
                MethodType.methodType(void.class, String.class, String.class, double.class, String.class));
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("无法初始化 AllinLevelX 兼容层，请检查 AllinLevelX 版本", ex);
        }
    }

    public boolean giveExperience(Player player, int amount) {
        if (player == null || amount <= 0) {
            return false;
        }
        try {
            // invokeExact needs the call-site type to match the handle exactly, hence the boolean
            // cast here and the double cast of amount on the next call.
            if (!(boolean) this.isAvailableMethod.invokeExact()) {
                return false;
            }
            this.addExpMethod.invokeExact(player.getName(), DEFAULT_SYSTEM, (double) amount, SOURCE_MYTHIC_MOB_DROP);
            return true;
        } catch (Throwable ex) {
            warnThrottled(ex);
            return false;
        }
    }

    private void warnThrottled(Throwable ex) {
        long now = System.currentTimeMillis();
        long last = this.lastWarnTime;
        // Example: a failure 30000 ms after the last logged one is dropped; one at 60000 ms or
        // later logs and resets the timer.
        if (now - last < WARN_INTERVAL_MILLIS) {
            return;
        }
        this.lastWarnTime = now;
        MythicLogger.error("AllinLevelX 经验直给失败，已回退为原版经验掉落。下一次同类错误将在 60 秒后再次提示。");
        MythicLogger.handleMinorError(ex);
    }
}
