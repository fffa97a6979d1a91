// Stand-in for LibsDisguises' API: me.libraryaddict.disguise.disguisetypes.MobDisguise, a disguise as a living
// entity.
package me.libraryaddict.disguise.disguisetypes;

public class MobDisguise extends Disguise {

    private final boolean adult;

    public MobDisguise(DisguiseType type) {
        this(type, true);
    }

    public MobDisguise(DisguiseType type, boolean isAdult) {
        super(type);
        if (!type.isMob()) {
            throw new IllegalArgumentException("Not a mob disguise type: " + type);
        }
        this.adult = isAdult;
    }

    public boolean isAdult() {
        return adult;
    }

    @Override
    public boolean isMobDisguise() {
        return true;
    }
}
