/*
 * Renders "hello" with ZXing's DataMatrixWriter into an ARGB picture framed by a white border. It
 * then checks that this package's DataMatrixReader decodes the picture both by searching it and
 * with the PURE_BARCODE hint.
 */
package barcode.datamatrix;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixWriter;
import java.util.Collections;
import org.junit.Test;

public class DataMatrixReaderTest {

  @Test
  public void decodesWriterSymbolInBorderedAndPurePicture() throws Exception {
    // The requested 120 by 120 size makes each module several pixels wide.
    BitMatrix symbol = new DataMatrixWriter().encode("hello", BarcodeFormat.DATA_MATRIX, 120, 120);
    // Adds a 20-pixel white margin on each side, so width and height are 40 more than the
    // symbol's.
    int pad = 20, w = symbol.getWidth() + 2 * pad, h = symbol.getHeight() + 2 * pad;
    int[] px = new int[w * h];
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++) {
        // A pixel is black only inside the symbol's area where its bit is set, so the whole margin
        // stays white.
        boolean black = x >= pad && y >= pad && x - pad < symbol.getWidth()
            && y - pad < symbol.getHeight() && symbol.get(x - pad, y - pad);
        px[y * w + x] = black ? 0xFF000000 : 0xFFFFFFFF;
      }
    // HybridBinarizer turns the luminance back into black and white.
    BinaryBitmap picture = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));

    assertEquals("hello", new DataMatrixReader().decode(picture).getText());
    // The PURE_BARCODE hint makes the reader take its path for a picture that holds only the
    // symbol on white.
    assertEquals("hello", new DataMatrixReader().decode(picture,
        Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
  }
}
