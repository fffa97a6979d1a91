// Stand-in for AllinCore's API: top.wcpe.allincore.api.server.action.ActionApiHolder, where the ActionApi is found:
// the AllinCore plugin's, null while that plugin is not loaded.
package top.wcpe.allincore.api.server.action;

import org.bukkit.Bukkit;

public final class ActionApiHolder {

    private ActionApiHolder() {
    }

    public static ActionApi get() {
        return (ActionApi) Bukkit.getPluginManager().getPlugin("AllinCore");
    }
}
