// Stand-in for SkillAPI's API: com.sucy.skill.api.player.PlayerData, a player's data with the experience given.
package com.sucy.skill.api.player;

import com.sucy.skill.api.enums.ExpSource;

public class PlayerData {

    private double exp;

    /**
     * Source is ignored here, unlike SkillAPI.
     */
    public synchronized void giveExp(double amount, ExpSource source) {
        exp += amount;
    }

    public synchronized double getExp() {
        return exp;
    }
}
