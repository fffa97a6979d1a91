// Stand-in for the server API (org.bukkit.inventory.meta.BannerMeta): a banner item's pattern layers.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.block.banner.Pattern;

public interface BannerMeta extends ItemMeta {

    List<Pattern> getPatterns();

    void setPatterns(List<Pattern> patterns);

    void addPattern(Pattern pattern);

    Pattern getPattern(int i);

    Pattern removePattern(int i);

    int numberOfPatterns();

    @Override
    BannerMeta clone();
}
