package io.lumine.mythic.bukkit.utils.text;

/**
 * Edit distance between two strings (insertions, deletions and substitutions), with a threshold
 * above which the exact distance is not needed.
 */
public class LevenshteinDistance {

	private final int threshold;

	/**
	 * @param threshold the largest distance of interest; {@link #apply} gives -1 above it
	 */
	public LevenshteinDistance(int threshold) {
		if (threshold < 0) throw new IllegalArgumentException("Threshold must not be negative");
		this.threshold = threshold;
	}

	/**
	 * The distance between the two strings, or -1 when it is larger than the threshold.
	 */
	public int apply(CharSequence left, CharSequence right) {
		if (left == null || right == null) throw new IllegalArgumentException("Strings must not be null");
		int n = left.length();
		int m = right.length();
		// The length difference is a lower bound on the distance. "abc" against "abcdef" with
		// threshold 2 differs by 3, so it gives -1 without filling the table.
		if (Math.abs(n - m) > this.threshold) return -1;

		// Only two rows are kept, so memory grows with right's length alone.
		int[] previous = new int[m + 1];
		int[] current = new int[m + 1];
		for (int j = 0; j <= m; j++) previous[j] = j;

		for (int i = 1; i <= n; i++) {
			current[0] = i;
			int rowMin = current[0];
			char c = left.charAt(i - 1);
			for (int j = 1; j <= m; j++) {
				int cost = c == right.charAt(j - 1) ? 0 : 1;
				// The cheapest of an insertion, a deletion, or a match or substitution. "kitten"
				// against "sitting" ends at 3.
				current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
				rowMin = Math.min(rowMin, current[j]);
			}
			// Each row's smallest value never decreases, so once it passes the threshold the
			// final distance does too.
			if (rowMin > this.threshold) return -1;
			// After the swap, previous holds the row just filled, which is why the result is read
			// from previous.
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		// With empty left the loop never runs, so the result is right's length or -1.
		return previous[m] > this.threshold ? -1 : previous[m];
	}
}
