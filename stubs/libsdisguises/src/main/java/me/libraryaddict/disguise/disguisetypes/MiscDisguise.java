// Stand-in for LibsDisguises' API: me.libraryaddict.disguise.disguisetypes.MiscDisguise, a disguise as an entity
// that is not alive (a falling block or a dropped item shows a material).
package me.libraryaddict.disguise.disguisetypes;

import org.bukkit.Material;

public class MiscDisguise extends Disguise {

    private final Material material;

    public MiscDisguise(DisguiseType type) {
        this(type, Material.STONE);
    }

    public MiscDisguise(DisguiseType type, Material material) {
        super(type);
        if (!type.isMisc()) {
            throw new IllegalArgumentException("Not a misc disguise type: " + type);
        }
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    @Override
    public boolean isMiscDisguise() {
        return true;
    }
}
