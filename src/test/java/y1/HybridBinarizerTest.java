/*
 * Compares y1.HybridBinarizer with ZXing's binarizers on one synthetic luminance image at two
 * sizes. At 45x61 its black matrix must equal that of ZXing's HybridBinarizer. At 39x50, with a
 * side under 40 pixels, it must equal GlobalHistogramBinarizer's, as ZXing's HybridBinarizer also
 * falls back there.
 */
package y1;

import static org.junit.Assert.assertEquals;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import java.util.Random;
import org.junit.Test;

public class HybridBinarizerTest {

  /** Stripes dark on light, under a left-to-right light gradient, with some noise. */
  static LuminanceSource image(int w, int h) {
    // A fixed seed makes the noise, and with it the expected matrices, the same on every run.
    Random rnd = new Random(7);
    byte[] y = new byte[w * h];
    for (int i = 0; i < y.length; i++) {
      // Light pixels ramp from base 60 at x 0 up towards 210, and dark pixels take a third of
      // that. Stripes alternate every 3 rows and every 5 columns, plus noise 0 to 9. For example,
      // at x 0, row 0 is about 60 and row 3 about 20.
      int x = i % w, base = 60 + 150 * x / w;
      y[i] = (byte) (((i / w / 3 + x / 5) % 2 == 0 ? base : base / 3) + rnd.nextInt(10));
    }
    return new PlanarYUVLuminanceSource(y, w, h, 0, 0, w, h, false);
  }

  @Test
  public void thresholdsByLocalBlocksAndFallsBackUnder40Pixels() throws Exception {
    LuminanceSource big = image(45, 61);
    assertEquals(new com.google.zxing.common.HybridBinarizer(big).getBlackMatrix(), new HybridBinarizer(big).getBlackMatrix());
    LuminanceSource small = image(39, 50);
    assertEquals(new GlobalHistogramBinarizer(small).getBlackMatrix(), new HybridBinarizer(small).getBlackMatrix());
  }
}
