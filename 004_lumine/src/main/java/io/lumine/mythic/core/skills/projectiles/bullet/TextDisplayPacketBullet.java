/*
 * Runs a projectile bullet as a text display that exists only in packets and rides a packet armor
 * stand. The constructor reads the config once and prepares one PacketTextDisplay builder that
 * every tracker shares. If the scale, billboard or background colour is invalid, it logs the error
 * and uses a fallback value. create gives each projectile its own TextBulletTracker. spawn builds
 * the stand and the display, fills in per-cast text and scale, and mounts the display for the
 * audience. tick then moves both each run, and despawn destroys them.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntityRenderer;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletableTracker;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Collection;

import org.bukkit.Color;
import org.bukkit.entity.Display;

public class TextDisplayPacketBullet extends ProjectileBullet {

    @MythicField(name = "audience", description = "The audience of the message")
    protected SkillAudience audience;

    @MythicField(name = "bulletText", aliases = "text", description = "The text of the bullet",
            defValue = "*")
    protected PlaceholderString bulletText = null;

    @MythicField(name = "bulletBillboard", aliases = "billboard", description = "The billboard mode of the bullet",
            defValue = "CENTER")
    protected Display.Billboard bulletBillboard = Display.Billboard.CENTER;

    @MythicField(name = "bulletBrightness", aliases = "bulletBrightnessBlock", description = "The bullet's brightness")
    protected int bulletBrightnessBlock = -1;

    @MythicField(name = "bulletBrightnessSky", description = "The bullet's sky light brightness")
    protected int bulletBrightnessSky = -1;

    /**
     * Packed light value that goes to brightnessBitshifted: block level shifted left 4, OR'd with
     * sky level shifted left 20, and -1 when neither level is set. For example, block 15 and sky
     * 15 give 240 | 15728640 = 15728880.
     */
    protected int bulletBrightness = -1;

    @MythicField(name = "bulletCullingDistance", aliases = {"bulletViewDistance", "bulletViewRange"}, description = "The bullet's brightness")
    protected int bulletCullingDistance = 50;

    @MythicField(name = "bulletCullingHeight", aliases = "cullHeight", description = "The bullet's display height")
    protected float bulletCullingHeight = 0;

    @MythicField(name = "bulletCullingWidth", aliases = "cullWidth", description = "The bullet's display width")
    protected float bulletCullingWidth = 0;

    @MythicField(name = "bulletScale", description = "The bullet's size scale")
    protected PlaceholderString bulletScale;

    @MythicField(name = "backgroundColor", aliases = "color", description = "The background color to use",
            defValue = "1073741824")
    private Color backgroundColor;

    @MythicField(name = "forcedBulletRotation", aliases = "forcedRotation", description = "The bullet's rotation")
    private final PlaceholderString forcedBulletRotation;

    @MythicField(name = "bulletRotatesBasedOnDirection", description = "Whether the bullet will automatically rotate based on the direction of movement")
    private final PlaceholderBoolean bulletRotatesBasedOnDirection;

    private PacketTextDisplay.PacketTextDisplayBuilder options;

    public TextDisplayPacketBullet(ProjectileBulletType type, SkillMechanic projectile, MythicLineConfig config) {
        super(type, projectile, config);

        this.audience = config.getAudience("audience", "world");
        this.bulletText = config.getPlaceholderString(new String[]{"bulletText", "text"}, "*");
        this.bulletCullingDistance = config.getInteger(new String[]{"bulletCullingDistance", "bulletViewDistance", "bulletViewRange"}, 50);
        this.bulletCullingHeight = config.getFloat(new String[]{"bulletCullingHeight", "cullHeight"}, 0);
        this.bulletCullingWidth = config.getFloat(new String[]{"bulletCullingWidth", "cullWidth"}, 0);
        // The lookup keys here are "bulletscale" and "scale", not the annotation's name alone. The
        // default of 0.5 on each axis is used when neither key is given.
        this.bulletScale = config.getPlaceholderString(new String[]{"bulletscale", "scale"}, "0.5,0.5,0.5");

        AbstractVector bulletScaleStatic = null;
        // Only a static scale is parsed here and put into the shared builder. A placeholder scale
        // is resolved later, in each tracker's spawn, with that cast's context. If parsing throws,
        // the scale becomes 0.5 on each axis and the error is logged.
        if (this.bulletScale.isStatic()) {
            try {
                bulletScaleStatic = new AbstractVector(bulletScale.get());
            } catch (Throwable ex) {
                bulletScaleStatic = new AbstractVector(0.5d, 0.5d, 0.5d);
                MythicLogger.errorMechanic(projectile, "Invalid bullet scale set: " + bulletScale.get());
            }
        }

        // The value is upper-cased before valueOf, so any letter case is accepted. An unknown name
        // throws, and the billboard then becomes VERTICAL.
        String strBulletBillboard = config.getString(new String[]{"bulletbillboard", "billboard"}, "CENTER");
        try {
            this.bulletBillboard = Display.Billboard.valueOf(strBulletBillboard.toUpperCase());
        } catch (Throwable ex) {
            this.bulletBillboard = Display.Billboard.VERTICAL;
            MythicLogger.errorMechanic(projectile, "Invalid bullet billboard mode: " + strBulletBillboard);
        }

        this.forcedBulletRotation = config.getPlaceholderString(new String[]{"forcedBulletRotation", "forcedRotation"}, null);

        this.bulletRotatesBasedOnDirection = config.getPlaceholderBoolean(new String[]{"bulletRotatesBasedOnDirection"}, false);

        this.bulletBrightnessBlock = config.getInteger(new String[]{"bulletbrightness", "bulletbrightnessblock"}, -1);
        // When no sky value is given it takes the block value, so setting bulletBrightness alone
        // sets both levels.
        this.bulletBrightnessSky = config.getInteger(new String[]{"bulletbrightnesssky"}, this.bulletBrightnessBlock);
        // The value stays -1 only when both levels are negative. If just one is negative, Math.max
        // clamps that one to 0 before packing.
        if (this.bulletBrightnessBlock <= -1 && this.bulletBrightnessSky <= -1) {
             this.bulletBrightness = -1;
        }else this.bulletBrightness = (Math.max(0, this.bulletBrightnessBlock) << 4) | (Math.max(0, this.bulletBrightnessSky) << 20);

        // The string is read as alpha,red,green,blue. Too few parts, a non-number or an
        // out-of-range part throws, which leads to 64,0,0,0 and a logged error.
        String colorStr = config.getString(new String[]{"backgroundcolor", "color"}, "64,0,0,0");
        try {
            String[] splitStr = colorStr.split(",");
            final int a = Integer.parseInt(splitStr[0]);
            final int r = Integer.parseInt(splitStr[1]);
            final int g = Integer.parseInt(splitStr[2]);
            final int b = Integer.parseInt(splitStr[3]);
            this.backgroundColor = Color.fromARGB(a, r, g, b);
        } catch (Throwable e) {
            this.backgroundColor = Color.fromARGB(64, 0, 0, 0);
            MythicLogger.errorMechanic(projectile, "Invalid bullet background color set: " + colorStr);
        }

        // Every tracker of this bullet builds from this single builder. The text parsed here has
        // no cast context; spawn replaces it with the resolved text.
        options = PacketTextDisplay.create()
                .textComponent(io.lumine.mythic.bukkit.utils.text.Text.parse(bulletText.get()))
                .height(bulletCullingHeight)
                .width(bulletCullingWidth)
                .billboard(bulletBillboard)
                .brightnessBitshifted(bulletBrightness)
                .lineWidth(200)
                .backgroundColor(backgroundColor);
        if (bulletScaleStatic != null)
            options.scale(bulletScaleStatic);

        // This rotation is applied at build time without projectile data. Each tracker reapplies
        // it with that data in spawn and tick.
        if (forcedBulletRotation != null) {
            String bRotation = forcedBulletRotation.get();
            if (bRotation != null && !bRotation.isEmpty()) {
                try {
                    String[] bRotationArray = bRotation.split(",");
                    // The three values are taken in yaw, pitch, roll order. Fewer than three parts
                    // throws, which is logged, and the builder keeps no rotation.
                    options.rotation(Float.parseFloat(bRotationArray[0]), Float.parseFloat(bRotationArray[1]), Float.parseFloat(bRotationArray[2]));
                } catch (Exception ex) {
                    MythicLogger.errorMechanic(projectile, "Invalid bulletRotation: " + bRotation);
                }
            }
        }

    }

    @Override
    public ProjectileBullet.BulletTracker create(ProjectileBulletableTracker projectile, AbstractEntity target) {
        // Each projectile gets its own tracker, so mount and bullet are separate for each cast.
        return new TextBulletTracker(projectile, target);
    }

    @Override
    public boolean isVirtual() {
        // Reports the bullet as virtual because its stand and display are sent to players as
        // packets only.
        return true;
    }

    public class TextBulletTracker extends ProjectileBullet.BulletTracker {

        /**
         * Both fields are set in spawn; tick and despawn use them without checking, so spawn must
         * run first.
         */
        protected PacketArmorStand mount;
        protected PacketTextDisplay bullet;

        public TextBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
            super(projectile, target);
        }

        /**
         * Expects "yaw,pitch,roll". A missing part or a value that is not a number is caught and
         * logged, and the display keeps its previous rotation.
         */
        private void applyBulletRotation(String bRotation, PacketTextDisplay bullet) {
            try {
                String[] rotVals = bRotation.split(",");
                float yaw = Float.parseFloat(rotVals[0]);
                float pitch = Float.parseFloat(rotVals[1]);
                float roll = Float.parseFloat(rotVals[2]);
                bullet.setRotation(yaw, pitch, roll);
            } catch (Exception ex) {
                MythicLogger.errorMechanic(TextDisplayPacketBullet.this.getProjectileMechanic(), "Invalid bulletRotation: " + bRotation);
            }
        }

        @Override
        public void spawn(AbstractLocation start) {
            AbstractVector currentVelocity = this.getProjectile().getCurrentVelocity();

            AbstractVector dir = currentVelocity.clone().normalize();

            // The spawn point is moved along the direction of travel by bulletForwardOffset, then
            // raised by bulletYOffset.
            AbstractLocation l = start.clone().add(dir.multiply(bulletForwardOffset)).add(0,bulletYOffset,0);

            this.mount = new PacketArmorStand(l);
            this.bullet = options.build(l);

            AbstractVector delta = dir.clone().multiply(this.getProjectile().getVelocityMagnitude()/7.6);
            AbstractLocation loc = this.getProjectile().getPreviousLocation().clone().add(delta);
            if (forcedBulletRotation != null) {
                String bRotation = forcedBulletRotation.get(this.getProjectile().getData());
                if (bRotation != null && !bRotation.isEmpty()) {
                    applyBulletRotation(bRotation, bullet);
                }
            } else {
                double yaw = Math.atan2(dir.getX(), dir.getZ());
                double len = Math.sqrt(dir.getX() * dir.getX() + dir.getZ() * dir.getZ());
                float pitch = (float) Math.atan2(dir.getY(), len);

                float newYaw = (float) Math.toDegrees(-yaw) + 180f;
                float newPitch = (float) Math.toDegrees(-pitch);

                loc.setYaw(newYaw);
                loc.setPitch(newPitch);
            }
            // The audience is resolved once, here, from the projectile data and target. Only these
            // players get the spawn packets.
            Collection<AbstractPlayer> seen = audience.get(this.getProjectile().getData(), this.getTarget());

            // Resolves the text again with the projectile's context, so per-cast placeholders show
            // the right values.
            bullet.setTextComponent(Text.parse(bulletText.get(this.getProjectile().getContext())));
            if (bulletScale.isStatic()) {
                // Constant for all players
            } else {
                // Variable defined at spawn time.
                // It is very recommended to keep this static.
                String parsedBulletScale = bulletScale.get(this.getProjectile().getContext());
                // A non-static scale is parsed once per tracker, at spawn, and keeps that value
                // for the bullet's lifetime.
                AbstractVector scaleVector = new AbstractVector(parsedBulletScale);
                bullet.setScale(scaleVector);
            }
            // The stand and the display use the same culling distance, so they stop rendering
            // together.
            this.mount.getRenderer().setCullingDistance(bulletCullingDistance);
            this.bullet.getRenderer().setCullingDistance(bulletCullingDistance);
            bullet.getRenderer().spawnWithMount(seen, (PacketEntityRenderer) this.mount.getRenderer());
            mount.getRenderer().addPassenger(bullet.getRenderer());
            Schedulers.async().runLater(() -> mount.getRenderer().addPassenger(bullet.getRenderer()), 5L);

        }

        @Override
        public void tick(AbstractLocation origin) {

            // Refreshes which players receive the two entities on runs 0, 5, 10 and so on, not on
            // every tick.
            if(this.getProjectile().getTimesRan() % 5 == 0){
                this.mount.getRenderer().updateRenderedPlayers();
                this.bullet.getRenderer().updateRenderedPlayers();
            }

            AbstractVector currentVelocity = this.getProjectile().getCurrentVelocity();

            AbstractVector dir = currentVelocity.clone().normalize();

            // The position is rebuilt from origin on every run with the same forward and vertical
            // offsets that spawn uses.
            AbstractLocation loc = origin.clone().add(dir.multiply(bulletForwardOffset)).add(0,bulletYOffset,0);

            if (forcedBulletRotation != null) {
                String bRotation = forcedBulletRotation.get(this.getProjectile().getData());
                if (bRotation != null && !bRotation.isEmpty()) {
                    applyBulletRotation(bRotation, bullet);
                }
            } else {
                // Yaw comes from atan2(x, z), negated, turned into degrees and offset by 180.
                // Moving toward +Z gives 0 + 180 = 180, and moving toward +X gives -90 + 180 = 90.
                // Pitch is the negated elevation angle, so a climb of 45 degrees gives -45.
                double yaw = Math.atan2(dir.getX(), dir.getZ());
                double len = Math.sqrt(dir.getX() * dir.getX() + dir.getZ() * dir.getZ());
                float pitch = (float) Math.atan2(dir.getY(), len);

                float newYaw = (float) Math.toDegrees(-yaw) + 180f;
                float newPitch = (float) Math.toDegrees(-pitch);

                loc.setYaw(newYaw);
                loc.setPitch(newPitch);

                // The display itself turns to the direction of travel only when no forced rotation
                // is set and this flag resolves true. Otherwise only the location carries yaw and
                // pitch.
                if (bulletRotatesBasedOnDirection != null && bulletRotatesBasedOnDirection.get(this.getProjectile().getData())) {
                    bullet.setRotation(newYaw, newPitch);
                }
            }

            // The display's position is set and sent with update, and the stand is teleported to
            // the same location so the two stay aligned.
            bullet.setPosition(loc);

            bullet.update();
            mount.teleport(loc);
        }

        @Override
        public void despawn() {
            // Both packet entities are destroyed. Nothing else here removes them, so despawn must
            // run for every tracker that was spawned.
            this.mount.destroy();
            this.bullet.destroy();
        }

    }


}
