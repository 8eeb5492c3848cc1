/*
 * Converts a LuminanceSource into a black-and-white BitMatrix by local thresholding:
 * calculateBlackPoints gives each 8x8 block one black point, calculateThresholdForBlock averages
 * the 5x5 grid of black points around each block, and thresholdBlock marks pixels no brighter than
 * that average. Images under 40 pixels on either side take the superclass's global-histogram
 * result instead. getBlackMatrix keeps its result in a field and returns it on later calls, so an
 * instance serves a single source; createBinarizer makes a fresh one.
 */
package y1;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

public final class HybridBinarizer extends GlobalHistogramBinarizer {

    /**
     * Cache for getBlackMatrix; null until the first call, then never reset.
     */
    private BitMatrix matrix;

    public HybridBinarizer(LuminanceSource source) {
        super(source);
    }
    
    /**
     * Gives a new instance with an empty cache, so a different source never receives this
     * instance's matrix.
     */
    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        return new HybridBinarizer(source);
    }

    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException {
        // Computed once and cached in matrix; later calls return the same object.
        if (matrix != null) {
            return matrix;
        }

        LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();
        int height = source.getHeight();

     BitMatrix matrix;
        // At 40 pixels there are at least 5 blocks per axis, which the 5x5 window in
        // calculateThresholdForBlock and the clamp in cap require.
        if (width >= 40 && height >= 40) {

            // Row-major luminance bytes, width times height long, read as unsigned with & 0xFF
            // below.
            byte[] pixelData = source.getMatrix();

            // Ceiling of size divided by 8: width 45 gives 5 full blocks plus 1 partial, so 6.
            int blockCountX = (width >> 3) + ((width & 0x07) != 0 ? 1 : 0);
            int blockCountY = (height >> 3) + ((height & 0x07) != 0 ? 1 : 0);

            int[][] blackPoints = calculateBlackPoints(pixelData, blockCountX, blockCountY, width, height);
            matrix = new BitMatrix(width, height);
            calculateThresholdForBlock(pixelData, blockCountX, blockCountY, width, height, blackPoints, matrix);

        } else {
            // Image too small, use the superclass's matrix
            matrix = super.getBlackMatrix();
        }

        // The local matrix shadows the field, so this.matrix is needed to fill the cache.
        this.matrix = matrix;
        return this.matrix;
    }

    /**
     * Fills one black point per block in row-major order, so the up, left and up-left neighbours a
     * flat block consults are already computed.
     */
    private static int[][] calculateBlackPoints(byte[] data, int blocksX, int blocksY, int width, int height) {
        int maxRow = height - 8;
        int maxCol = width - 8;
        int[][] blackPoints = new int[blocksY][blocksX];

        for (int by = 0; by < blocksY; by++) {
            // The last block is pulled back to start at height - 8 and overlaps its neighbour:
            // height 45 gives block 5 a start of 37, not 40, covering rows 37 to 44.
            int startRow = Math.min(by << 3, maxRow);
            for (int bx = 0; bx < blocksX; bx++) {
                int startCol = Math.min(bx << 3, maxCol);
                int offset = startRow * width + startCol;

                int sum = 0;
                int min = 0xFF;
                int max = 0;

                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        // Java bytes are signed; masking gives 0 to 255.
                        int pixel = data[offset + col] & 0xFF;
                        sum += pixel;
                        if (pixel < min) min = pixel;
                        if (pixel > max) max = pixel;
                    }
                    // If range is too large, sum the remaining rows without tracking min/max
                    if (max - min > 24) {
                        // Here offset still points at the current row, so each remaining row first
                        // steps it by width; min and max are no longer needed once the range
                        // passes 24.
                        for (int remaining = row + 1; remaining < 8; remaining++) {
                            offset += width;
                            for (int col = 0; col < 8; col++) {
                                sum += data[offset + col] & 0xFF;
                            }
                        }
                        break;
                    }
                    offset += width;
                }

                int average = sum >> 6; // sum / 64
                // Flat block: the black point becomes half the darkest pixel, e.g. min 60 gives
                // 30, instead of the block mean.
                if (max - min <= 24) {
                    // Low contrast: use half the minimum
                    average = min >> 1;

                    // Fine-tune with neighboring blocks
                    if (by > 0 && bx > 0) {
                        // Up, twice left and up-left, divided by 4: with 80, 90 and 70 this is 330
                        // >> 2 = 82, and min 60 < 82 so the block takes 82; blocks in the first
                        // row or column keep min / 2.
                        int neighborAvg = (blackPoints[by - 1][bx] + (2 * blackPoints[by][bx - 1]) + blackPoints[by - 1][bx - 1]) >> 2;
                        if (min < neighborAvg) {
                            average = neighborAvg;
                        }
                    }
                }
                blackPoints[by][bx] = average;
            }
        }
        return blackPoints;
    }

    private static void calculateThresholdForBlock(byte[] data, int blocksX, int blocksY, int width, int height,
                                         int[][] blackPoints, BitMatrix matrix) {
        int maxRow = height - 8;
        int maxCol = width - 8;

        for (int by = 0; by < blocksY; by++) {
            int startRow = by << 3;
            if (startRow > maxRow) startRow = maxRow;
            // cap keeps the 5x5 window inside the grid: with 6 blocks, index 0 maps to 2 and index
            // 5 to 3, so windows span blocks 0 to 4 or 1 to 5.
            int bySafe = cap(by, blocksY - 3);

            for (int bx = 0; bx < blocksX; bx++) {
                int startCol = bx << 3;
                if (startCol > maxCol) startCol = maxCol;
                int bxSafe = cap(bx, blocksX - 3);

                // Average the 5x5 neighborhood of black points
                int sum = 0;
                for (int dy = -2; dy <= 2; dy++) {
                    int[] row = blackPoints[bySafe + dy];
                    sum += row[bxSafe - 2] + row[bxSafe - 1] + row[bxSafe] + row[bxSafe + 1] + row[bxSafe + 2];
                }

                // Integer mean of the 25 black points, rounded down.
                int threshold = sum / 25;
                thresholdBlock(data, startCol, startRow, threshold, width, matrix);
            }
        }
    }

    /**
     * Clamps to the range 2 to max; a low index returns 2 even when max is smaller, a case the
     * 40-pixel minimum rules out.
     */
    private static int cap(int index, int max) {
        if (index < 2) return 2;
        return Math.min(index, max);
    }

    /**
     * Only sets bits, never clears them, so where the pulled-back last block overlaps its
     * neighbour a pixel ends black if either block's threshold marks it.
     */
    private static void thresholdBlock(byte[] data, int startX, int startY, int threshold,
                                   int width, BitMatrix matrix) {
        int offset = startY * width + startX;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                // A pixel exactly at the threshold is passed to matrix.set too.
                if ((data[offset + col] & 0xFF) <= threshold) {
                    matrix.set(startX + col, startY + row);
                }
            }
            offset += width;
        }
    }
}
