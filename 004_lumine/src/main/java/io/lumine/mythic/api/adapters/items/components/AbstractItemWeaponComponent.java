package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import lombok.Data;

/**
 * The weapon settings of the Weapon section: durability used per attack, and how long a hit
 * disables the target's shield; unset values stay null.
 */
@Data
public class AbstractItemWeaponComponent implements AbstractItemComponent {
    private Integer itemDamagePerAttack;
    private Float disableBlockingForSeconds;

    public AbstractItemWeaponComponent(MythicItem item, MythicConfig config) {
        // Read only when set, so an unset value stays null rather than a number from getInteger.
        if (config.isSet("Weapon.ItemDamagePerAttack")) {
            this.itemDamagePerAttack = config.getInteger("Weapon.ItemDamagePerAttack");
        }
        if (config.isSet("Weapon.DisableBlockingForSeconds")) {
            // Seconds as written, narrowed to float; 1.5 stays 1.5.
            this.disableBlockingForSeconds = (float) config.getDouble("Weapon.DisableBlockingForSeconds");
        }
    }

    @Override
    public void apply(MythicItem item, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyWeaponComponent(dropMetadata, this);
    }
}
