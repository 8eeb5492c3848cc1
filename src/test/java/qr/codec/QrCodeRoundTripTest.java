/*
 * Round-trips text through QrCodeWriter and QrCodeReader. The written BitMatrix is painted as
 * black and white ARGB pixels and binarized with HybridBinarizer before being decoded. Checks the
 * decoded text, the error correction level in the metadata, and that the pure-barcode hint path
 * returns no result points. Also checks that a blank image raises NotFoundException and that the
 * writer rejects empty text and formats other than QR_CODE.
 */
package qr.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;
import y1.HybridBinarizer;

public class QrCodeRoundTripTest {

  static BinaryBitmap picture(BitMatrix m) {
    int[] px = new int[m.getWidth() * m.getHeight()];
    // Pixels are stored row by row at index y * width + x: opaque black for a set module, opaque
    // white otherwise.
    for (int y = 0; y < m.getHeight(); y++)
      for (int x = 0; x < m.getWidth(); x++)
        px[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
    return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(m.getWidth(), m.getHeight(), px)));
  }

  @Test
  public void writerOutputIsReadBackWithAndWithoutPureHint() throws Exception {
    Map<EncodeHintType, Object> hints = Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, "H");
    BitMatrix code = new QrCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 200, 200, hints);

    Result found = new QrCodeReader().decode(picture(code));
    assertEquals("hello", found.getText());
    // The normal path locates the code from points in the image and reports at least three of
    // them.
    assertTrue(found.getResultPoints().length >= 3);
    assertEquals("H", found.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));

    Result pure = new QrCodeReader().decode(picture(code),
        Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
    assertEquals("hello", pure.getText());
    // With PURE_BARCODE the reader returns no result points.
    assertEquals(0, pure.getResultPoints().length);
  }

  @Test(expected = NotFoundException.class)
  public void blankImageIsNotFound() throws Exception {
    // A new BitMatrix has no set modules, so the picture is all white.
    new QrCodeReader().decode(picture(new BitMatrix(100, 100)));
  }

  @Test
  public void writerRefusesEmptyTextAndOtherFormats() throws Exception {
    for (Object[] c : new Object[][] {{"", BarcodeFormat.QR_CODE}, {"x", BarcodeFormat.DATA_MATRIX}}) {
      try {
        new QrCodeWriter().encode((String) c[0], (BarcodeFormat) c[1], 10, 10, null);
        // This AssertionError is not an IllegalArgumentException, so it escapes the catch and
        // fails the test.
        throw new AssertionError("accepted " + c[1]);
      } catch (IllegalArgumentException expected) {
      }
    }
  }
}
