/*
 * Supplies non-negative pseudo-random ints from a shared, lazily created Random.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil
{
	private static Random random;
	
	private RandomUtil() {
		super();
	}
	
	public static int nextRandomInt() {
		if (RandomUtil.random == null) {
			RandomUtil.random = new Random();
		}
		// The mask keeps 27 bits, so results run from 0 to 134217727.
		return RandomUtil.random.nextInt() & 0x7ffffff;
	}
}
