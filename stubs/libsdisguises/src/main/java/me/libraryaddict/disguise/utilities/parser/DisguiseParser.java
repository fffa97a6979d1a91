// Stand-in for LibsDisguises' API: me.libraryaddict.disguise.utilities.parser.DisguiseParser, which reads a
// disguise from text such as "zombie", "player Notch", "falling_block stone" or
// "zombie setCustomName Bob setCustomNameVisible true". Options other than the custom name ones are skipped.
package me.libraryaddict.disguise.utilities.parser;

import java.util.Locale;

import me.libraryaddict.disguise.disguisetypes.Disguise;
import me.libraryaddict.disguise.disguisetypes.DisguiseType;
import me.libraryaddict.disguise.disguisetypes.MiscDisguise;
import me.libraryaddict.disguise.disguisetypes.MobDisguise;
import me.libraryaddict.disguise.disguisetypes.PlayerDisguise;

import org.bukkit.Material;

public final class DisguiseParser {

    private DisguiseParser() {
    }

    public static Disguise parseDisguise(String disguise) throws DisguiseParseException {
        if (disguise == null || disguise.isBlank()) {
            throw new DisguiseParseException("No disguise given");
        }
        String[] args = disguise.trim().split("\\s+");
        DisguiseType type;
        try {
            type = DisguiseType.valueOf(args[0].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            throw new DisguiseParseException("Unknown disguise type: " + args[0]);
        }
        int next = 1;
        Disguise parsed;
        if (type.isPlayer()) {
            if (args.length < 2) {
                throw new DisguiseParseException("A player disguise needs a name");
            }
            parsed = new PlayerDisguise(args[1]);
            next = 2;
        } else if (type.isMob()) {
            parsed = new MobDisguise(type);
        } else {
            Material material = args.length > 1 ? Material.matchMaterial(args[1]) : null;
            if (material != null) {
                parsed = new MiscDisguise(type, material);
                next = 2;
            } else {
                parsed = new MiscDisguise(type);
            }
        }
        for (int i = next; i + 1 < args.length; i += 2) {
            String option = args[i].toLowerCase(Locale.ROOT);
            if (option.equals("setcustomname") || option.equals("setname")) {
                parsed.getWatcher().setCustomName(args[i + 1].replace('_', ' '));
            } else if (option.equals("setcustomnamevisible")) {
                parsed.getWatcher().setCustomNameVisible(Boolean.parseBoolean(args[i + 1]));
            }
        }
        return parsed;
    }
}
