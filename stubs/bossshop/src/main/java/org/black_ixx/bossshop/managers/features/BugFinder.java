// Stand-in for BossShopPro's API: org.black_ixx.bossshop.managers.features.BugFinder, which reports problems in
// the shops' configuration to the server log.
package org.black_ixx.bossshop.managers.features;

import java.util.logging.Logger;

public class BugFinder {

    private final Logger logger = Logger.getLogger("BossShopPro");

    public void note(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warning(message);
    }

    public void severe(String message) {
        logger.severe(message);
    }
}
