/*
 * A two-thumb range slider. It draws a horizontal track with a lower and an upper thumb, turns
 * touch positions into values stepped by 100 from minValue toward maxValue, and reports each
 * change to an OnRangeListener. The constructor reads XML attributes, then prepareBitmaps scales
 * both thumb images and sizes the text space. onMeasure derives the track's pixel bounds minX,
 * maxX and trackLength from the width and places the thumbs from their stored values. Pixel
 * positions and values live in separate fields, converted by toPosition and toValue, and
 * onTouchEvent moves the positions before updateRange converts them back.
 */
package com.valvomex.dalinfctool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.valvomex.dalinfctool.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

public class SeekBarPressure extends View {

    /**
     * 轨道长度
     */
    private int trackLength = 800;
    /**
     * 轨道颜色
     */
    private int lineColor = Color.BLUE;
    /**
     *
     * 滑过的轨道的颜色
     */

    private int highlightColor = Color.BLUE;

    /**
     * 轨道宽度
     */
    private int lineWidth;

    /**
     * 左边距
     */
    private int paddingStart = 10;
    /**
     * 右边距
     */
    private int paddingEnd = 10;
    /**
     * 字体的位置
     */
    private int textSpace = 5;
    /**
     * 底部padding
     */
    private int bottomPadding = 5;
    /**
     * 轨道左边的x
     */
    private int minX = 10;
    /**
     *  轨道右边的x
     */
    private int maxX = minX + trackLength;
    /**
     * 圈圈中心的位置
     */
    private int smallPos, bigPos;
    /**
     * 最大值
     */
    private int maxValue = 10000;
    /**
     * 最小值
     */
    private int minValue = 1000;
    /**
     * 小圈圈对应的值
     */
    private int smallValue;
    /**
     * 最小值标签的文字
     */
    private String smallLabel = " ";
    /**
     * 文字大小
     */
    private int textSize;
    /**
     * 文字颜色
     */
    private int textColor;

    // config
    /**
     * 是否显示最小刻度的文字
     */
    private boolean showLabels;
    /**
     * 是否显示刻度
     */
    private boolean showTicks;
    /**
     * 圈的高度和宽度
     */
    private int thumbWidth, thumbHeight;
    /**
     * 小圈圈的图片
     */
    private Bitmap smallThumb;
    /**
     * 大圈圈的图片
     */
    private Bitmap bigThumb;
    /**
     * 圈缩放后的高度和宽度
     */
    private int thumbScaleWidth, thumbScaleHeight;
    /**
     * trackY is the vertical centre of the track and both thumbs, recomputed on each draw from the
     * view height. labelY sits 10 px above the thumbs' top edge.
     */
    private int trackY, labelY;
    /**
     * Rebuilt on every draw, and its colour is switched mid-pass between lineColor and
     * highlightColor.
     */
    private Paint linePaint;
    private int decimals = 20;
    /**
     * 大圈圈标签的文字
     */
    private String bigLabel = " ";

    /**
     * In pixels. With showLabels, prepareBitmaps reserves the larger of textSize and
     * bigPosTextSpace plus this value.
     */
    private int bigTextSize = 20;
    /**
     * 大圈圈标签的位置
     */
    private int bigPosTextSpace = 20;
    /**
     * 大圈圈对应的值
     */
    private int bigValue;

    /**
     * Optional. While null, range changes are computed but not reported.
     */
    private OnRangeListener rangeListener;

    /**
     * 拖动小圈圈
     */
    private boolean draggingSmall;
    /**
     * 拖动大圈圈
     */
    private boolean draggingBig;

    /**
     * Created on the first draw and reused for both thumbs.
     */
    private Paint bitmapPaint;


    public SeekBarPressure(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Only attributes present in the XML are visited. Absent ones keep their field initialisers,
     * such as maxValue 10000 and minValue 1000, or zero for textSize and lineWidth. The fallbacks
     * passed to the getters apply only when a present value cannot be read.
     */
    public SeekBarPressure(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.SeekBarPressure, defStyleAttr, 0);
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.SeekBarPressure_lineColor) {
                this.lineColor = typedArray.getColor(index, Color.BLACK);
            } else if (index == R.styleable.SeekBarPressure_lineWidth) {
                this.lineWidth = (int) typedArray.getDimension(index, dpToPx(getContext(), 10.0f));
            } else if (index == R.styleable.SeekBarPressure_highlightColor) {
                this.highlightColor = typedArray.getColor(index, Color.YELLOW);
            } else if (index == R.styleable.SeekBarPressure_textColor) {
                this.textColor = typedArray.getColor(index, Color.BLUE);
            } else if (index == R.styleable.SeekBarPressure_textSize) {
                // The fallback is 16sp.
                this.textSize = typedArray.getDimensionPixelSize(index, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0f, getResources().getDisplayMetrics()));
            } else if (index == R.styleable.SeekBarPressure_showTicks) {
                this.showTicks = typedArray.getBoolean(index, false);
            } else if (index == R.styleable.SeekBarPressure_smallThumb) {
                this.smallThumb = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(index, 0));
            } else if (index == R.styleable.SeekBarPressure_bigThumb) {
                this.bigThumb = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(index, 0));
            } else if (index == R.styleable.SeekBarPressure_thumbScaleHeight) {
                this.thumbScaleHeight = (int) typedArray.getDimension(index, dpToPx(getContext(), 20.0f));
            } else if (index == R.styleable.SeekBarPressure_thumbScaleWidth) {
                this.thumbScaleWidth = (int) typedArray.getDimension(index, dpToPx(getContext(), 20.0f));
            } else if (index == R.styleable.SeekBarPressure_showLabels) {
                this.showLabels = typedArray.getBoolean(index, false);
            } else if (index == R.styleable.SeekBarPressure_smallLabel) {
                this.smallLabel = typedArray.getString(index);
            } else if (index == R.styleable.SeekBarPressure_decimals) {
                this.decimals = typedArray.getInt(index, 10);
            } else if (index == R.styleable.SeekBarPressure_bigLabel) {
                this.bigLabel = typedArray.getString(index);
            } else if (index == R.styleable.SeekBarPressure_bigTextSize) {
                this.bigTextSize = typedArray.getDimensionPixelSize(index, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0f, getResources().getDisplayMetrics()));
            }  else if (index == R.styleable.SeekBarPressure_bigPosTextSpace) {
                this.bigPosTextSpace = (int) typedArray.getDimension(index, dpToPx(getContext(), 10.0f));
            } else if (index == R.styleable.SeekBarPressure_maxValue) {
                this.maxValue = typedArray.getInteger(index, 100);
            } else if (index == R.styleable.SeekBarPressure_minValue) {
                this.minValue = typedArray.getInteger(index, 100);
            }
        }
        // The TypedArray must not be touched after recycling.
        typedArray.recycle();
        // Runs after the loop because it needs the thumb images, textSize and scale sizes read
        // above.
        prepareBitmaps();
    }

    /**
     * 把位置换算成值，按100取整
     */
    private int toValue(int position) {
        // The integer part truncates before the division by 100.0, and setScale(0, HALF_UP) then
        // rounds half up. With minX 10, trackLength 800 and range 1000..10000, position 416 gives
        // 406*9000/800 = 4567, so 45.67 rounds to 46 and the value is 5600. The int product must
        // stay below 2^31.
        return BigDecimal.valueOf((position - this.minX) * (this.maxValue - this.minValue) / this.trackLength / 100.0d).setScale(0, RoundingMode.HALF_UP).intValue() * 100 + this.minValue;
    }

    /**
     * The inverse of toValue without rounding, since integer division truncates. With minX 10,
     * trackLength 800 and range 1000..10000, value 5600 gives 4600*800/9000 = 408, plus 10 = 418,
     * and toValue(418) gives 5600 again. maxValue must differ from minValue, or this divides by
     * zero.
     */
    private int toPosition(int value) {
        int min = this.minValue;
        return (((value - min) * this.trackLength) / (this.maxValue - min)) + this.minX;
    }

    private int measureHeight(int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        // Zeroing textSpace here removes the label room prepareBitmaps added from the height
        // computed below.
        if (!this.showTicks) {
            this.textSpace = 0;
        }
        // In EXACTLY mode the height is at least the content height, which is bottomPadding +
        // textSpace + thumbHeight + 10. In other modes it is capped at the spec size.
        if (mode == View.MeasureSpec.EXACTLY) {
            return Math.max(size, this.bottomPadding + this.textSpace + this.thumbHeight + 10);
        }
        return Math.min(size, this.bottomPadding + this.textSpace + this.thumbHeight + 10);
    }

    private int measureWidth(int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        // In EXACTLY mode the width is the spec size, but never less than both paddings plus two
        // thumb widths. In other modes the width is capped at that minimum.
        if (mode == View.MeasureSpec.EXACTLY) {
            size = Math.max(size, this.paddingStart + this.paddingEnd + (this.thumbWidth * 2));
        } else {
            size = Math.min(size, this.paddingStart + this.paddingEnd + (this.thumbWidth * 2));
        }
        int available = (size - this.paddingStart) - this.paddingEnd;
        int thumb = this.thumbWidth;
        // The track is inset half a thumb on each side. For example, with width 400, paddings 10
        // and thumb 40: trackLength = 380 - 40 = 340, minX = 30, and maxX = 10 + 340 + 20 = 370.
        this.trackLength = available - thumb;
        this.maxX = (this.paddingStart + this.trackLength) + (thumb / 2);
        this.minX = this.paddingStart + (thumb / 2);
        // Thumbs are re-placed from their stored values on every measure, so values given to
        // setSmallRange or setBigRange appear after the next layout pass.
        this.bigPos = toPosition(this.bigValue);
        this.smallPos = toPosition(this.smallValue);
        return size;
    }

    private void prepareBitmaps() {
        // Any thumb not set in XML falls back to ico_seekbar.
        if (this.smallThumb == null) {
            this.smallThumb = BitmapFactory.decodeResource(getResources(), R.drawable.ico_seekbar);
        }
        if (this.bigThumb == null) {
            this.bigThumb = BitmapFactory.decodeResource(getResources(), R.drawable.ico_seekbar);
        }

        // Both images are cut at the small image's unscaled size, so bigThumb must be at least
        // that large or Bitmap.createBitmap throws.
        this.thumbHeight = this.smallThumb.getHeight();
        this.thumbWidth = this.smallThumb.getWidth();
        // A scale size the layout leaves out takes the attributes' 20dp default.
        float width = this.thumbScaleWidth > 0 ? this.thumbScaleWidth : dpToPx(getContext(), 20.0f);
        float height = this.thumbScaleHeight > 0 ? this.thumbScaleHeight : dpToPx(getContext(), 20.0f);

        // For example, a 64 px image with a 20dp target at density 2 (40 px) gives a scale of
        // 0.625.
        float scaleX = width / this.thumbWidth;
        float scaleY = height / this.thumbHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        this.smallThumb = Bitmap.createBitmap(this.smallThumb, 0, 0, this.thumbWidth, this.thumbHeight, matrix, true);
        this.bigThumb = Bitmap.createBitmap(this.bigThumb, 0, 0, this.thumbWidth, this.thumbHeight, matrix, true);
        // From here on, thumbWidth and thumbHeight are the scaled size used by measuring, hit
        // tests and drawing.
        this.thumbHeight = this.smallThumb.getHeight();
        this.thumbWidth = this.smallThumb.getWidth();
        // minX and maxX still hold their initial 10 and 810 here; onMeasure replaces them with the
        // real track bounds.
        this.smallPos = this.minX;
        this.bigPos = this.maxX;
        this.smallValue = this.minValue;
        this.bigValue = this.maxValue;
        // textSpace is added to, not replaced, so it accumulates on top of its initial 5.
        if (this.showLabels) {
            this.textSpace += Math.max(this.textSize, this.bigPosTextSpace + this.bigTextSize);
        } else {
            this.textSpace += this.textSize;
        }
    }

    /**
     * Adding 0.5 before truncating rounds to nearest: 10dp at density 1.75 gives 17.5 + 0.5 = 18.
     */
    public int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Values snap to steps of 100 from minValue, but the thumb positions themselves stay where the
     * finger left them. The listener fires on every call, even when the values did not change.
     */
    public void updateRange() {
        this.smallValue = toValue(this.smallPos);
        this.bigValue = toValue(this.bigPos);
        if (this.rangeListener != null) {
            this.rangeListener.onRangeChanged(this.smallValue, this.bigValue);
        }
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumbs rest bottomPadding above the bottom edge, with the track through their
        // centre.
        this.trackY = (getHeight() - this.bottomPadding) - (this.thumbHeight / 2);
        this.labelY = (this.trackY - (this.thumbHeight / 2)) - 10;

        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeWidth(this.lineWidth);
        this.linePaint.setColor(this.lineColor);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        // The stretch between the thumbs is drawn in lineColor, and the two outer stretches are
        // drawn next in highlightColor.
        canvas.drawLine(this.smallPos, this.trackY, this.bigPos, this.trackY, this.linePaint);
        this.linePaint.setColor(this.highlightColor);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(this.minX, this.trackY, this.smallPos, this.trackY, this.linePaint);
        canvas.drawLine(this.bigPos, this.trackY, this.maxX, this.trackY, this.linePaint);
        if(Objects.isNull(bitmapPaint))
            bitmapPaint = new Paint();
        // drawBitmap takes the top-left corner, so half the thumb size is subtracted to centre it
        // on the position.
        canvas.drawBitmap(this.smallThumb, this.smallPos - (this.thumbWidth / 2), this.trackY - (this.thumbHeight / 2), bitmapPaint);

        canvas.drawBitmap(this.bigThumb, this.bigPos - (this.thumbWidth / 2), this.trackY - (this.thumbHeight / 2), bitmapPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is measured first, and that sets trackLength, minX, maxX and both thumb positions.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Every path returns true, so the view keeps receiving the rest of the gesture.
        super.onTouchEvent(motionEvent);
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // The action is unmasked, so a second finger's pointer codes match no case and are
        // ignored.
        int action = motionEvent.getAction();
        boolean nearSmall = false;
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                this.draggingBig = false;
                this.draggingSmall = false;
                return true;
            } else if (action != MotionEvent.ACTION_MOVE) {
                return true;
            } else {
                if (this.draggingSmall) {
                    // The small thumb follows only while x stays at least one thumb width left of
                    // the big thumb and no more than half a thumb left of minX, and is then
                    // clamped to minX. With minX 30 and a thumb of 40, x 15 passes and becomes 30.
                    if (x <= this.bigPos - this.thumbWidth && x >= this.minX - (this.thumbWidth / 2)) {
                        this.smallPos = (int) x;
                        if (this.smallPos < this.minX) {
                            this.smallPos = this.minX;
                        }
                    } else {
                        return true;
                    }
                } else if (this.draggingBig) {
                    // Mirror of the small-thumb rule: at least one thumb width right of the small
                    // thumb, at most half a thumb past maxX, then clamped to maxX.
                    if (x >= this.smallPos + this.thumbWidth && x <= this.maxX + (this.thumbWidth / 2)) {
                        this.bigPos = (int) x;
                        if (this.bigPos > this.maxX) {
                            this.bigPos = this.maxX;
                        }
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        } else {
            // A press counts as on a thumb when it is within half a thumb height of trackY and
            // within half a thumb width of that thumb's centre.
            boolean onTrack = Math.abs(y - this.trackY) < this.thumbHeight / 2;
            if (Math.abs(x - this.smallPos) < this.thumbWidth / 2) {
                nearSmall = true;
            }
            boolean nearBig = Math.abs(x - this.bigPos) < this.thumbWidth / 2;
            // When both thumbs are in reach, the small one is taken.
            if (onTrack && nearSmall) {
                this.draggingSmall = true;
                return true;
            } else if (onTrack && nearBig) {
                this.draggingBig = true;
                return true;
            } else if (x >= this.minX && x <= this.smallPos - (this.thumbWidth / 2) && onTrack) {
                // 点击小圈圈左边的轨道，小圈圈跳到该位置
                this.smallPos = (int) x;
            } else if (x <= this.maxX && x >= this.bigPos + (this.thumbWidth / 2) && onTrack) {
                // 点击大圈圈右边的轨道，大圈圈跳到该位置
                this.bigPos = (int) x;
            } else {
                // Presses between the thumbs or off the track land here and change nothing.
                return true;
            }
        }
        // Reached after a drag step, or after a tap on the track outside the thumbs that made a
        // thumb jump there.
        updateRange();
        postInvalidate();
        return true;
    }

    /**
     * Receives values, not pixels, each a multiple of 100 added to minValue.
     */
    public interface OnRangeListener {
        void onRangeChanged(int smallValue, int bigValue);
    }

    /**
     * Stores the value only: the listener is not called, and the thumb moves at the next measure.
     */
    public void setBigRange(int value) {
        this.bigValue = value;
    }

    public void setOnRangeListener(OnRangeListener onRangeListener) {
        this.rangeListener = onRangeListener;
    }

    public void setSmallRange(int value) {
        this.smallValue = value;
    }
}
