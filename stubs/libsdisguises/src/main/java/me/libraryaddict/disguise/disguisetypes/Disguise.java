// Stand-in for LibsDisguises' API: me.libraryaddict.disguise.disguisetypes.Disguise, how an entity is shown to
// players; DisguiseAPI puts it on an entity.
package me.libraryaddict.disguise.disguisetypes;

import org.bukkit.entity.Entity;

public abstract class Disguise {

    private final DisguiseType type;
    private FlagWatcher watcher = new FlagWatcher();
    private Entity entity;

    protected Disguise(DisguiseType type) {
        this.type = type;
    }

    public DisguiseType getType() {
        return type;
    }

    public FlagWatcher getWatcher() {
        return watcher;
    }

    public Disguise setWatcher(FlagWatcher watcher) {
        this.watcher = watcher;
        return this;
    }

    public Entity getEntity() {
        return entity;
    }

    public Disguise setEntity(Entity entity) {
        this.entity = entity;
        return this;
    }

    public boolean isDisguiseInUse() {
        return entity != null;
    }

    /**
     * This and the two checks below give false for every disguise here; in LibsDisguises, mob,
     * misc and player disguises each answer true to their own check.
     */
    public boolean isMobDisguise() {
        return false;
    }

    public boolean isMiscDisguise() {
        return false;
    }

    public boolean isPlayerDisguise() {
        return false;
    }
}
