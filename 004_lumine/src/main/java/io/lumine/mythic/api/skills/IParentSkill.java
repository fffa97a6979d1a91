package io.lumine.mythic.api.skills;

/**
 * A running skill instance that the skills it starts can refer to (and cancel).
 */
public interface IParentSkill {

    boolean getCancelled();

    /**
     * One-way: nothing here clears the cancelled flag again.
     */
    void setCancelled();
}
