/*
 * Exercises HistogramBase's static helpers on four-element count arrays. One checks whether counts
 * are plausible, one picks the nearest of several templates or throws ZXing's NotFoundException
 * when none is near, and two move a single count by one according to per-element weights.
 */
package app.histogram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.NotFoundException;
import org.junit.Test;

public class HistogramBaseTest {

  /**
   * The row index here is what matchBestTemplate returns.
   */
  private static final int[][] TEMPLATES = {{3, 8, 2, 1}, {3, 5, 5, 1}};

  @Test
  public void finderRatioAndTemplateMatch() throws Exception {
    assertTrue(HistogramBase.isRatioPlausible(new int[] {40, 45, 8, 7}));
    assertFalse(HistogramBase.isRatioPlausible(new int[] {40, 45, 30, 30})); // ratio too low
    assertFalse(HistogramBase.isRatioPlausible(new int[] {50, 40, 10, 4}));  // 50 >= 10 * 4

    // {6, 16, 4, 2} is exactly twice template 0, so a match is found at a multiple of the
    // template's scale.
    assertEquals(0, HistogramBase.matchBestTemplate(new int[] {6, 16, 4, 2}, TEMPLATES));
    assertEquals(1, HistogramBase.matchBestTemplate(new int[] {3, 5, 5, 1}, TEMPLATES));
    try {
      HistogramBase.matchBestTemplate(new int[] {1, 1, 1, 1}, TEMPLATES);
      throw new AssertionError("matched");
    } catch (NotFoundException expected) {
    }
  }

  @Test
  public void roundingMovesTheCountWithLowestOrHighestWeight() {
    // The lowest weight is -.2 at index 1 and the highest is .3 at index 0, so down loses one at
    // index 1 and up gains one at index 0.
    float[] weights = {.3f, -.2f, .1f, 0f};
    int[] down = {5, 5, 5, 5}, up = {5, 5, 5, 5};
    HistogramBase.decrementLowestCount(down, weights);
    HistogramBase.incrementHighestCount(up, weights);
    assertArrayEquals(new int[] {5, 4, 5, 5}, down);
    assertArrayEquals(new int[] {6, 5, 5, 5}, up);
  }
}
