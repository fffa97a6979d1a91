package io.lumine.mythic.core.volatilecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/**
 * The jar a real server loads is a plugin (the plugin jar's plugin.yml) that answers MythicBukkit's
 * lookup of VolatileCodeEnabled_<ver> with a VolatileCodeHandler for each version that holds handlers;
 * a version holding packet-entity renderers hands them on from its world handler.
 */
public class ShippedJarIT {

	@Test
	public void eachVersionHasItsHandler() throws Exception {
		File jar = new File(System.getProperty("dist.jar", "target/dist-1.0-SNAPSHOT.jar"));
		// With a null parent, only the jar's classes and bootstrap classes are visible, so nothing
		// comes from the test class path.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, null)) {
			assertNotNull(loader.findResource("plugin.yml"));
			// Loading with initialize false runs no static initializers, and those could reach
			// server classes that are not loaded here.
			Class<?> handler = Class.forName("io.lumine.mythic.api.volatilecode.VolatileCodeHandler", false, loader);
			for (String ver : new String[] {"v1_12_R1", "v1_17_R1", "v1_19_R3", "v1_20_R1", "v1_20_R2", "v1_20_R3", "v1_21_R1",
					"v1_21_R3", "v1_21_R4", "v1_21_R5", "v1_21_R6", "v1_21_R7", "v26_1", "v26_2", "v26_3"}) {
				Class<?> clazz = Class.forName("io.lumine.mythic.core.volatilecode.VolatileCodeEnabled_" + ver, false, loader);
				assertTrue(ver, handler.isAssignableFrom(clazz));
			}
			String stand = "io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand";
			// Only these versions are checked for an armor stand renderer.
			for (String ver : new String[] {"v1_19_R3", "v1_20_R1", "v1_20_R2", "v1_20_R3", "v1_21_R1", "v1_21_R3", "v1_21_R5"}) {
				Class.forName("io.lumine.mythic.core.volatilecode.VolatileCodeEnabled_" + ver, false, loader).getDeclaredMethod("getWorldHandler");
				// looked up as a handle: reflection would resolve every member, and some name the server's internals
				Class<?> world = Class.forName("io.lumine.mythic.core.volatilecode." + ver + ".VolatileWorldHandlerImpl", false, loader);
				MethodHandle create = MethodHandles.publicLookup().findVirtual(world, "createVirtualArmorStandRenderer", MethodType.methodType(
						Class.forName(stand + "$PacketArmorStandEntityRenderer", false, loader), Class.forName(stand, false, loader)));
				// The method must be declared by the version's own world handler, not inherited
				// from another class.
				assertEquals(ver, world, MethodHandles.publicLookup().revealDirect(create).getDeclaringClass());
			}
		}
	}
}
