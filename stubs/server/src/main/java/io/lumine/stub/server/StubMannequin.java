// Stand-in for the server API (Mannequin): a mannequin; its pose is the one set.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Pose;
import org.bukkit.inventory.MainHand;

import io.papermc.paper.datacomponent.item.ResolvableProfile;
import net.kyori.adventure.text.Component;

public class StubMannequin extends StubLivingEntity implements Mannequin {

    private Pose pose = Pose.STANDING;
    private ResolvableProfile profile;
    private Component description;
    private boolean immovable;
    private MainHand mainHand = MainHand.RIGHT;

    public StubMannequin(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Pose getPose() {
        return pose;
    }

    @Override
    public void setPose(Pose pose) {
        this.pose = pose;
    }

    @Override
    public ResolvableProfile getProfile() {
        return profile;
    }

    @Override
    public void setProfile(ResolvableProfile profile) {
        this.profile = profile;
    }

    @Override
    public Component getDescription() {
        return description;
    }

    @Override
    public void setDescription(Component description) {
        this.description = description;
    }

    @Override
    public boolean isImmovable() {
        return immovable;
    }

    @Override
    public void setImmovable(boolean immovable) {
        this.immovable = immovable;
    }

    @Override
    public MainHand getMainHand() {
        return mainHand;
    }

    @Override
    public void setMainHand(MainHand hand) {
        this.mainHand = hand;
    }
}
