// Stand-in for AllinCore's API: top.wcpe.allincore.api.server.action.ActionApi, the players' action state.
package top.wcpe.allincore.api.server.action;

import java.util.UUID;

public interface ActionApi {

    // Whether the player is in action invulnerability frames now.
    boolean isInIframe(UUID player);
}
