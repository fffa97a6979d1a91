// Stand-in for the DecentHolograms plugin: a plugin that is present and enabled, so that others hook into it; its API
// (DHAPI) keeps the holograms.
package io.lumine.stub.decentholograms;

import org.bukkit.plugin.java.JavaPlugin;

public class StubDecentHolograms extends JavaPlugin {
}
