/*
 * Decides whether a skill mechanic that moves or teleports its target should be stopped because
 * the target player is in an AllinCore action invulnerability frame. The public constructor binds
 * the frame query to AllinCore's ActionApi through method handles, resolved once; the package
 * constructor accepts any query instead. Entry points filter out unlisted mechanic classes, null
 * entities and non-player targets, and let a caster move itself, before asking the query. A
 * failing query counts as not in a frame, so the movement goes ahead, and failures are logged at
 * most once per interval.
 */
package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.mechanics.ForcePullMechanic;
import io.lumine.mythic.core.skills.mechanics.PullMechanic;
import io.lumine.mythic.core.skills.mechanics.SpinEffect;
import io.lumine.mythic.core.skills.mechanics.SwapMechanic;
import io.lumine.mythic.core.skills.mechanics.TeleportInMechanic;
import io.lumine.mythic.core.skills.mechanics.TeleportToMechanic;
import io.lumine.mythic.core.skills.mechanics.ThrowMechanic;
import io.lumine.mythic.core.skills.mechanics.VelocityMechanic;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Set;
import java.util.UUID;

/**
 * 兼容 AllinCore 动作无敌帧，阻止技能机制把玩家传送或位移到固定位置。
 */
public final class AllinCoreSupport {

    /**
     * Minimum gap between logged query failures; a failure within 60 seconds of the last logged
     * one produces no log output.
     */
    private static final long WARN_INTERVAL_MILLIS = 60_000L;
    /**
     * Checked with Set.contains on Class objects, so a mechanic only matches if its exact class is
     * listed; subclasses of these are not matched.
     */
    private static final Set<Class<?>> FORCED_MOVEMENT_MECHANICS = Set.of(
            ThrowMechanic.class,
            VelocityMechanic.class,
            PullMechanic.class,
            ForcePullMechanic.class,
            TeleportInMechanic.class,
            TeleportToMechanic.class,
            SwapMechanic.class,
            SpinEffect.class
    );

    private final IframeStateQuery iframeStateQuery;
    /**
     * Epoch milliseconds of the last logged failure; it starts at 0, so the first failure is
     * logged.
     */
    private volatile long lastWarnTime;

    /**
     * Throws IllegalStateException when the AllinCore API classes or methods cannot be resolved,
     * so constructing this way requires AllinCore to be loaded.
     */
    public AllinCoreSupport() {
        this(resolveIframeStateQuery());
    }

    /**
     * Takes the frame query directly and skips the reflective lookup.
     */
    AllinCoreSupport(IframeStateQuery iframeStateQuery) {
        this.iframeStateQuery = iframeStateQuery;
    }

    /**
     * 当技能试图把自身以外的位置覆盖到 AllinCore 无敌帧玩家时返回 true。
     *
     * @param mechanicType 当前机制类型
     * @param caster 施法者实体，用于区分闪现自身和外部强制位移
     * @param target 机制作用目标
     * @return 是否应当阻止本次位置覆写
     */
    public boolean blocksExternalMovement(Class<?> mechanicType, AbstractEntity caster, AbstractEntity target) {
        // Unlisted mechanics, a null caster or target, and non-player targets all return false,
        // leaving the movement alone.
        if (!FORCED_MOVEMENT_MECHANICS.contains(mechanicType) || caster == null || target == null || !target.isPlayer()) {
            return false;
        }
        return blocksExternalMovement(caster.getUniqueId(), target.getUniqueId());
    }

    /**
     * 基于 UUID 边界的无敌帧位移判定。
     *
     * @param mechanicType 当前机制类型
     * @param casterUuid 施法者 UUID，可为 null
     * @param targetUuid 目标玩家 UUID
     * @param targetIsPlayer 目标是否为玩家
     * @return 是否应当阻止本次位置覆写
     */
    boolean blocksExternalMovement(Class<?> mechanicType, UUID casterUuid, UUID targetUuid, boolean targetIsPlayer) {
        // The caster UUID may be null; it then never equals the target UUID, so the frame state
        // alone decides.
        if (!FORCED_MOVEMENT_MECHANICS.contains(mechanicType) || !targetIsPlayer) {
            return false;
        }
        return blocksExternalMovement(casterUuid, targetUuid);
    }

    private boolean blocksExternalMovement(UUID casterUuid, UUID targetUuid) {
        // A mechanic moving its own caster, such as a self dash, is never blocked.
        if (targetUuid.equals(casterUuid)) {
            return false;
        }
        // Passes true because both callers have already confirmed the target is a player.
        return isInIframe(targetUuid, true);
    }

    /**
     * 判断目标玩家是否处于 AllinCore 动作无敌帧。
     *
     * @param target 待检查实体
     * @return 是否处于无敌帧
     */
    public boolean isInIframe(AbstractEntity target) {
        if (target == null || !target.isPlayer()) {
            return false;
        }
        return isInIframe(target.getUniqueId(), true);
    }

    /**
     * 基于 UUID 边界的无敌帧状态判定。
     *
     * @param targetUuid 目标 UUID
     * @param targetIsPlayer 目标是否为玩家
     * @return 是否处于无敌帧
     */
    boolean isInIframe(UUID targetUuid, boolean targetIsPlayer) {
        if (!targetIsPlayer) {
            return false;
        }
        // Any Throwable from the query, including errors thrown through the method handles, is
        // logged with throttling and reported as false, so the movement is kept.
        try {
            return iframeStateQuery.isInIframe(targetUuid);
        } catch (Throwable ex) {
            warnThrottled(ex);
            return false;
        }
    }

    private static IframeStateQuery resolveIframeStateQuery() {
        try {
            Class<?> actionApiType = Class.forName("top.wcpe.allincore.api.server.action.ActionApi");
            Class<?> holderType = Class.forName("top.wcpe.allincore.api.server.action.ActionApiHolder");
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();

            // asType erases the ActionApi return type to Object, so the lambda can call
            // invokeExact with an Object cast without referring to AllinCore types at compile
            // time.
            MethodHandle getActionApi = lookup.findStatic(
                            holderType,
                            "get",
                            MethodType.methodType(actionApiType)
                    )
                    .asType(MethodType.methodType(Object.class));
            // The receiver is widened to Object for the same reason; invokeExact needs the
            // call-site types to match these adapted types exactly.
            MethodHandle isInIframe = lookup.findVirtual(
                            actionApiType,
                            "isInIframe",
                            MethodType.methodType(boolean.class, UUID.class)
                    )
                    .asType(MethodType.methodType(boolean.class, Object.class, UUID.class));

            // The holder is asked for the API on every query rather than caching it, so a null API
            // yields false instead of an error.
            return targetUuid -> {
                Object actionApi = (Object) getActionApi.invokeExact();
                return actionApi != null && (boolean) isInIframe.invokeExact(actionApi, targetUuid);
            };
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("无法初始化 AllinCore 无敌帧兼容层，请检查 AllinCore 版本", ex);
        }
    }

    private void warnThrottled(Throwable ex) {
        long now = System.currentTimeMillis();
        // Example: failures at 0 s and 30 s produce one log entry; another at 61 s logs again.
        if (now - lastWarnTime < WARN_INTERVAL_MILLIS) {
            return;
        }
        lastWarnTime = now;
        MythicLogger.error("AllinCore 无敌帧查询失败，本次位移保留原行为。下一次同类错误将在 60 秒后再次提示。");
        MythicLogger.handleMinorError(ex);
    }

    @FunctionalInterface
    interface IframeStateQuery {
        boolean isInIframe(UUID targetUuid) throws Throwable;
    }
}
