// Stand-in for LibsDisguises' API: me.libraryaddict.disguise.disguisetypes.PlayerDisguise, a disguise as a player
// with a name.
package me.libraryaddict.disguise.disguisetypes;

public class PlayerDisguise extends Disguise {

    private String name;

    public PlayerDisguise(String name) {
        super(DisguiseType.PLAYER);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isPlayerDisguise() {
        return true;
    }
}
