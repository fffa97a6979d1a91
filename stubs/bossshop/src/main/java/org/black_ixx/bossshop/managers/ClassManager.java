// Stand-in for BossShopPro's API: org.black_ixx.bossshop.managers.ClassManager, BossShop's managers, reached
// through the static manager.
package org.black_ixx.bossshop.managers;

import org.black_ixx.bossshop.managers.features.BugFinder;

public class ClassManager {

    public static ClassManager manager = new ClassManager();

    private final BugFinder bugFinder = new BugFinder();

    public BugFinder getBugFinder() {
        return bugFinder;
    }
}
