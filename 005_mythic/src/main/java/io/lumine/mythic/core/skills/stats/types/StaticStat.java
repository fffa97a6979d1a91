/*
 * Stat with no load-time behaviour, so its values come only from whatever is stored for it. It
 * applies to players and to entities the mob manager recognises as mythic mobs.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;

public class StaticStat extends StatType {

    public StaticStat(String key) {
        super(key);
    }

    /**
     * Passes the scope through to StatType along with the key.
     */
    public StaticStat(Object scope, String key) {
        super(scope, key);
    }

    @Override
    protected void load(StatExecutor manager) {

    }

    @Override
    public boolean isApplicable(AbstractEntity entity) {
        return entity.isPlayer() || MythicBukkit.inst().getMobManager().isMythicMob(entity);
    }
}
