/*
 * Gives OneDReader subclasses reusable scratch arrays and static helpers for bin histograms. The
 * helpers nudge a count up or down by weight, check how four bins are spread, and pick a matching
 * template. The buffers belong to each instance and are handed out by reference, so their contents
 * carry over between a subclass's calls.
 */
package app.histogram;

import com.google.zxing.oned.OneDReader;

import com.google.zxing.NotFoundException;

/**
 * Shared histogram utility routines.
 */
public abstract class HistogramBase extends OneDReader {
  protected HistogramBase() {
    super();
  }

  /** Working buffers for 4- and 8-bin histogram processing. */
  private final int[] counts4 = new int[4];
  private final int[] counts8 = new int[8];
  private final float[] weightsA = new float[4];
  private final float[] weightsB = new float[4];
  /**
   * Sized from counts8, so counts8 must be initialized above this line. Each half gets 8 / 2 = 4
   * entries.
   */
  private final int[] halvesA = new int[counts8.length / 2];
  private final int[] halvesB = new int[counts8.length / 2];

  protected final int[] getCounts4() { return counts4; }
  protected final int[] getCounts8() { return counts8; }
  protected final float[] getWeightsA() { return weightsA; }
  protected final float[] getWeightsB() { return weightsB; }
  protected final int[] getHalvesA() { return halvesA; }
  protected final int[] getHalvesB() { return halvesB; }

  /** Decrement the count whose weight is smallest. */
  protected static void decrementLowestCount(int[] counts, float[] weights) {
    // A strict comparison keeps the first index on ties; for example, weights {0.2, 0.1, 0.1, 0.5}
    // decrement counts[1]. Weights must be at least as long as counts.
    int index = 0;
    float value = weights[0];
    for (int i = 1; i < counts.length; ++i) {
      if (weights[i] < value) {
        value = weights[i];
        index = i;
      }
    }
    --counts[index];
  }

  /** Increment the count whose weight is largest. */
  protected static void incrementHighestCount(int[] counts, float[] weights) {
    // As above, ties keep the lowest index, because only a strictly larger weight moves the
    // choice.
    int index = 0;
    float value = weights[0];
    for (int i = 1; i < counts.length; ++i) {
      if (weights[i] > value) {
        value = weights[i];
        index = i;
      }
    }
    ++counts[index];
  }

  /** Check that the first two bins take a plausible share of the total and no count is ten times another. */
  protected static boolean isRatioPlausible(int[] counts) {
    int center = counts[0] + counts[1];
    // Share of the first two bins in the four-bin total; for example, {5, 5, 1, 1} gives 10 / 12 ≈
    // 0.833, which passes.
    float ratio = (float) center / (center + counts[2] + counts[3]);
    // The negated form also rejects NaN, which is what all-zero counts produce.
    if (!(ratio >= 0.7916667f && ratio <= 0.89285713f)) {
      return false;
    }

    int max = Integer.MIN_VALUE;
    int min = Integer.MAX_VALUE;
    // Scans every element, so arrays longer than four also take part in the spread test.
    for (int count : counts) {
      max = Math.max(max, count);
      min = Math.min(min, count);
    }
    // Strict test: min 1 with max 10 fails, and any zero count fails unless every count is
    // negative.
    return max < min * 10;
  }

  /**
   * Returns the first template, not the closest, whose overall variance is below 0.2, with 0.45 as
   * the per-element limit. Throws NotFoundException when none qualifies.
   */
  protected static int matchBestTemplate(int[] counts, int[][] templates) throws NotFoundException {
    for (int i = 0; i < templates.length; ++i) {
      if (patternMatchVariance(counts, templates[i], 0.45f) < 0.2f) {
        return i;
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }
}
