// Stand-in for the server API (BannerMeta): a banner item's pattern layers, kept in the meta's extra data.
package io.lumine.stub.server;

import java.util.Map;

import org.bukkit.inventory.meta.BannerMeta;

public class StubBannerMeta extends StubItemMeta implements BannerMeta {

    public StubBannerMeta() {
    }

    public StubBannerMeta(StubItemMeta meta) {
        super(meta);
    }

    private java.util.List<org.bukkit.block.banner.Pattern> patterns() {
        java.util.List<org.bukkit.block.banner.Pattern> list = extra("patterns");
        if (list == null) {
            list = new java.util.ArrayList<>();
            extra.put("patterns", list);
        }
        return list;
    }

    @Override
    public java.util.List<org.bukkit.block.banner.Pattern> getPatterns() {
        return new java.util.ArrayList<>(patterns());
    }

    @Override
    public void setPatterns(java.util.List<org.bukkit.block.banner.Pattern> patterns) {
        extra("patterns", patterns == null || patterns.isEmpty() ? null : new java.util.ArrayList<>(patterns));
    }

    @Override
    public void addPattern(org.bukkit.block.banner.Pattern pattern) {
        patterns().add(pattern);
    }

    @Override
    public org.bukkit.block.banner.Pattern getPattern(int i) {
        return patterns().get(i);
    }

    @Override
    public org.bukkit.block.banner.Pattern removePattern(int i) {
        return patterns().remove(i);
    }

    @Override
    public int numberOfPatterns() {
        java.util.List<org.bukkit.block.banner.Pattern> list = extra("patterns");
        return list == null ? 0 : list.size();
    }

    @Override
    public StubBannerMeta clone() {
        return (StubBannerMeta) super.clone();
    }
}
