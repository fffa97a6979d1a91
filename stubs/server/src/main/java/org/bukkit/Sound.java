// Stand-in for the server API (org.bukkit.Sound): the sound events by key.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Sound implements Keyed, net.kyori.adventure.sound.Sound.Type {

    private static final Map<NamespacedKey, Sound> BY_KEY = new LinkedHashMap<>();

    public static final Sound AMBIENT_CAVE = register("ambient.cave");
    public static final Sound BLOCK_ANVIL_LAND = register("block.anvil.land");
    public static final Sound BLOCK_ANVIL_USE = register("block.anvil.use");
    public static final Sound BLOCK_BEACON_ACTIVATE = register("block.beacon.activate");
    public static final Sound BLOCK_BELL_USE = register("block.bell.use");
    public static final Sound BLOCK_CHEST_CLOSE = register("block.chest.close");
    public static final Sound BLOCK_CHEST_OPEN = register("block.chest.open");
    public static final Sound BLOCK_FIRE_EXTINGUISH = register("block.fire.extinguish");
    public static final Sound BLOCK_GLASS_BREAK = register("block.glass.break");
    public static final Sound BLOCK_GRASS_BREAK = register("block.grass.break");
    public static final Sound BLOCK_LAVA_POP = register("block.lava.pop");
    public static final Sound BLOCK_LEVER_CLICK = register("block.lever.click");
    public static final Sound BLOCK_NOTE_BLOCK_BASS = register("block.note_block.bass");
    public static final Sound BLOCK_NOTE_BLOCK_BELL = register("block.note_block.bell");
    public static final Sound BLOCK_NOTE_BLOCK_HARP = register("block.note_block.harp");
    public static final Sound BLOCK_NOTE_BLOCK_PLING = register("block.note_block.pling");
    public static final Sound BLOCK_PORTAL_TRAVEL = register("block.portal.travel");
    public static final Sound BLOCK_STONE_BREAK = register("block.stone.break");
    public static final Sound BLOCK_WOOD_BREAK = register("block.wood.break");
    public static final Sound ENTITY_ARROW_HIT = register("entity.arrow.hit");
    public static final Sound ENTITY_ARROW_HIT_PLAYER = register("entity.arrow.hit_player");
    public static final Sound ENTITY_ARROW_SHOOT = register("entity.arrow.shoot");
    public static final Sound ENTITY_BAT_TAKEOFF = register("entity.bat.takeoff");
    public static final Sound ENTITY_BLAZE_SHOOT = register("entity.blaze.shoot");
    public static final Sound ENTITY_DRAGON_FIREBALL_EXPLODE = register("entity.dragon_fireball.explode");
    public static final Sound ENTITY_ENDER_DRAGON_GROWL = register("entity.ender_dragon.growl");
    public static final Sound ENTITY_ENDERMAN_TELEPORT = register("entity.enderman.teleport");
    public static final Sound ENTITY_EXPERIENCE_ORB_PICKUP = register("entity.experience_orb.pickup");
    public static final Sound ENTITY_FIREWORK_ROCKET_BLAST = register("entity.firework_rocket.blast");
    public static final Sound ENTITY_FIREWORK_ROCKET_LAUNCH = register("entity.firework_rocket.launch");
    public static final Sound ENTITY_GENERIC_BURN = register("entity.generic.burn");
    public static final Sound ENTITY_GENERIC_EXPLODE = register("entity.generic.explode");
    public static final Sound ENTITY_GENERIC_HURT = register("entity.generic.hurt");
    public static final Sound ENTITY_GHAST_SCREAM = register("entity.ghast.scream");
    public static final Sound ENTITY_GHAST_SHOOT = register("entity.ghast.shoot");
    public static final Sound ENTITY_ITEM_BREAK = register("entity.item.break");
    public static final Sound ENTITY_ITEM_PICKUP = register("entity.item.pickup");
    public static final Sound ENTITY_LIGHTNING_BOLT_THUNDER = register("entity.lightning_bolt.thunder");
    public static final Sound ENTITY_PLAYER_ATTACK_CRIT = register("entity.player.attack.crit");
    public static final Sound ENTITY_PLAYER_ATTACK_STRONG = register("entity.player.attack.strong");
    public static final Sound ENTITY_PLAYER_ATTACK_SWEEP = register("entity.player.attack.sweep");
    public static final Sound ENTITY_PLAYER_HURT = register("entity.player.hurt");
    public static final Sound ENTITY_PLAYER_LEVELUP = register("entity.player.levelup");
    public static final Sound ENTITY_SKELETON_SHOOT = register("entity.skeleton.shoot");
    public static final Sound ENTITY_VILLAGER_NO = register("entity.villager.no");
    public static final Sound ENTITY_VILLAGER_YES = register("entity.villager.yes");
    public static final Sound ENTITY_WITHER_SHOOT = register("entity.wither.shoot");
    public static final Sound ENTITY_WITHER_SPAWN = register("entity.wither.spawn");
    public static final Sound ENTITY_ZOMBIE_ATTACK_IRON_DOOR = register("entity.zombie.attack_iron_door");
    public static final Sound ITEM_ARMOR_EQUIP_GENERIC = register("item.armor.equip_generic");
    public static final Sound ITEM_ARMOR_EQUIP_DIAMOND = register("item.armor.equip_diamond");
    public static final Sound ITEM_ARMOR_EQUIP_IRON = register("item.armor.equip_iron");
    public static final Sound ITEM_ARMOR_EQUIP_LEATHER = register("item.armor.equip_leather");
    public static final Sound ITEM_ARMOR_EQUIP_NETHERITE = register("item.armor.equip_netherite");
    public static final Sound ITEM_BOOK_PAGE_TURN = register("item.book.page_turn");
    public static final Sound ITEM_BOOK_PUT = register("item.book.put");
    public static final Sound ITEM_SHIELD_BLOCK = register("item.shield.block");
    public static final Sound ITEM_SHIELD_BREAK = register("item.shield.break");
    public static final Sound ITEM_TOTEM_USE = register("item.totem.use");
    public static final Sound ITEM_TRIDENT_THROW = register("item.trident.throw");
    public static final Sound UI_BUTTON_CLICK = register("ui.button.click");
    public static final Sound UI_TOAST_CHALLENGE_COMPLETE = register("ui.toast.challenge_complete");

    private final NamespacedKey key;

    private Sound(NamespacedKey key) {
        this.key = key;
    }

    private static Sound register(String key) {
        Sound value = new Sound(NamespacedKey.minecraft(key));
        BY_KEY.put(value.key, value);
        return value;
    }

    /**
     * Only the few sounds registered above exist here, and they come back as a new List in
     * registration order, whereas Bukkit's Sound.values() returns an array of every sound in the
     * server's sound registry.
     */
    public static List<Sound> values() {
        return new ArrayList<>(BY_KEY.values());
    }

    public static Sound valueOf(String name) {
        for (Sound sound : BY_KEY.values()) {
            if (sound.name().equals(name)) {
                return sound;
            }
        }
        throw new IllegalArgumentException("No sound " + name);
    }

    public String name() {
        return key.getKey().toUpperCase(Locale.ROOT).replace('.', '_');
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public net.kyori.adventure.key.Key key() {
        return key;
    }

    @Override
    public String toString() {
        return name();
    }
}
