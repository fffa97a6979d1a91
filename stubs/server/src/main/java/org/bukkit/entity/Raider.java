// Stand-in for the server API (org.bukkit.entity.Raider): a raider (pillager, vindicator, witch...).
package org.bukkit.entity;

import org.bukkit.block.Block;

public interface Raider extends Monster {

    Block getPatrolTarget();

    void setPatrolTarget(Block block);

    boolean isPatrolLeader();

    void setPatrolLeader(boolean leader);

    boolean isCanJoinRaid();

    void setCanJoinRaid(boolean join);
}
