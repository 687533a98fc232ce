package com.solvalio.jpeg2000;

/**
 * Tests on the profile value of the Rsiz field.
 */
final class ProfileUtil
{
	private ProfileUtil()
	{
	}

	/** Digital cinema 2K/4K profiles (3 to 6). */
	static boolean isCinema(int profile)
	{
		return profile >= 0x0003 && profile <= 0x0006;
	}

	/** Long-term storage profile. */
	static boolean isLongTerm(int profile)
	{
		return profile == 0x0007;
	}

	/** Broadcast profiles (single and multi-tile, with their main levels). */
	static boolean isBroadcast(int profile)
	{
		// The top bound is 0x0300 | 0x000b = 0x030b.
		return profile >= 0x0100 && profile <= (0x0300 | 0x000b);
	}

	/** Interoperable master format profiles. */
	static boolean isImf(int profile)
	{
		// The top bound is 0x0900 | 0x009b = 0x099b.
		return profile >= 0x0400 && profile <= (0x0900 | 0x009b);
	}

	/** Part 2 extensions. */
	static boolean isPart2(int profile)
	{
		// Only the top bit is tested, so any value with it set counts, whatever the lower bits
		// hold.
		return (profile & 0x8000) != 0;
	}
}
