package qr.codec;

import java.util.List;
import java.util.Map;

import p2.e_2;
import p2.i_2;

import u1.c_2;
import u1.g_2;
import u1.j_2;
import u1.l_2;
import u1.n_2;
import u1.o_2;
import u1.p_2;

/**
 * This implementation can detect and decode QR Codes in an image.
 *
 */
public class QrCodeReader implements l_2 {

  /**
   * One shared empty array serves every pure-mode result, because the pure path detects no corner
   * points.
   */
  private static final p_2[] noPoints = new p_2[0];

  private final e_2 decoder = new e_2();

  /**
   * Locates and decodes a QR code in an image.
   *
   * @return the decoded result
   */
  @Override

  public final n_2 a(c_2 image,
                                        Map<u1.e_2,?> hints)
      throws g_2, j_2 {
    y1.e_2 decoderResult;
    p_2[] points;
    // Only the presence of the PURE_BARCODE key matters, not its value; any mapped value selects
    // the fast path with no detector.
    if (hints != null && hints.containsKey(u1.e_2.PURE_BARCODE)) {
      y1.b_2 bits = extractMatrix(image.a());
      decoderResult = decoder.c(bits, hints);
      points = noPoints;
    } else {
      y1.g_2 detectorResult = new q2.c_2(image.a()).e(hints);
      decoderResult = decoder.c(detectorResult.a(), hints);
      points = detectorResult.b();
    }
    if (decoderResult.d() instanceof i_2) {
      ((i_2) decoderResult.d()).a(points);
    }

    n_2 result = new n_2(decoderResult.h(),
        decoderResult.e(),
        points,
        u1.a_2.QR_CODE);
    List<byte[]> byteSegments = decoderResult.a();
    if (byteSegments != null) {
      result.h(o_2.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.b();
    if (ecLevel != null) {
      result.h(o_2.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    // Sequence and parity are recorded together, and only when i() reports true.
    if (decoderResult.i()) {
      result.h(o_2.STRUCTURED_APPEND_SEQUENCE, decoderResult.g());
      result.h(o_2.STRUCTURED_APPEND_PARITY, decoderResult.f());
    }
    return result;
  }

  @Override
  public void reset() {
    // nothing needs to be reset
  }

  /**
   * This method detects a code in a "pure" image -- that is, pure monochrome image
   * which contains only an unrotated, unskewed, image of a code, with some white border
   * around it. This is a specialized method that works exceptionally fast in this special
   * case.
   */
  private static y1.b_2 extractMatrix(y1.b_2 image) throws j_2 {
    // Either corner being null means no black pixel was found, so the read fails at once.
    int[] leftTopBlack = image.i();
    int[] rightBottomBlack = image.e();
    if (leftTopBlack == null || rightBottomBlack == null) {
      throw j_2.a();
    }

    float moduleSize = computeModuleSize(leftTopBlack, image);

    int top = leftTopBlack[1];
    int bottom = rightBottomBlack[1];
    int left = leftTopBlack[0];
    int right = rightBottomBlack[0];
    if (left >= right || top >= bottom) {
      throw j_2.a();
    }
    // With a square code, the width and height of the black box must match; a light bottom-right
    // module shrinks the width.
    if (bottom - top != right - left) {
      // Special case, where bottom-right module wasn't black so we found something else in the last row
      // Assume it's a square, so use height as the width
      right = left + (bottom - top);
      if (right >= image.j()) {
        // Abort if that would not make sense -- off image
        throw j_2.a();
      }
    }

    // The region is converted to whole modules, for example 100 pixels across at 4.0 pixels per
    // module gives 25.
    int matrixWidth = Math.round((right - left + 1) / moduleSize);
    int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
    if (matrixWidth <= 0 || matrixHeight <= 0) {
      throw j_2.a();
    }
    // Non-square results fail here, so later code can treat both loops as one size.
    if (matrixHeight != matrixWidth) {
      // Only possibly decode square regions
      throw j_2.a();
    }

    // Push in the "border" by half the module width so that we start
    // sampling in the middle of the module. Just in case the image is a
    // little off, this will help recover.
    int nudge = (int) (moduleSize / 2.0f);
    top += nudge;
    left += nudge;

    //... but careful that this does not sample off the edge
    int nudgedTooFarRight = left + (int) ((matrixWidth - 1) * moduleSize) - right;
    if (nudgedTooFarRight > 0) {
      // Pulling back further than the nudge would sample before the first module.
      if (nudgedTooFarRight > nudge) {
        // Neither way fits; abort
        throw j_2.a();
      }
      left -= nudgedTooFarRight;
    }
    int nudgedTooFarDown = top + (int) ((matrixHeight - 1) * moduleSize) - bottom;
    if (nudgedTooFarDown > 0) {
      if (nudgedTooFarDown > nudge) {
        // Neither way fits; abort
        throw j_2.a();
      }
      top -= nudgedTooFarDown;
    }

    // Now just read off the bits
    y1.b_2 bits = new y1.b_2(matrixWidth, matrixHeight);
    for (int y = 0; y < matrixHeight; y++) {
      int iOffset = top + (int) (y * moduleSize);
      for (int x = 0; x < matrixWidth; x++) {
        if (image.d(left + (int) (x * moduleSize), iOffset)) {
          bits.l(x, y);
        }
      }
    }
    return bits;
  }

  private static float computeModuleSize(int[] leftTopBlack, y1.b_2 image) throws j_2 {
    int height = image.g();
    int width = image.j();

    int x = leftTopBlack[0];
    int y = leftTopBlack[1];
    boolean inBlack = true;
    int transitions = 0;
    // This walks diagonally from the top-left black pixel. A finder pattern runs black, white,
    // black, white, black in widths 1:1:3:1:1, so the fifth colour change lands 7 modules away.
    while (x < width && y < height) {
      if (inBlack != image.d(x, y)) {
        if (++transitions == 5) {
          break;
        }
        inBlack = !inBlack;
      }
      x++;
      y++;
    }
    // Reaching an edge means fewer than five changes were seen.
    if (x == width || y == height) {
      throw j_2.a();
    }

    // For example, five changes after 35 diagonal steps give 35 / 7 = 5 pixels per module.
    return (x - leftTopBlack[0]) / 7.0f;
  }

}
