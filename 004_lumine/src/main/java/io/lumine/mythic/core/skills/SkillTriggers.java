/*
 * Holds the built-in trigger constants as public static final fields, each built by
 * SkillTrigger.create from one upper-case name followed by zero to two more. The fields are set in
 * the order written, once, when the class is first used, and nothing here changes them afterwards.
 * The private constructor keeps the class from being instantiated, so callers only read the
 * constants.
 */
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.skills.SkillTrigger;

/**
 * The built-in skill triggers, written in skill lines as ~onName.
 */
public class SkillTriggers {

    /**
     * In every call the first argument spells the field's own name exactly, and any later
     * arguments are further names passed for the same trigger, as COMBAT is here for DEFAULT;
     * adding a trigger should keep that shape.
     */
    public static final SkillTrigger DEFAULT = SkillTrigger.create("DEFAULT", "COMBAT");
    public static final SkillTrigger API = SkillTrigger.create("API");
    public static final SkillTrigger TIMER = SkillTrigger.create("TIMER");
    public static final SkillTrigger SPAWN = SkillTrigger.create("SPAWN");
    public static final SkillTrigger DESPAWN = SkillTrigger.create("DESPAWN", "DESPAWNED");
    public static final SkillTrigger READY = SkillTrigger.create("READY", "FIRSTSPAWN");
    public static final SkillTrigger LOAD = SkillTrigger.create("LOAD");
    public static final SkillTrigger DEATH = SkillTrigger.create("DEATH");
    public static final SkillTrigger ATTACK = SkillTrigger.create("ATTACK");
    public static final SkillTrigger DAMAGED = SkillTrigger.create("DAMAGED");
    public static final SkillTrigger HEALED = SkillTrigger.create("HEALED", "HEAL");
    public static final SkillTrigger BOW_HIT = SkillTrigger.create("BOW_HIT", "BOWHIT");
    public static final SkillTrigger TRIDENT_HIT = SkillTrigger.create("TRIDENT_HIT", "TRIDENTHIT");
    /**
     * SKILL_HIT is one of eight constants given three names; the others are KILL_PLAYER,
     * DROP_COMBAT, CHANGE_TARGET, SHIELD_BLOCK, PRESS_SWAP_HANDS, EFFECT_APPLY and EFFECT_REMOVE.
     */
    public static final SkillTrigger SKILL_HIT = SkillTrigger.create("SKILL_HIT", "SKILLHIT", "SKILLDAMAGE");
    public static final SkillTrigger SHOOT = SkillTrigger.create("SHOOT", "BOWSHOOT");
    public static final SkillTrigger PROJECTILE_HIT = SkillTrigger.create("PROJECTILE_HIT", "PROJECTILEHIT");
    public static final SkillTrigger PROJECTILE_LAND = SkillTrigger.create("PROJECTILE_LAND", "PROJECTILELAND");
    public static final SkillTrigger THROWN_BY_MECHANIC = SkillTrigger.create("THROWN_BY_MECHANIC", "THROWN");
    public static final SkillTrigger KILL = SkillTrigger.create("KILL");
    public static final SkillTrigger KILL_PLAYER = SkillTrigger.create("KILL_PLAYER", "KILLPLAYER", "PLAYERKILL");
    public static final SkillTrigger PLAYER_DEATH = SkillTrigger.create("PLAYER_DEATH", "PLAYERDEATH");
    public static final SkillTrigger ENTER_COMBAT = SkillTrigger.create("ENTER_COMBAT", "ENTERCOMBAT");
    public static final SkillTrigger DROP_COMBAT = SkillTrigger.create("DROP_COMBAT", "DROPCOMBAT", "LEAVECOMBAT");
    public static final SkillTrigger CHANGE_TARGET = SkillTrigger.create("CHANGE_TARGET", "CHANGETARGET", "TARGETCHANGE");
    /**
     * INTERACT carries RIGHTCLICK while SWING below carries LEFTCLICK, so the two click names go
     * to different triggers.
     */
    public static final SkillTrigger INTERACT = SkillTrigger.create("INTERACT", "RIGHTCLICK");
    public static final SkillTrigger EXPLODE = SkillTrigger.create("EXPLODE");
    public static final SkillTrigger PRIME = SkillTrigger.create("PRIME", "CREEPERCHARGE");
    public static final SkillTrigger TELEPORT = SkillTrigger.create("TELEPORT");
    public static final SkillTrigger SIGNAL = SkillTrigger.create("SIGNAL");
    public static final SkillTrigger TAME = SkillTrigger.create("TAME");
    public static final SkillTrigger BREED = SkillTrigger.create("BREED");
    public static final SkillTrigger TRADE = SkillTrigger.create("TRADE");
    public static final SkillTrigger DISMOUNTED = SkillTrigger.create("DISMOUNTED");
    public static final SkillTrigger CHANGE_WORLD = SkillTrigger.create("CHANGE_WORLD", "CHANGEWORLD");
    /**
     * The plain name BLOCK belongs to SHIELD_BLOCK, not to BLOCK_BREAK or BLOCK_PLACE, whose extra
     * names are BLOCKBREAK and BLOCKPLACE.
     */
    public static final SkillTrigger SHIELD_BLOCK = SkillTrigger.create("SHIELD_BLOCK", "SHIELDBLOCK", "BLOCK");
    public static final SkillTrigger HEAR = SkillTrigger.create("HEAR");
    public static final SkillTrigger USE = SkillTrigger.create("USE");
    public static final SkillTrigger SWING = SkillTrigger.create("SWING", "LEFTCLICK");
    public static final SkillTrigger PRESS_SWAP_HANDS = SkillTrigger.create("PRESS_SWAP_HANDS", "SWAPHANDS", "PRESSF");
    /**
     * CROUCH and UNCROUCH use SNEAK and UNSNEAK, which are different strings from INPUT_SNEAK's
     * PRESSSNEAK below; JUMP and INPUT_JUMP are split the same way, with PRESSJUMP only on the
     * latter.
     */
    public static final SkillTrigger CROUCH = SkillTrigger.create("CROUCH", "SNEAK");
    public static final SkillTrigger UNCROUCH = SkillTrigger.create("UNCROUCH", "UNSNEAK");
    public static final SkillTrigger JUMP = SkillTrigger.create("JUMP");
    public static final SkillTrigger CONSUME = SkillTrigger.create("CONSUME");
    public static final SkillTrigger BLOCK_BREAK = SkillTrigger.create("BLOCK_BREAK", "BLOCKBREAK");
    public static final SkillTrigger BLOCK_PLACE = SkillTrigger.create("BLOCK_PLACE", "BLOCKPLACE");
    public static final SkillTrigger EFFECT_APPLY = SkillTrigger.create("EFFECT_APPLY", "EFFECTAPPLY", "POTIONAPPLY");
    public static final SkillTrigger EFFECT_REMOVE = SkillTrigger.create("EFFECT_REMOVE", "EFFECTREMOVE", "POTIONREMOVE");
    public static final SkillTrigger CINEMATIC_START = SkillTrigger.create("CINEMATIC_START", "CINEMATICSTART");
    public static final SkillTrigger CINEMATIC_END = SkillTrigger.create("CINEMATIC_END", "CINEMATICEND");
    /**
     * Each INPUT_ field pairs with a second name built as PRESS plus its suffix, e.g.
     * INPUT_FORWARD with PRESSFORWARD and INPUT_SPRINT with PRESSSPRINT.
     */
    public static final SkillTrigger INPUT_FORWARD = SkillTrigger.create("INPUT_FORWARD", "PRESSFORWARD");
    public static final SkillTrigger INPUT_BACKWARD = SkillTrigger.create("INPUT_BACKWARD", "PRESSBACKWARD");
    public static final SkillTrigger INPUT_LEFT = SkillTrigger.create("INPUT_LEFT", "PRESSLEFT");
    public static final SkillTrigger INPUT_RIGHT = SkillTrigger.create("INPUT_RIGHT", "PRESSRIGHT");
    public static final SkillTrigger INPUT_JUMP = SkillTrigger.create("INPUT_JUMP", "PRESSJUMP");
    public static final SkillTrigger INPUT_SNEAK = SkillTrigger.create("INPUT_SNEAK", "PRESSSNEAK");
    public static final SkillTrigger INPUT_SPRINT = SkillTrigger.create("INPUT_SPRINT", "PRESSSPRINT");

    /**
     * Private and empty, so the class cannot be instantiated from outside and serves only as a
     * holder for the constants above.
     */
    private SkillTriggers() {
    }
}
