// Stand-in for the server API (ArmorStand): an armour stand with its equipment and flags.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

/**
 * Holds an armour stand's visibility, size, marker, arms and base-plate flags and six poses as
 * plain fields, starting at a stand's default poses. Width and height come from the marker and
 * small flags, and a marker has no size. The items it wears are read and written through its
 * equipment.
 */
public class StubArmorStand extends StubLivingEntity implements ArmorStand {

    private boolean visible = true;
    private boolean small;
    private boolean marker;
    private boolean arms;
    private boolean basePlate = true;
    private EulerAngle headPose = EulerAngle.ZERO;
    private EulerAngle bodyPose = EulerAngle.ZERO;
    private EulerAngle leftArmPose = new EulerAngle(Math.toRadians(-10), 0, Math.toRadians(-10));
    private EulerAngle rightArmPose = new EulerAngle(Math.toRadians(-15), 0, Math.toRadians(10));
    private EulerAngle leftLegPose = new EulerAngle(Math.toRadians(-1), 0, Math.toRadians(-1));
    private EulerAngle rightLegPose = new EulerAngle(Math.toRadians(1), 0, Math.toRadians(1));

    public StubArmorStand(StubServer server, Location location) {
        super(server, EntityType.ARMOR_STAND, location);
    }

    @Override
    public double getHeight() {
        return marker ? 0 : small ? 0.9875 : 1.975;
    }

    @Override
    public double getWidth() {
        return marker ? 0 : small ? 0.25 : 0.5;
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        return getEquipment().getItem(slot);
    }

    @Override
    public void setItem(EquipmentSlot slot, ItemStack item) {
        getEquipment().setItem(slot, item);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isSmall() {
        return small;
    }

    @Override
    public void setSmall(boolean small) {
        this.small = small;
    }

    @Override
    public boolean isMarker() {
        return marker;
    }

    @Override
    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    @Override
    public boolean hasArms() {
        return arms;
    }

    @Override
    public void setArms(boolean arms) {
        this.arms = arms;
    }

    @Override
    public boolean hasBasePlate() {
        return basePlate;
    }

    @Override
    public void setBasePlate(boolean basePlate) {
        this.basePlate = basePlate;
    }

    @Override
    public EulerAngle getBodyPose() {
        return bodyPose;
    }

    @Override
    public void setBodyPose(EulerAngle pose) {
        this.bodyPose = pose;
    }

    @Override
    public EulerAngle getLeftArmPose() {
        return leftArmPose;
    }

    @Override
    public void setLeftArmPose(EulerAngle pose) {
        this.leftArmPose = pose;
    }

    @Override
    public EulerAngle getRightArmPose() {
        return rightArmPose;
    }

    @Override
    public void setRightArmPose(EulerAngle pose) {
        this.rightArmPose = pose;
    }

    @Override
    public EulerAngle getLeftLegPose() {
        return leftLegPose;
    }

    @Override
    public void setLeftLegPose(EulerAngle pose) {
        this.leftLegPose = pose;
    }

    @Override
    public EulerAngle getRightLegPose() {
        return rightLegPose;
    }

    @Override
    public void setRightLegPose(EulerAngle pose) {
        this.rightLegPose = pose;
    }

    @Override
    public EulerAngle getHeadPose() {
        return headPose;
    }

    @Override
    public void setHeadPose(EulerAngle pose) {
        this.headPose = pose;
    }
}
