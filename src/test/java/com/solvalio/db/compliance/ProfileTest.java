package com.solvalio.db.compliance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ProfileTest {

	/**
	 * The profile list offered to users: every verification profile once, in display order, and a
	 * new list of new instances on each call.
	 */
	@Test
	void allProfilesAreDistinctVerificationProfiles() {
		List<Object> profiles = Profile.getAllProfiles();
		// 16 entries. Together with 16 distinct names below, no profile appears twice.
		assertEquals(16, profiles.size());
		Set<String> names = new HashSet<String>();
		for (Object o : profiles) {
			assertTrue(o instanceof Profile, String.valueOf(o));
			names.add(((Profile) o).getName());
		}
		assertEquals(16, names.size(), names.toString());
		assertTrue(names.contains("PDF/A-1a Verification"));
		assertTrue(names.contains("PDF/X-1a:2001 Verification"));
		assertTrue(names.contains("PDF/X-1a:2003 Verification"));
		assertTrue(names.contains("PDF/UA Verification"));
		// Display order starts with PDF/A-1a.
		assertEquals("PDF/A-1a Verification", ((Profile) profiles.get(0)).getName());
		// Each call builds new instances, so changing one returned profile does not affect the
		// next list.
		assertTrue(Profile.getAllProfiles().get(0) != profiles.get(0));
	}
}
