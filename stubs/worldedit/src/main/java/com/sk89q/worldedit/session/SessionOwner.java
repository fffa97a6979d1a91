// Stand-in for the WorldEdit API: com.sk89q.worldedit.session.SessionOwner, whoever a LocalSession belongs to.
package com.sk89q.worldedit.session;

import java.util.UUID;

public interface SessionOwner {

	UUID getUniqueId();
}
