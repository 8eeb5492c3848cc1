package app.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * Holds a viewport rectangle inside the content size and a transform matrix whose scale and
 * translation are clamped to configured limits and margins.
 */
public class ZoomState {

    protected final Matrix matrix = new Matrix();
    protected RectF bounds = new RectF();
    protected float contentWidth = 0, contentHeight = 0;

    private float minScaleY = 1, maxScaleY = Float.MAX_VALUE;
    private float minScaleX = 1, maxScaleX = Float.MAX_VALUE;
    private float scaleX = 1, scaleY = 1, transX = 0, transY = 0;
    private float marginX = 0, marginY = 0;

    protected float[] values = new float[9];
    protected Matrix tempMatrix = new Matrix();
    protected final float[] matrixValues = new float[9];

    /**
     * Lets put some math logic to all those values to prevent us from doing navigation far out of bounds
     */
    public void constrain(Matrix matrix, RectF bounds){
        // Only the four scale and translation entries are rewritten below; skew and perspective
        // entries go back as read. The shared matrixValues buffer is reused, so calls must not
        // overlap.
        matrix.getValues(matrixValues);
        final float transX = matrixValues[Matrix.MTRANS_X];
        final float scaleX = matrixValues[Matrix.MSCALE_X];
        final float transY = matrixValues[Matrix.MTRANS_Y];
        final float scaleY = matrixValues[Matrix.MSCALE_Y];

        // Min is applied before max, so if a minimum exceeds the maximum, the maximum wins.
        this.scaleX = Math.min( Math.max(minScaleX, scaleX), maxScaleX);
        this.scaleY = Math.min( Math.max(minScaleY, scaleY), maxScaleY);

        // A null bounds counts as zero size, which limits horizontal translation to the margins
        // alone.
        final float width = bounds != null ? bounds.width() : 0;
        final float height = bounds != null ? bounds.height() : 0;

        // Keeps the scaled content covering the viewport horizontally. For example, width 1000,
        // scale 2 and marginX 0 give transX in [-1000, 0].
        this.transX = Math.min( Math.max(transX, -width * (this.scaleX - 1) - marginX), marginX);
        this.transY = Math.max( Math.min(transY, height * (this.scaleY - 1) + marginY), -marginY);

        matrixValues[Matrix.MTRANS_X] = this.transX;
        matrixValues[Matrix.MSCALE_X] = this.scaleX;
        matrixValues[Matrix.MTRANS_Y] = this.transY;
        matrixValues[Matrix.MSCALE_Y] = this.scaleY;
        matrix.setValues(matrixValues);
    }

    // check if bounds has reached the top edge of the viewport
    public boolean isTopWithin(float top) {
        return this.bounds.top <= top;
    }

    // check if bounds has reached the left edge of the viewport
    public boolean isLeftWithin(float left) {
        // Allows 1 pixel of slack for rounding.
        return this.bounds.left <= left + 1f;
    }

    // check if bounds reached the right edge of the viewport
    public boolean isRightWithin(float right) {
        // Truncates right to two decimals, then allows 1 pixel of slack, so 500.567 gives a
        // threshold of 499.56.
        return this.bounds.right >= (float)((int)(right * 100f))/100f - 1f;
    }

    // check if bounds has reached the bottom edge of the viewport
    public boolean isBottomWithin(float bottom) {
        // Uses the same two-decimal truncation as isRightWithin but with no slack.
        return bounds.bottom >= (float)((int)(bottom * 100f))/100f;
    }

    // Checks if horizontal direction is contained within viewport.
    public boolean isHorizontalWithin(float bounds) {
        return isLeftWithin(bounds) && isRightWithin(bounds);
    }

    // Checks if vertical direction is contained within the viewport.
    public boolean isVerticalWithin(float bounds) {
        return isTopWithin(bounds) && isBottomWithin(bounds);
    }

    // gap between bottom edge of content and bounds
    public float getBottomGap(){
        // With bounds from setBounds, this returns the bottom gap passed there.
        return contentHeight - bounds.bottom;
    }

    // left edge of bounds
    public float getBoundsLeft(){
        return bounds.left;
    }

    // gap between right edge of content and bounds
    public float getRightGap(){
        return contentWidth - bounds.right;
    }

    // top edge of bounds
    public float getBoundsTop(){
        return bounds.top;
    }

    /**
     * Assigns then constrains a {@link Matrix} value to the instance of this {@link ZoomState}.
     * @param toApply the matrix to constrain; it is updated in place
     * @param container the view to invalidate when requested
     */
    public Matrix applyMatrix(Matrix toApply, View container, boolean shouldInvalidate){
        // assign this state with the matrix passed in from the view
        matrix.set(toApply);
        // constrains this matrix to this state.
        constrain(matrix, bounds);
        // if needed, re-renders the view
        if(shouldInvalidate)
            container.invalidate();
        // updates the matrix at the view
        toApply.set(matrix);
        // return updated matrix, gets reassigned to view at caller
        return toApply;
    }

    // Defines the viewport for this zoom state. right and bottom are gaps from the content's right and bottom edges.
    public void setBounds(float left, float top, float right, float bottom) {
        // Edges are stored as absolute values, so contentWidth 1000 with right gap 50 gives
        // bounds.right 950.
        this.bounds.set(left, top, contentWidth - right, contentHeight - bottom);
    }

    /**
     * Gaps are read before the size changes so the edges keep their distance from the content
     * edges. A right gap of 50 stays 50 when width grows from 1000 to 1200, moving bounds.right to
     * 1150.
     */
    public void setContentSize(float contentWidth, float contentHeight){
        // saves last gap values
        float l = getBoundsLeft(), t = getBoundsTop(), r = getRightGap(), b = getBottomGap();
        // updates to the new width and height
        this.contentHeight = contentHeight;
        this.contentWidth = contentWidth;
        // recalculates bounds to the new values
        setBounds(l, t, r, b);
    }

    public void setMarginX(float margin){
        this.marginX = ViewUtils.toPixels(margin);
    }

    public void setMarginY(float margin){
        this.marginY = ViewUtils.toPixels(margin);
    }

    // sets the maximum x scaling; 0 removes the limit
    public void setMaxScaleX(float maxScaleX){
        this.maxScaleX = maxScaleX == 0 ? Float.MAX_VALUE : maxScaleX;
        // recalculate it if its already at max scaling
        constrain(matrix, bounds);
    }

    // sets the maximum y scaling; 0 removes the limit
    public void setMaxScaleY(float maxScaleY){
        this.maxScaleY = maxScaleY == 0 ? Float.MAX_VALUE : maxScaleY;
        // recalculate it if its already at max scaling
        constrain(matrix, bounds);
    }

    // sets the minimum x scaling; values below 1 become 1
    public void setMinScaleX(float minScaleX){
        this.minScaleX = minScaleX < 1 ? 1 : minScaleX;
        // recalculate it if its already at min scaling
        constrain(matrix, bounds);
    }

    // sets the minimum y scaling; values below 1 become 1
    public void setMinScaleY(float minScaleY){
        this.minScaleY = minScaleY < 1 ? 1 : minScaleY;
        // recalculate it if its already at min scaling
        constrain(matrix, bounds);
    }

    /**
     * Writes into the caller's matrix only. This state's matrix is left unchanged and the result
     * is not constrained.
     */
    public void scaleMatrixAround(float xScale, float yScale, float px, float py, Matrix matrix){
        matrix.reset();
        matrix.set(this.matrix);
        matrix.postScale(xScale, yScale, px, py);
    }

    /**
     * Compares the values stored by the last constrain call, not the current matrix entries.
     */
    public boolean canScaleXUp(){
        return scaleX < maxScaleX;
    }

    public boolean canScaleYUp(){
        return scaleY < maxScaleY;
    }

    public boolean canScaleXDown(){
        return scaleX > minScaleX;
    }

    public boolean canScaleYDown(){
        return scaleY > minScaleY;
    }

    /**
     * Moves this {@link ZoomState} to the specific x, y coordinates
     * @param point x and y coordinates to scroll to
     */
    public void scrollTo(float[] point, View container){
        // Reuses the shared tempMatrix. The translation brings point to the bounds' top-left
        // corner before constraining, and point needs at least two entries. Point (300, 200) with
        // bounds at (0, 0) translates by (-300, -200).
        Matrix scrollMatrix = tempMatrix;
        scrollMatrix.reset();
        scrollMatrix.set(matrix);
        scrollMatrix.postTranslate(-(point[0] - getBoundsLeft()), -(point[1] - getBoundsTop()));
        applyMatrix(scrollMatrix, container, true);
    }

    public float getBottom() {
        return bounds.bottom;
    }

    public float getHeight() {
        return bounds.height();
    }

    public float getLeft() {
        return bounds.left;
    }

    public float getRight() {
        return bounds.right;
    }

    public float getTop() {
        return bounds.top;
    }

    public float getWidth() {
        return bounds.width();
    }

    public float getContentHeight() {
        return contentHeight;
    }

    public float getContentWidth() {
        return contentWidth;
    }

    public ScreenPoint getCenter(){
        return ScreenPoint.of(bounds.centerX(), bounds.centerY());
    }

    /**
     * Returns the live rectangle, so changes to it alter this state's bounds.
     */
    public RectF getBounds() {
        return bounds;
    }

    /**
     * Returns the live matrix, so changes skip constrain.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    public float getScaleX(){ return scaleX; }

    public float getScaleY(){ return scaleY; }

    /**
     * Both dimensions must be positive; zero in either counts as no content.
     */
    public boolean hasContent() {
        return contentHeight > 0 && contentWidth > 0;
    }

    public boolean hasNoMargins() {
        return marginX <= 0 && marginY <= 0;
    }

    public boolean isAtMinScale(){
        return isScaleXMin() && isScaleYMin();
    }

    public boolean isScaleXMin(){
        // True only when minScaleX is 1 and scaleX has not risen above it, so a raised minimum
        // never counts as at minimum.
        return !(scaleX > minScaleX) && !(minScaleX > 1);
    }

    public boolean isScaleYMin(){
        return !(scaleY > minScaleY) && !(minScaleY > 1);
    }
}
