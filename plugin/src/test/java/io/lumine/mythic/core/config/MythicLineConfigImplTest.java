/*
 * Parses a skill line into its key and options, and reads them as typed values with defaults.
 */
package io.lumine.mythic.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MythicLineConfigImplTest {

	@Test
	public void readsTheOptionsOfASkillLine() {
		MythicLineConfigImpl mlc = new MythicLineConfigImpl("damage{amount=10;ignorearmor=true;bonusdamage=FIRE:5,ICE:2}");
		assertEquals("damage", mlc.getKey());
		// The first of the names found gives 10; the 1 is used only when none is present.
		assertEquals(10, mlc.getInteger(new String[]{"amount", "a"}, 1));
		assertEquals(1, mlc.getInteger(new String[]{"missing"}, 1));
		assertTrue(mlc.getBoolean("ignorearmor"));
		// A comma-separated value comes back as a list of its parts.
		assertEquals(Arrays.asList("FIRE:5", "ICE:2"), mlc.getStringList(new String[]{"bonusdamage"}, null));
		// an absent list reads as null, which the damaging mechanics test for
		assertNull(mlc.getStringList(new String[]{"absent"}, null));
	}
}
