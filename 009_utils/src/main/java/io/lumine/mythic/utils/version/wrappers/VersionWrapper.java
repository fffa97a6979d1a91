/*
 * Lazily picks a version-specific implementation from the running server version.
 */
package io.lumine.mythic.utils.version.wrappers;

import io.lumine.mythic.utils.version.MinecraftVersions;
import io.lumine.mythic.utils.version.ServerVersion;
import io.lumine.mythic.utils.version.wrappers.v1_16_R3.VersionWrapper_v1_16_R3;

public abstract class VersionWrapper {
	private static VersionWrapper wrapper = null;

	public static final VersionWrapper get() {
		if (wrapper == null) {
			// Only 1.16.4 is matched; on any other version, null is returned and the check is
			// repeated on every call.
			if (ServerVersion.equals(MinecraftVersions.v1_16_4)) {
				wrapper = new VersionWrapper_v1_16_R3();
			}
		}
		return wrapper;
	}

	public abstract VersionItemHandler getItemHandler();
}
