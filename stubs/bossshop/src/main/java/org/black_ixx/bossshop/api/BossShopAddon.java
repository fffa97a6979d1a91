// Stand-in for BossShopPro's API: org.black_ixx.bossshop.api.BossShopAddon, a plugin that adds to BossShop. When
// the server enables it, it enables the add-on and joins BossShop's add-ons; disabling it disables the add-on.
package org.black_ixx.bossshop.api;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BossShopAddon extends JavaPlugin {

    private static final List<BossShopAddon> addons = new CopyOnWriteArrayList<>();

    @Override
    public void onEnable() {
        enableAddon();
        addons.add(this);
    }

    @Override
    public void onDisable() {
        addons.remove(this);
        disableAddon();
    }

    // The enabled add-ons, to which BossShop reports that it has loaded or reloaded.
    public static Collection<BossShopAddon> getAddons() {
        return Collections.unmodifiableList(addons);
    }

    public abstract String getAddonName();

    public abstract String getRequiredBossShopVersion();

    public abstract void enableAddon();

    public abstract void bossShopFinishedLoading();

    public abstract void disableAddon();

    public abstract void bossShopReloaded(CommandSender sender);
}
