/*
 * Draws a ring chart of app usage: the use-rate number and a "Use Rate" label in the middle, up to
 * five coloured arcs whose sweeps come from UsageStatistics, and white wedges that cut gaps at the
 * slice boundaries. onMeasure fixes arcBounds. Each onDraw recomputes centre and radii from the
 * width in updateGeometry and queries UsageStatistics again, so the chart follows the data on
 * every redraw. Centre and radii use only the width, so the drawing assumes a square view.
 */
package com.torletor.hi.app.messenger.statistic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.torletor.hi.app.messenger.R;

public class Chart extends View {
    private float[]  usageValues;
    /**
     * Used as degrees: on the outer radius each gap spans sliceGap on both sides of a boundary.
     */
    private float    sliceGap    = 2;                                                                                                                                       // 饼块之间的距离
    /**
     * Ring thickness, 28dp converted to pixels; set once here and read by onMeasure and
     * updateGeometry.
     */
    private float    strokeWidth;
    private Paint    textPaint;
    private Paint    arcPaint;
    private Paint    fillPaint;
    private RectF    arcBounds;
    /**
     * Boundary angle for the gap wedges in the sin/cos frame used below, where x follows sin and y
     * follows cos. In that frame -180 is the top of the circle, and decreasing values move
     * clockwise.
     */
    private float    startAngle;
    private float    radius;
    private float    centerX;
    /**
     * Radians added on each side at the inner radius, on top of sliceGap, so the wedge is
     * angularly wider toward the centre.
     */
    private float    centerY;
    private float    gapAngle;
    // 饼块的小三角的点
    private Path     slicePath;
    // 外层半径
    float            outerRadius;
    // 内层半径
    float            innerRadius;
    /**
     * Inner edge of the stroke: arcBounds is inset by half the stroke width, so the stroke lies
     * between strokeRadius and radius.
     */
    private float    strokeRadius;
    /**
     * The four corners of the current gap wedge, overwritten for each boundary.
     */
    private float    outerStartX;
    private float    outerStartY;
    private float    outerEndX;
    private float    outerEndY;
    private float    innerStartX;
    private float    innerStartY;
    private float    innerEndX;
    private float    innerEndY;

    private Context context;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Empty until the first onDraw that finds apps; the sweep angles then replace it.
        usageValues = new float[] {};
        strokeWidth = DisplayUtils.dpToPx(getResources(), 28f);
        textPaint = new Paint();
        arcPaint = new Paint();
        arcPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        drawCenterText(canvas);
        updateGeometry();

        // With no apps only the centre text is drawn. Index 0 is read without a check, so the code
        // relies on getSweepAngles returning at least one value whenever the count is positive.
        if (UsageStatistics.getAppCount(context) > 0) {
            usageValues = UsageStatistics.getSweepAngles(context);

            // drawArc measures degrees clockwise from three o'clock, so -91 starts one degree
            // counterclockwise of the top; each arc begins where the previous one ended.
            float currentStartAngle = -91;

            arcPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            canvas.drawArc(arcBounds, currentStartAngle, usageValues[0], false, arcPaint);
            currentStartAngle += usageValues[0];
            // Only the first five values are drawn, and indexes 1 and 4 share the same red.
            if (usageValues.length > 1) {
                arcPaint.setColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                canvas.drawArc(arcBounds, currentStartAngle, usageValues[1], false, arcPaint);
                currentStartAngle += usageValues[1];
            }
            if (usageValues.length > 2) {
                arcPaint.setColor(ContextCompat.getColor(context, android.R.color.holo_green_light));
                canvas.drawArc(arcBounds, currentStartAngle, usageValues[2], false, arcPaint);
                currentStartAngle += usageValues[2];
            }
            if (usageValues.length > 3) {
                arcPaint.setColor(ContextCompat.getColor(context, R.color.blue_bg));
                canvas.drawArc(arcBounds, currentStartAngle, usageValues[3], false, arcPaint);
                currentStartAngle += usageValues[3];
            }
            if (usageValues.length > 4) {
                arcPaint.setColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                canvas.drawArc(arcBounds, currentStartAngle, usageValues[4], false, arcPaint);
            }

            // 绘制饼块的分隔的小三角
            if (usageValues.length > 1) {
                // Paint and path are created on the first multi-slice draw and reused afterwards.
                if (fillPaint == null) {
                    fillPaint = new Paint();
                    fillPaint.setColor(Color.WHITE);
                    fillPaint.setStyle(Paint.Style.FILL);
                }
                if (slicePath == null) {
                    slicePath = new Path();
                    slicePath.setFillType(Path.FillType.EVEN_ODD);
                }
                // Reset once per draw. Each later boundary appends another closed quadrilateral,
                // so every drawPath call repaints the earlier wedges as well.
                slicePath.reset();
                // At -180, sin is 0 and cos is -1, giving (centerX, centerY - outerRadius), the
                // top. After a 90-degree slice the angle is -270, where sin is 1 and cos is 0,
                // giving the three o'clock point where that arc ends.
                startAngle = -180;
                // 计算第一个小三角的点的在圆上的位置
                outerStartX = (float) (centerX + outerRadius
                        * Math.sin(Math.toRadians(startAngle - sliceGap)));
                outerStartY = (float) (centerY + outerRadius
                        * Math.cos(Math.toRadians(startAngle - sliceGap)));
                outerEndX = (float) (centerX + outerRadius
                        * Math.sin(Math.toRadians(startAngle + sliceGap)));
                outerEndY = (float) (centerY + outerRadius
                        * Math.cos(Math.toRadians(startAngle + sliceGap)));
                // toRadians is applied before gapAngle is subtracted, since gapAngle is already in
                // radians; the inner corners therefore sit gapAngle further out than the outer
                // ones.
                innerStartX = (float) (centerX + innerRadius
                        * Math.sin(Math.toRadians(startAngle - sliceGap) - gapAngle));
                innerStartY = (float) (centerY + innerRadius
                        * Math.cos(Math.toRadians(startAngle - sliceGap) - gapAngle));
                innerEndX = (float) (centerX + innerRadius
                        * Math.sin(Math.toRadians(startAngle + sliceGap) + gapAngle));
                innerEndY = (float) (centerY + innerRadius
                        * Math.cos(Math.toRadians(startAngle + sliceGap) + gapAngle));
                slicePath.moveTo(outerStartX, outerStartY);
                slicePath.lineTo(outerEndX, outerEndY);
                slicePath.lineTo(innerEndX, innerEndY);
                slicePath.lineTo(innerStartX, innerStartY);
                slicePath.close();
                canvas.drawPath(slicePath, fillPaint);
                // Moves to the end of slice 0 for the second wedge. Later blocks subtract slices 1
                // to 3 the same way, each only when a following slice exists.
                startAngle = startAngle - usageValues[0];

                // 2
                outerStartX = (float) (centerX + outerRadius
                        * Math.sin(Math.toRadians(startAngle - sliceGap)));
                outerStartY = (float) (centerY + outerRadius
                        * Math.cos(Math.toRadians(startAngle - sliceGap)));
                outerEndX = (float) (centerX + outerRadius
                        * Math.sin(Math.toRadians(startAngle + sliceGap)));
                outerEndY = (float) (centerY + outerRadius
                        * Math.cos(Math.toRadians(startAngle + sliceGap)));
                innerStartX = (float) (centerX + innerRadius
                        * Math.sin(Math.toRadians(startAngle - sliceGap) - gapAngle));
                innerStartY = (float) (centerY + innerRadius
                        * Math.cos(Math.toRadians(startAngle - sliceGap) - gapAngle));
                innerEndX = (float) (centerX + innerRadius
                        * Math.sin(Math.toRadians(startAngle + sliceGap) + gapAngle));
                innerEndY = (float) (centerY + innerRadius
                        * Math.cos(Math.toRadians(startAngle + sliceGap) + gapAngle));
                slicePath.moveTo(outerStartX, outerStartY);
                slicePath.lineTo(outerEndX, outerEndY);
                slicePath.lineTo(innerEndX, innerEndY);
                slicePath.lineTo(innerStartX, innerStartY);
                slicePath.close();
                canvas.drawPath(slicePath, fillPaint);

            }
            if (usageValues.length > 2) {
                startAngle = startAngle - usageValues[1];
                // 计算第2个小三角的点的在圆上的位置
                outerStartX = (float) (centerX + outerRadius
                        * Math.sin(Math.toRadians(startAngle - sliceGap)));
                outerStartY = (float) (centerY + outerRadius
                        * Math.cos(Math.toRadians(startAngle - sliceGap)));
                outerEndX = (float) (centerX + outerRadius
                        * Math.sin(Math.toRadians(startAngle + sliceGap)));
                outerEndY = (float) (centerY + outerRadius
                        * Math.cos(Math.toRadians(startAngle + sliceGap)));
                innerStartX = (float) (centerX + innerRadius
                        * Math.sin(Math.toRadians(startAngle - sliceGap) - gapAngle));
                innerStartY = (float) (centerY + innerRadius
                        * Math.cos(Math.toRadians(startAngle - sliceGap) - gapAngle));
                innerEndX = (float) (centerX + innerRadius
                        * Math.sin(Math.toRadians(startAngle + sliceGap) + gapAngle));
                innerEndY = (float) (centerY + innerRadius
                        * Math.cos(Math.toRadians(startAngle + sliceGap) + gapAngle));
                slicePath.moveTo(outerStartX, outerStartY);
                slicePath.lineTo(outerEndX, outerEndY);
                slicePath.lineTo(innerEndX, innerEndY);
                slicePath.lineTo(innerStartX, innerStartY);
                slicePath.close();
                canvas.drawPath(slicePath, fillPaint);

            }
            if (usageValues.length > 3) {
                startAngle = startAngle - usageValues[2];

                // 3
                outerStartX = (float) (centerX + outerRadius
                        * Math.sin(Math.toRadians(startAngle - sliceGap)));
                outerStartY = (float) (centerY + outerRadius
                        * Math.cos(Math.toRadians(startAngle - sliceGap)));
                outerEndX = (float) (centerX + outerRadius
                        * Math.sin(Math.toRadians(startAngle + sliceGap)));
                outerEndY = (float) (centerY + outerRadius
                        * Math.cos(Math.toRadians(startAngle + sliceGap)));
                innerStartX = (float) (centerX + innerRadius
                        * Math.sin(Math.toRadians(startAngle - sliceGap) - gapAngle));
                innerStartY = (float) (centerY + innerRadius
                        * Math.cos(Math.toRadians(startAngle - sliceGap) - gapAngle));
                innerEndX = (float) (centerX + innerRadius
                        * Math.sin(Math.toRadians(startAngle + sliceGap) + gapAngle));
                innerEndY = (float) (centerY + innerRadius
                        * Math.cos(Math.toRadians(startAngle + sliceGap) + gapAngle));
                slicePath.moveTo(outerStartX, outerStartY);
                slicePath.lineTo(outerEndX, outerEndY);
                slicePath.lineTo(innerEndX, innerEndY);
                slicePath.lineTo(innerStartX, innerStartY);
                slicePath.close();
                canvas.drawPath(slicePath, fillPaint);

            }

            if (usageValues.length > 4) {
                startAngle = startAngle - usageValues[3];

                // 4
                outerStartX = (float) (centerX + outerRadius
                        * Math.sin(Math.toRadians(startAngle - sliceGap)));
                outerStartY = (float) (centerY + outerRadius
                        * Math.cos(Math.toRadians(startAngle - sliceGap)));
                outerEndX = (float) (centerX + outerRadius
                        * Math.sin(Math.toRadians(startAngle + sliceGap)));
                outerEndY = (float) (centerY + outerRadius
                        * Math.cos(Math.toRadians(startAngle + sliceGap)));
                innerStartX = (float) (centerX + innerRadius
                        * Math.sin(Math.toRadians(startAngle - sliceGap) - gapAngle));
                innerStartY = (float) (centerY + innerRadius
                        * Math.cos(Math.toRadians(startAngle - sliceGap) - gapAngle));
                innerEndX = (float) (centerX + innerRadius
                        * Math.sin(Math.toRadians(startAngle + sliceGap) + gapAngle));
                innerEndY = (float) (centerY + innerRadius
                        * Math.cos(Math.toRadians(startAngle + sliceGap) + gapAngle));
                slicePath.moveTo(outerStartX, outerStartY);
                slicePath.lineTo(outerEndX, outerEndY);
                slicePath.lineTo(innerEndX, innerEndY);
                slicePath.lineTo(innerStartX, innerStartY);
                slicePath.close();
                canvas.drawPath(slicePath, fillPaint);
            }

        }
    }

    /**
     * Draws the rate centred horizontally, then the label below it. The number uses 24sp when the
     * rate is positive and 30sp when it is zero or less.
     */
    private void drawCenterText(Canvas canvas) {
        if (UsageStatistics.getUseRate(context) > 0) {
            textPaint.setTextSize(DisplayUtils.spToPx(getResources(), 24f));
        } else {
            textPaint.setTextSize(DisplayUtils.spToPx(getResources(), 30f));
        }
        textPaint.setColor(ContextCompat.getColor(context, R.color.dark_gray_text));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // ascent is negative, so this sum is the descent minus the height above the baseline.
        // Subtracting half of it lowers the baseline until the glyphs are centred on the view's
        // middle, with the width standing in for the height.
        float fontHeight = fontMetrics.descent + fontMetrics.ascent;
        float perVerticalLoc = getWidth() / 2f - fontHeight / 2;

        String useRateValue = Integer.toString(UsageStatistics.getUseRate(getContext()));
        canvas.drawText(useRateValue,
                (getWidth() - textPaint.measureText(useRateValue)) / 2, perVerticalLoc, textPaint);

        textPaint.setColor(ContextCompat.getColor(context, R.color.gray_text));
        textPaint.setTextSize(DisplayUtils.spToPx(getResources(), 14f));
        fontMetrics = textPaint.getFontMetrics();
        fontHeight = fontMetrics.descent + fontMetrics.ascent;
        // fontHeight is negative again, so subtracting it moves the label baseline down by the
        // label's ascent minus its descent, plus an 8dp gap.
        perVerticalLoc = perVerticalLoc - fontHeight + DisplayUtils.dpToPx(getResources(), 8f);
        String useRateString = "Use Rate";
        canvas.drawText(useRateString,
                (getWidth() - textPaint.measureText(useRateString)) / 2, perVerticalLoc, textPaint);
    }

    /**
     * Recomputed on every draw from the current width. The wedge radii reach 5px past both edges
     * of the stroke so the wedges cover it fully. Example: width 600 and a 56px stroke give radius
     * 300, strokeRadius 244, outerRadius 305 and innerRadius 239.
     */
    private void updateGeometry() {
        radius = getWidth() / 2f;
        strokeRadius = radius - strokeWidth;
        outerRadius = (radius + 5);
        innerRadius = (strokeRadius - 5);

        centerX = getWidth() / 2f;
        centerY = centerX;

        // Equals asin(sin(sliceGap) * strokeWidth / strokeRadius), since radius minus strokeRadius
        // is the stroke width. With the numbers above, sin of 2 degrees is about 0.0349; times 56
        // / 244 that is about 0.0080, so gapAngle is near 0.46 degrees.
        gapAngle = (float) Math.asin(
                (float) (Math.sin(Math.toRadians(sliceGap)) * radius
                        - (float) (Math.sin(Math.toRadians(sliceGap)) * strokeRadius))
                        / strokeRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes from the specs whatever their mode, so the view fills what the parent
        // offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        // Insetting by half the stroke keeps the outer edge of each arc on the view's edge, since
        // a stroke is centred on its path.
        arcBounds.set(strokeWidth / 2, strokeWidth / 2, MeasureSpec.getSize(widthMeasureSpec)
                - strokeWidth / 2, MeasureSpec.getSize(heightMeasureSpec) - strokeWidth / 2);
    }

}
