/*
 * Round-trips OptimizeOptions through an Attributes2 profile with OptimizeProfileMapper:
 * fromProfile turns options into a profile named "Optimization", and toOptions turns a profile
 * back into options. Flags that are set are written as the string "true" and read back as true.
 * Flags that are false leave their key out. Any key that is missing is read back as false, even
 * where a new OptimizeOptions starts out true.
 */
package com.solvalio.optimize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.optimizer.OptimizeOptions;
import com.solvalio.xml.Attributes2;

import org.junit.jupiter.api.Test;

public class OptimizeProfileMapperTest {

	@Test
	public void setFlagsSurviveRoundTrip() {
		// Starts from a new instance and sets five flags. The two flags checked as false at the
		// end are never touched here.
		OptimizeOptions options = new OptimizeOptions();
		options.setMergeDupImages(true);
		options.setDiscardLinks(true);
		options.setRemoveBookmarks(true);
		options.setLinearize(true);
		options.setFlattenFields(true);

		// Both DiscardLinks and RemoveBookmarks are true, so this check alone does not show which
		// of the two setters writes "DiscardBookmarks".
		Attributes2 profile = OptimizeProfileMapper.fromProfile(options);
		assertEquals("Optimization", profile.getName());
		assertEquals("true", profile.getAttribute("MergeDupImages"));
		assertEquals("true", profile.getAttribute("DiscardBookmarks"));

		// MergeDupFonts and FlattenAnnots come back false because the profile has no key for them.
		OptimizeOptions restored = OptimizeProfileMapper.toOptions(profile);
		assertTrue(restored.isMergeDupImages());
		assertTrue(restored.isDiscardLinks());
		assertTrue(restored.isRemoveBookmarks());
		assertTrue(restored.isLinearize());
		assertTrue(restored.isFlattenFields());
		assertFalse(restored.isMergeDupFonts());
		assertFalse(restored.isFlattenAnnots());
	}

	@Test
	public void falseFlagsAreNotWrittenAndReadBackAsFalse() {
		OptimizeOptions options = new OptimizeOptions();
		// a new instance compresses streams and keeps signatures
		assertTrue(options.isCompressStreams());
		assertFalse(options.isDiscardSignatures());
		options.setCompressStreams(false);
		options.setRemoveMetadata(false);

		// Keys for false flags are left out rather than written as "false". That covers
		// compressStreams, which was switched off, and discardSignatures, which is false by
		// default.
		Attributes2 profile = OptimizeProfileMapper.fromProfile(options);
		assertNull(profile.getAttribute("FlateUncompressedStreams"));
		assertNull(profile.getAttribute("DiscardSignatures"));
		assertNull(profile.getAttribute("DiscardXMPData"));

		// an absent key is restored as false, whatever the default of a new instance is
		OptimizeOptions restored = OptimizeProfileMapper.toOptions(new Attributes2("Optimization"));
		// This was true on a new instance, but toOptions does not fall back to instance defaults:
		// an empty profile makes it false.
		assertFalse(restored.isCompressStreams());
		assertFalse(restored.isRemoveMetadata());
		assertFalse(restored.isRemoveUnusedResources());
		assertFalse(restored.isDiscardSignatures());
	}
}
