// Stand-in for the server API (org.bukkit.entity.Mannequin): a mannequin: a player-shaped entity showing a profile.
package org.bukkit.entity;

import org.bukkit.inventory.MainHand;

import io.papermc.paper.datacomponent.item.ResolvableProfile;
import net.kyori.adventure.text.Component;

public interface Mannequin extends LivingEntity {

    ResolvableProfile getProfile();

    void setProfile(ResolvableProfile profile);

    Component getDescription();

    void setDescription(Component description);

    boolean isImmovable();

    void setImmovable(boolean immovable);

    MainHand getMainHand();

    void setMainHand(MainHand hand);

    void setPose(Pose pose);
}
