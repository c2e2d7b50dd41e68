/*
 * Draws an equalizer view: a white background, a grid of numColumns by numRows cells, and a smooth
 * curve through points built from the GraphicsData list. Setting the rows or columns, or a size
 * change, recomputes the cell size and requests a redraw. onDraw places each point at its stored x
 * position and at a height scaled from its 0–1 value, then passes the points to PolyBezierPathUtil
 * to get the curve path. The data list must be set before the view draws with nonzero rows and
 * columns.
 */
package com.sylevex.musike;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class EqualizerGraphics extends View {

    private int numColumns, numRows;
    /**
     * Cell size in pixels, found by integer division of the view size. A 1000 px width with 3
     * columns gives 333, and any leftover pixels stay at the right edge.
     */
    private int cellWidth, cellHeight;
    private Paint blackPaint = new Paint();
    private Paint curvePaint = new Paint();

    /**
     * Points in drawing order; each gives a pixel x and a height as a fraction from 0 to 1.
     */
    ArrayList<GraphicsData> mGraphicsdata;

    public EqualizerGraphics(Context context) {
        this(context, null);
    }

    public EqualizerGraphics(Context context, AttributeSet attrs) {
        super(context, attrs);
        blackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setColor(getResources().getColor(R.color.colorAccent));
        curvePaint.setStrokeWidth(6);
        curvePaint.setAntiAlias(true);

    }

    public void setGraphicsdata(ArrayList<GraphicsData> dataArrayList)
    {
        mGraphicsdata = dataArrayList;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        calculateDimensions();
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
        calculateDimensions();
    }

    public int getNumRows() {
        return numRows;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateDimensions();
    }
    private void calculateDimensions() {
        // Skipped until both counts are at least 1, which also keeps the divisions below from
        // dividing by zero.
        if (numColumns < 1 || numRows < 1) {
            return;
        }

        cellWidth = getWidth() / numColumns;
        cellHeight = getHeight() / numRows;

        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);

        if (numColumns == 0 || numRows == 0) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // Draws only the interior lines: 4 columns give lines at 1, 2 and 3 cell widths, and the
        // outer edges are not drawn.
        for (int i = 1; i < numColumns; i++) {
            canvas.drawLine(i * cellWidth, 0, i * cellWidth, height, blackPaint);
            if(i==1 || i == numColumns-1){
                Log.d("TAG", "Got Columns");
            }
        }

        for (int i = 1; i < numRows; i++) {
            canvas.drawLine(0, i * cellHeight, width, i * cellHeight, blackPaint);
            if(i==1 || i == numRows-1){
                Log.d("TAG", "Got Rows");
            }
        }

        Path graphicsPath = new Path();
        int gap = 30;
        // Usable curve height leaves a 30 px margin at the top and the bottom.
        int maxHeight = getHeight() - (gap *2);


        PolyBezierPathUtil polyBezierPathUtil = new PolyBezierPathUtil();
        ArrayList<EPointF> knots = new ArrayList<EPointF>();

        for(int i = 0 ; i < mGraphicsdata.size();i++)
        {
            // The stored position is used directly as a pixel x, truncated to an int.
            int xpos = (int) mGraphicsdata.get(i).getPos();
            // Values map upward from the bottom margin. With height 400, gap 30 and so maxHeight
            // 340, value 0 gives y 370, 0.5 gives 200 and 1 gives 30.
            int ypos = (int) (height - (mGraphicsdata.get(i).getValue() * maxHeight) - gap);

            knots.add(new EPointF(xpos, ypos));
        }
        /*
        * Draw Custom Curve
        * --------------------------
        * */
        canvas.drawPath(polyBezierPathUtil.computePathThroughKnots(knots),curvePaint);
    }

    public static class GraphicsData
    {
        private float mPos;
        private float mValue;

        public GraphicsData(float pos,int value,int maxValue)
        {
            mPos = pos;
            // Casting to float first avoids integer division, so 50 of 100 gives 0.5. A maxValue
            // of 0 gives infinity or NaN rather than an exception.
            mValue = (float) value / maxValue;
        }

        public float getPos() {
            return mPos;
        }

        public float getValue() {
            return mValue;
        }
    }
}
