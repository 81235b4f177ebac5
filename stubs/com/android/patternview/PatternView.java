// Stand-in for the pattern-lock view (com.android.patternview.PatternView). A 3x3 grid of dots
// over the view's content area (inside padding): cell = row * 3 + col, 0 top-left to 8
// bottom-right, the centre of each cell's third of the width and height being its dot. A touch
// point takes a cell when it lies within 0.4 of the smaller cell side from that centre. DOWN
// starts a new drawing, DOWN/MOVE/UP points add the cells they hit (each once), UP ends it and
// calls onPatternDetected() if any cell was drawn.
package com.android.patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PatternView extends View {

    // told when a drawing ends
    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    private static final int DOT_COLOR = 0xFFBDBDBD;
    private static final int DRAWN_COLOR = 0xFF2196F3;

    private final ArrayList<Integer> cells = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternDetectedListener listener;
    private boolean drawing;
    private float fingerX;
    private float fingerY;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setColor(DRAWN_COLOR);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        this.listener = listener;
    }

    // the drawn cells (0-8) in drawing order
    public List<Integer> getPattern() {
        return new ArrayList<>(cells);
    }

    // the drawn cells as their digits, e.g. "0125"
    public String getPatternString() {
        StringBuilder pattern = new StringBuilder();
        for (int cell : cells) {
            pattern.append(cell);
        }
        return pattern.toString();
    }

    // clears the drawing
    public void clearPattern() {
        cells.clear();
        drawing = false;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centreX(int cell) {
        return getPaddingLeft() + (cell % 3 + 0.5f) * cellWidth();
    }

    private float centreY(int cell) {
        return getPaddingTop() + (cell / 3 + 0.5f) * cellHeight();
    }

    // the cell whose dot area holds x,y, or -1
    private int cellAt(float x, float y) {
        int col = (int) Math.floor((x - getPaddingLeft()) / cellWidth());
        int row = (int) Math.floor((y - getPaddingTop()) / cellHeight());
        if (col < 0 || col > 2 || row < 0 || row > 2) {
            return -1;
        }
        int cell = row * 3 + col;
        float radius = 0.4f * Math.min(cellWidth(), cellHeight());
        return Math.hypot(x - centreX(cell), y - centreY(cell)) <= radius ? cell : -1;
    }

    private void follow(float x, float y) {
        int cell = cellAt(x, y);
        if (cell >= 0 && !cells.contains(cell)) {
            cells.add(cell);
        }
        fingerX = x;
        fingerY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cells.clear();
                drawing = true;
                follow(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    follow(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                follow(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                follow(event.getX(), event.getY());
                drawing = false;
                if (!cells.isEmpty() && listener != null) {
                    listener.onPatternDetected();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dot = 0.12f * Math.min(cellWidth(), cellHeight());
        pathPaint.setStrokeWidth(dot / 2);
        for (int i = 1; i < cells.size(); i++) {
            canvas.drawLine(centreX(cells.get(i - 1)), centreY(cells.get(i - 1)),
                    centreX(cells.get(i)), centreY(cells.get(i)), pathPaint);
        }
        if (drawing && !cells.isEmpty()) {
            int last = cells.get(cells.size() - 1);
            canvas.drawLine(centreX(last), centreY(last), fingerX, fingerY, pathPaint);
        }
        for (int cell = 0; cell < 9; cell++) {
            boolean drawn = cells.contains(cell);
            dotPaint.setColor(drawn ? DRAWN_COLOR : DOT_COLOR);
            canvas.drawCircle(centreX(cell), centreY(cell), drawn ? dot * 1.5f : dot, dotPaint);
        }
    }
}
