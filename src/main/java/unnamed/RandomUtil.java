/*
 * Static Random wrapper that maps a raw int below a bound using absolute value and remainder.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil {
	private static Random random = new Random();

	public static int nextBounded(int bound) {
		return Math.abs(nextRaw()) % bound;
	}

	private static int nextRaw() {
		return random.nextInt();
	}

}
