/*
 * Configures mannequin entities. instantiate reads MannequinOptions into fields, parsing the
 * description text and enum names and building a profile. applyOptions writes those fields onto a
 * spawned Mannequin. The profile comes either from a player name or from a skin patch of texture
 * keys and a model. Setting Player takes precedence, and Skin, Cape, Elytra and Model are then
 * ignored.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.papermc.paper.datacomponent.item.ResolvableProfile;

import lombok.Getter;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Pose;
import org.bukkit.inventory.MainHand;
import org.bukkit.profile.PlayerTextures;

@Getter
public class BukkitMannequin extends BukkitEntityType {

    private boolean immovable = false;
    private boolean hideDescription = false;
    /**
     * Left null when no description is configured, and applyOptions then leaves the entity's
     * description untouched.
     */
    private Component description;
    private MainHand mainHand;
    private Pose pose;

    /**
     * Assigned in both branches of instantiate, so after instantiate it is never null.
     */
    private ResolvableProfile profile;

    @Override
    public EntityType getBukkitType() {
        return EntityType.MANNEQUIN;
    }

    @Override
    public int getHeight() {
        return 2;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.immovable = mc.getBoolean("MannequinOptions.Immovable", false);
        this.hideDescription = mc.getBoolean("MannequinOptions.HideDescription", false);

        String description = mc.getString("MannequinOptions.Description", null);
        if (description != null) {
            this.description = Text.parse(description);
        }

        String mainHand = mc.getString("MannequinOptions.MainHand", null);
        if (mainHand != null) {
            try {
                // Case-sensitive, because no upper-casing is done here. An unknown name is
                // ignored, leaving mainHand null so it is not applied.
                this.mainHand = MainHand.valueOf(mainHand);
            } catch (Throwable ignored) {
            }
        }

        String pose = mc.getString("MannequinOptions.Pose", null);
        if (pose != null) {
            try {
                // Also case-sensitive. Invalid names are swallowed and pose stays null.
                this.pose = Pose.valueOf(pose);
            } catch (Throwable ignored) {
            }
        }

        if (mc.isSet("MannequinOptions.Player")) {
            String playerName = mc.getString("MannequinOptions.Player", "ExamplePlayer");
            // A profile built by name only.
            this.profile = ResolvableProfile.resolvableProfile().name(playerName).build();
        } else {
            var skinBuilder = ResolvableProfile.SkinPatch.skinPatch();
            String skin = mc.getString("MannequinOptions.Skin", null);
            if (skin != null) {
                // Keys without a namespace get "minecraft:". For example,
                // "entity/player/wide/steve" becomes "minecraft:entity/player/wide/steve".
                if (!skin.contains(":")) {
                    skin = "minecraft:" + skin;
                }
                skinBuilder.body(Key.key(skin));
            }
            String cape = mc.getString("MannequinOptions.Cape", null);
            if (cape != null) {
                if (!cape.contains(":")) {
                    cape = "minecraft:" + cape;
                }
                skinBuilder.cape(Key.key(cape));
            }
            String elytra = mc.getString("MannequinOptions.Elytra", null);
            if (elytra != null) {
                if (!elytra.contains(":")) {
                    elytra = "minecraft:" + elytra;
                }
                skinBuilder.elytra(Key.key(elytra));
            }
            String skinModel = mc.getString("MannequinOptions.Model", "CLASSIC");
            if (skinModel != null) {
                try {
                    // Upper-cased, so "slim" matches SLIM. An invalid name is ignored and the
                    // patch keeps no explicit model.
                    skinBuilder.model(PlayerTextures.SkinModel.valueOf(skinModel.toUpperCase()));
                } catch (Throwable ignored) {
                }
            }

            // Built even when no Skin, Cape or Elytra is set, giving a patch with at most a model.
            this.profile = ResolvableProfile.resolvableProfile().skinPatch(skinBuilder.build()).build();
        }
    }

    @Override
    public Entity applyOptions(Entity entity) {
        final Mannequin mannequin = (Mannequin) entity;

        // Always written, so false is applied explicitly.
        mannequin.setImmovable(this.immovable);
        if (this.description != null) {
            mannequin.setDescription(this.description);
        }
        if (this.pose != null) {
            mannequin.setPose(this.pose);
        }
        if (this.mainHand != null) {
            mannequin.setMainHand(this.mainHand);
        }

        // Set on every spawn, using whichever profile instantiate built.
        mannequin.setProfile(this.profile);

        return mannequin;
    }
}
