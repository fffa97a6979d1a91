package io.lumine.mythic.core.skills.projectiles.bullet;

/**
 * A bullet tracker that shows an item, whose model can be changed while the projectile flies.
 */
public interface IItemBulletTracker {

    /**
     * Shows the bullet item with that custom model data.
     */
    void setBulletItemModel(int model);
}
