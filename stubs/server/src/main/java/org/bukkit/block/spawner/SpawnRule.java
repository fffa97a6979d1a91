// Stand-in for the server API (org.bukkit.block.spawner.SpawnRule): the light levels a spawner entry needs.
package org.bukkit.block.spawner;

public class SpawnRule implements Cloneable {

    private int minBlockLight;
    private int maxBlockLight;
    private int minSkyLight;
    private int maxSkyLight;

    /**
     * Takes any light values without checking them, unlike Bukkit's SpawnRule, which rejects a
     * minimum above its maximum.
     */
    public SpawnRule(int minBlockLight, int maxBlockLight, int minSkyLight, int maxSkyLight) {
        this.minBlockLight = minBlockLight;
        this.maxBlockLight = maxBlockLight;
        this.minSkyLight = minSkyLight;
        this.maxSkyLight = maxSkyLight;
    }

    public int getMinBlockLight() { return minBlockLight; }
    public void setMinBlockLight(int v) { this.minBlockLight = v; }
    public int getMaxBlockLight() { return maxBlockLight; }
    public void setMaxBlockLight(int v) { this.maxBlockLight = v; }
    public int getMinSkyLight() { return minSkyLight; }
    public void setMinSkyLight(int v) { this.minSkyLight = v; }
    public int getMaxSkyLight() { return maxSkyLight; }
    public void setMaxSkyLight(int v) { this.maxSkyLight = v; }

    @Override
    public SpawnRule clone() {
        try {
            return (SpawnRule) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }
}
