// Stand-in for the server API (Raider): a raider (pillager, vindicator, evoker, witch...).
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Raider;

public class StubRaider extends StubMob implements Raider {

    private Block patrolTarget;
    private boolean patrolLeader;
    private boolean canJoinRaid = true;

    public StubRaider(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Block getPatrolTarget() {
        return patrolTarget;
    }

    @Override
    public void setPatrolTarget(Block block) {
        this.patrolTarget = block;
    }

    @Override
    public boolean isPatrolLeader() {
        return patrolLeader;
    }

    @Override
    public void setPatrolLeader(boolean leader) {
        this.patrolLeader = leader;
    }

    @Override
    public boolean isCanJoinRaid() {
        return canJoinRaid;
    }

    @Override
    public void setCanJoinRaid(boolean join) {
        this.canJoinRaid = join;
    }
}
