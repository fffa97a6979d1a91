// Stand-in for the server API (io.papermc.paper.datacomponent.DataComponentTypes): the item data kinds the plugin names.
package io.papermc.paper.datacomponent;

import io.papermc.paper.datacomponent.item.AttackRange;
import io.papermc.paper.datacomponent.item.BannerPatternLayers;
import io.papermc.paper.datacomponent.item.BlocksAttacks;
import io.papermc.paper.datacomponent.item.Consumable;
import io.papermc.paper.datacomponent.item.DeathProtection;
import io.papermc.paper.datacomponent.item.Enchantable;
import io.papermc.paper.datacomponent.item.FoodProperties;
import io.papermc.paper.datacomponent.item.ItemAdventurePredicate;
import io.papermc.paper.datacomponent.item.JukeboxPlayable;
import io.papermc.paper.datacomponent.item.KineticWeapon;
import io.papermc.paper.datacomponent.item.LodestoneTracker;
import io.papermc.paper.datacomponent.item.OminousBottleAmplifier;
import io.papermc.paper.datacomponent.item.PiercingWeapon;
import io.papermc.paper.datacomponent.item.PotDecorations;
import io.papermc.paper.datacomponent.item.PotionContents;
import io.papermc.paper.datacomponent.item.Repairable;
import io.papermc.paper.datacomponent.item.ResolvableProfile;
import io.papermc.paper.datacomponent.item.UseRemainder;
import io.papermc.paper.datacomponent.item.Weapon;
import net.kyori.adventure.key.Key;

/**
 * Holds only a few of the item data types, where Paper's class declares many more, such as lore
 * and enchantments. Each constant here is built from its key alone by the stub's own factories,
 * while Paper looks the types up in the server's data component registry. A key that Paper has no
 * type for therefore still gives a working constant here.
 */
public final class DataComponentTypes {

    public static final DataComponentType.Valued<Integer> MAX_STACK_SIZE = DataComponentType.valued("max_stack_size");
    public static final DataComponentType.Valued<Integer> MAX_DAMAGE = DataComponentType.valued("max_damage");
    public static final DataComponentType.Valued<Integer> DAMAGE = DataComponentType.valued("damage");
    public static final DataComponentType.NonValued UNBREAKABLE = DataComponentType.nonValued("unbreakable");
    public static final DataComponentType.Valued<net.kyori.adventure.text.Component> CUSTOM_NAME = DataComponentType.valued("custom_name");
    public static final DataComponentType.Valued<net.kyori.adventure.text.Component> ITEM_NAME = DataComponentType.valued("item_name");
    public static final DataComponentType.Valued<Key> ITEM_MODEL = DataComponentType.valued("item_model");
    public static final DataComponentType.Valued<Integer> REPAIR_COST = DataComponentType.valued("repair_cost");
    public static final DataComponentType.Valued<Boolean> ENCHANTMENT_GLINT_OVERRIDE = DataComponentType.valued("enchantment_glint_override");
    public static final DataComponentType.Valued<ItemAdventurePredicate> CAN_PLACE_ON = DataComponentType.valued("can_place_on");
    public static final DataComponentType.Valued<ItemAdventurePredicate> CAN_BREAK = DataComponentType.valued("can_break");
    public static final DataComponentType.Valued<FoodProperties> FOOD = DataComponentType.valued("food");
    public static final DataComponentType.Valued<Consumable> CONSUMABLE = DataComponentType.valued("consumable");
    public static final DataComponentType.Valued<UseRemainder> USE_REMAINDER = DataComponentType.valued("use_remainder");
    public static final DataComponentType.Valued<Enchantable> ENCHANTABLE = DataComponentType.valued("enchantable");
    public static final DataComponentType.Valued<Repairable> REPAIRABLE = DataComponentType.valued("repairable");
    public static final DataComponentType.NonValued GLIDER = DataComponentType.nonValued("glider");
    public static final DataComponentType.Valued<Key> TOOLTIP_STYLE = DataComponentType.valued("tooltip_style");
    public static final DataComponentType.Valued<DeathProtection> DEATH_PROTECTION = DataComponentType.valued("death_protection");
    public static final DataComponentType.Valued<BlocksAttacks> BLOCKS_ATTACKS = DataComponentType.valued("blocks_attacks");
    public static final DataComponentType.Valued<Weapon> WEAPON = DataComponentType.valued("weapon");
    public static final DataComponentType.Valued<PotionContents> POTION_CONTENTS = DataComponentType.valued("potion_contents");
    public static final DataComponentType.Valued<org.bukkit.MusicInstrument> INSTRUMENT = DataComponentType.valued("instrument");
    public static final DataComponentType.Valued<JukeboxPlayable> JUKEBOX_PLAYABLE = DataComponentType.valued("jukebox_playable");
    public static final DataComponentType.Valued<LodestoneTracker> LODESTONE_TRACKER = DataComponentType.valued("lodestone_tracker");
    public static final DataComponentType.Valued<org.bukkit.DyeColor> BASE_COLOR = DataComponentType.valued("base_color");
    public static final DataComponentType.Valued<BannerPatternLayers> BANNER_PATTERNS = DataComponentType.valued("banner_patterns");
    public static final DataComponentType.Valued<PotDecorations> POT_DECORATIONS = DataComponentType.valued("pot_decorations");
    public static final DataComponentType.Valued<OminousBottleAmplifier> OMINOUS_BOTTLE_AMPLIFIER = DataComponentType.valued("ominous_bottle_amplifier");
    public static final DataComponentType.Valued<Key> NOTE_BLOCK_SOUND = DataComponentType.valued("note_block_sound");
    public static final DataComponentType.Valued<Key> BREAK_SOUND = DataComponentType.valued("break_sound");
    public static final DataComponentType.Valued<AttackRange> ATTACK_RANGE = DataComponentType.valued("attack_range");
    public static final DataComponentType.Valued<PiercingWeapon> PIERCING_WEAPON = DataComponentType.valued("piercing_weapon");
    public static final DataComponentType.Valued<KineticWeapon> KINETIC_WEAPON = DataComponentType.valued("kinetic_weapon");
    public static final DataComponentType.Valued<ResolvableProfile> PROFILE = DataComponentType.valued("profile");

    private DataComponentTypes() {
    }
}
