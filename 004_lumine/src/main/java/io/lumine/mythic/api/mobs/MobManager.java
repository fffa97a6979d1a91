/*
 * Declares lookups over mob types by name and over spawned mobs by UUID or entity; the name and
 * UUID lookups return Optional, while getMythicMobInstance returns a plain value and the
 * isActiveMob checks return booleans.
 */
package io.lumine.mythic.api.mobs;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

/**
 * Holds the loaded mob types and the active (spawned) mobs.
 */
public interface MobManager {

    Optional<MythicMob> getMythicMob(String name);

    Collection<MythicMob> getMobTypes();

    Collection<String> getMobNames();

    Collection<ActiveMob> getActiveMobs();

    Optional<ActiveMob> getActiveMob(UUID uuid);

    ActiveMob getMythicMobInstance(AbstractEntity entity);

    boolean isActiveMob(UUID uuid);

    boolean isActiveMob(AbstractEntity entity);
}
