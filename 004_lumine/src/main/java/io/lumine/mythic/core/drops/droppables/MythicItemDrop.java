/*
 * Builds drops of a registered MythicItem from one drop line. The constructor looks the item up,
 * then fills the inherited ItemDrop display fields (lootsplosion, VFX, hologram name, client-side,
 * glow, beam, billboarding and brightness). For these fields a value on the line wins over the
 * item's own drop setting. getDrop optionally swaps in a line-specific level, floors the amount
 * and lets rollBonuses adjust it. It then asks the item to generate the stack.
 */
package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.core.glow.GlowColor;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Optional;

import lombok.Getter;

public class MythicItemDrop extends ItemDrop implements IItemDrop {

    /**
     * Resolved once in the constructor and reused by every getDrop call.
     */
    @Getter private final MythicItem item;
    /**
     * Null unless the line sets level, lvl or l; when set, it overrides the metadata's level for
     * each drop.
     */
    @Getter protected PlaceholderDouble level;

    public MythicItemDrop(String line, String item, MythicLineConfig config) {
        super(line, config);

        // The item must already be registered, because an empty Optional makes get() throw
        // NoSuchElementException and construction fails.
        this.item = MythicBukkit.inst().getItemManager().getItem(item).get();
        this.level = config.getPlaceholderDouble("level;lvl;l".split(";"), (PlaceholderDouble) null);

        // An explicit line value beats the item setting. Boolean.parseBoolean gives false for
        // anything but true in any case, so ls=false turns lootsplosion off even on an item that
        // enables it. With no line value and the item flag off, the inherited value is left
        // untouched.
        String lootsplosion = config.getString("lootsplosion;lootsplosionenabled;ls".split(";"), null);
        if (lootsplosion != null) {
            this.lootsplosionEnabled = Optional.of(Boolean.parseBoolean(lootsplosion));
        } else {
            if (this.item.isDropLootsplosion()) {
                this.lootsplosionEnabled = Optional.of(true);
            }
        }

        // Same precedence as lootsplosion: the line value first, then the item's VFX flag.
        String itemVFXEnabled = config.getString("itemvfx;itemvfxenabled;iv".split(";"), null);
        if (itemVFXEnabled != null) {
            this.itemVFXEnabled = Optional.of(Boolean.parseBoolean(itemVFXEnabled));
        } else {
            if (this.item.isDropVFX()) {
                this.itemVFXEnabled = Optional.of(true);
            }
        }
        // Each of these options falls back to the item's own value when the line does not set it.
        this.itemVfxMaterial = config.getString("itemvfxmaterial;itemvfxmaterial;ivm".split(";"), this.item.getDropVFXMaterial());
        this.itemVfxData = config.getInteger("vfxdata;vfxd".split(";"), this.item.getDropVFXData());
        this.vfxColor = config.getString("vfxcolor;vfxc;color".split(";"), this.item.getDropVFXColor());

        // Line value first; otherwise the item's hologram flag can only switch the name on.
        String hologramNameEnabled = config.getString("hologramname;hologramnameenabled;hn".split(";"), null);
        if (hologramNameEnabled != null) {
            this.hologramNameEnabled = Optional.of(Boolean.parseBoolean(hologramNameEnabled));
        } else {
            if (this.item.isDropHologram()) {
                this.hologramNameEnabled = Optional.of(true);
            }
        }

        // Line value first; otherwise the item's client-side flag can only switch it on.
        String clientSideEnabled = config.getString("clientsidedrops;clientsidedropsenabled;csd".split(";"), null);
        if (clientSideEnabled != null) {
            this.clientSideDropsEnabled = Optional.of(Boolean.parseBoolean(clientSideEnabled));
        } else {
            if (this.item.isDropClientSide()) {
                this.clientSideDropsEnabled = Optional.of(true);
            }
        }

        // The item's color is the default, so a color from either source takes this branch. A
        // color alone enables glow even if the item's glow flag is off. valueOf needs the exact
        // enum constant name; on failure the error is logged, and glow is neither set nor enabled.
        String glowColor = config.getString("itemglowcolor;glowcolor;gc".split(";"), this.item.getDropGlowColor());
        if (glowColor != null) {
            try {
                this.itemGlow = GlowColor.valueOf(glowColor);
                this.itemGlowEnabled = Optional.of(true);
            } catch (Throwable ex) {
                MythicLogger.errorDropConfig(this, config, "Invalid ItemGlow Color specified");
                ex.printStackTrace();
            }
        } else {
            // With no color from the line or the item, the item's glow flag can still switch glow
            // on.
            if (this.item.isDropGlow()) {
                this.itemGlowEnabled = Optional.of(true);
                if (this.item.getDropGlowColor() != null) {
                    try {
                        this.itemGlow = GlowColor.valueOf(this.item.getDropGlowColor());
                    } catch (Throwable ex) {
                        MythicLogger.errorDropConfig(this, config, "Invalid ItemGlow Color specified on item");
                        ex.printStackTrace();
                    }
                }
            }
        }

        // As with glow, any beam color from the line or the item enables the beam.
        Chroma beamColor = config.getColor("itembeamcolor;beamColor;bc".split(";"), this.item.getDropBeamColor());

        if (beamColor != null) {
            try {
                this.itemBeam = beamColor;
                this.itemBeamEnabled = Optional.of(true);
            } catch (Throwable ex) {
                MythicLogger.errorDropConfig(this, config, "Invalid BeamColor Color specified");
            }
        } else {
            if (this.item.isDropBeam()) {
                this.itemBeamEnabled = Optional.of(true);
                this.itemBeam = this.item.getDropBeamColor();
            }
        }

        // Billboarding and brightness default to the item's drop settings when the line omits
        // them.
        this.displayBillboarding = config.getString("billboarding;billboard;bill".split(";"), this.item.getDropBillboarding());
        this.displayBrightness = config.getInteger("brightness;bright;b".split(";"), this.item.getDropBrightness());
    }

    @Override
    public AbstractItemStack getDrop(DropMetadata meta, double amount) {
        // The metadata is cloned before the level is set, so the caller's metadata object keeps
        // its own level. The placeholder is evaluated against that clone.
        if (level != null) {
            meta = meta.clone();
            meta.setLevel(level.get(meta));
        }
        // Fractional amounts are floored before bonuses are rolled, e.g. 2.7 becomes 2.
        final int finalAmount = rollBonuses(meta, Numbers.floor(amount));
        return item.generateItemStack(meta, finalAmount);
    }
}
