/*
 * Collects optional piercing-weapon settings from the PiercingWeapon section and, on apply, passes
 * itself to the item stack adapter. Each field stays null when its key is missing. Both sound
 * values are normalized as namespaced keys before they are stored.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import lombok.Data;

@Data
public class AbstractItemPiercingWeaponComponent implements AbstractItemComponent {

    public static final String SECTION_KEY = "PiercingWeapon";

    /**
     * Keys are built as full dotted paths such as PiercingWeapon.Sound and are read against the
     * config given to the constructor.
     */
    public static final String KEY_DEALS_KNOCKBACK = SECTION_KEY + ".DealsKnockback";
    public static final String KEY_KNOCKBACK = SECTION_KEY + ".Knockback";
    public static final String KEY_DISMOUNTS = SECTION_KEY + ".Dismounts";
    public static final String KEY_SOUND = SECTION_KEY + ".Sound";
    public static final String KEY_HIT_SOUND = SECTION_KEY + ".HitSound";

    private Boolean dealsKnockback;
    private Boolean dismounts;
    private String sound;
    private String hitSound;

    public AbstractItemPiercingWeaponComponent(MythicItem item, MythicConfig c) {
        // DealsKnockback takes precedence. Knockback is read as an alternative name only when
        // DealsKnockback is not set.
        if (c.isSet(KEY_DEALS_KNOCKBACK)) {
            this.dealsKnockback = c.getBoolean(KEY_DEALS_KNOCKBACK);
        } else if (c.isSet(KEY_KNOCKBACK)) {
            this.dealsKnockback = c.getBoolean(KEY_KNOCKBACK);
        }
        if (c.isSet(KEY_DISMOUNTS))
            this.dismounts = c.getBoolean(KEY_DISMOUNTS);
        if (c.isSet(KEY_SOUND))
            this.sound = MythicConfig.normalizeNamespacedKey(c.getString(KEY_SOUND));
        if (c.isSet(KEY_HIT_SOUND))
            this.hitSound = MythicConfig.normalizeNamespacedKey(c.getString(KEY_HIT_SOUND));
    }

    @Override
    public void apply(MythicItem item, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyPiercingWeaponComponent(dropMetadata, this);
    }
}
