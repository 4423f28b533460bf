/*
 * Draws a grid of dots for pattern entry and turns a drag across them into a string of cell
 * indices. The constructors set defaults, read styled attributes and build three paints.
 * onSizeChanged creates a square offscreen bitmap, and onDraw fills it through drawGrid, which
 * also rebuilds cellRects, the hit boxes the touch code tests. onTouchEvent records each newly
 * entered cell and extends path between cell centers; on lift it hands the indices to the listener
 * and clears them. cellRects exists only after the first draw, so touch handling depends on the
 * view having been sized and drawn.
 */
package plus.applock.app.giantmobile.com.applockplus.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import plus.applock.app.giantmobile.com.applockplus.AppStyleables;

public class PatternView extends View {
    /**
     * drawGrid sizes cells from rows alone, so cols changes how many dots each line gets but not
     * their spacing.
     */
    private int cols, rows;

    private Paint pointPaint, pathPaint, ringPaint;

    /**
     * pointRadius is the dot radius in pixels; each ring is drawn at five times it, which is 110
     * at the default of 22.
     */
    private int pathColor,
            pointColor,
            pointTouchColor,
            pointRadius;

    /**
     * While true, each paint built afterwards takes pendingColor instead of its own color.
     */
    private boolean pendingInput;

    private float pathSize;

    private int pointColorAlpha, pathColorAlpha;
    private int pendingColor;

    /**
     * True once path has a start point in the current gesture, so that a move can draw a segment
     * from it.
     */
    boolean drawing;

    /**
     * Holds the center-to-center segments of the current gesture. It is drawn straight onto the
     * view canvas, not into the bitmap, and is rewound on lift or cancel.
     */
    private Path path;

    /**
     * Offscreen canvas over bitmap that drawGrid paints into; both are replaced on every size
     * change.
     */
    private Canvas canvas;

    private Bitmap bitmap;

    private OnPatternDrawCompletedListener listener;
    /**
     * Holds the hit boxes in drawGrid's loop order; a box's position in the list is the index
     * written to hitSequence.
     */
    private ArrayList<Rect> cellRects;
    // Indices of the touched cells, each prefixed with '#'
    private String hitSequence;
    private float strokeWidth;

    public PatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rows = 3;
        cols = 3;
        pathColor = Color.WHITE;
        pointColor = Color.WHITE;
        pointTouchColor = Color.WHITE;
        pointRadius = 22;
        pendingInput = false;
        pathSize = 15;
        pointColorAlpha = 255;
        pathColorAlpha = 255;
        pendingColor = Color.RED;
        drawing = false;
        hitSequence = "";
        strokeWidth = 1;
        // Attributes override the defaults above. The paints are built afterwards so they pick up
        // the final colors.
        readAttributes(context, attrs);
        initRingPaint();
        initPointPaint();
        initPathPaint();
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = 3;
        cols = 3;
        pathColor = Color.WHITE;
        pointColor = Color.WHITE;
        pointTouchColor = Color.WHITE;
        pointRadius = 22;
        pendingInput = false;
        pathSize = 15;
        pointColorAlpha = 255;
        pathColorAlpha = 255;
        pendingColor = Color.RED;
        drawing = false;
        hitSequence = "";
        strokeWidth = 1;
        readAttributes(context, attrs);
        initRingPaint();
        initPointPaint();
        initPathPaint();
    }

    /**
     * Without an AttributeSet there is nothing to read, so the defaults set here stand.
     */
    public PatternView(Context context) {
        super(context);
        rows = 3;
        cols = 3;
        pathColor = Color.WHITE;
        pointColor = Color.WHITE;
        pointTouchColor = Color.WHITE;
        pointRadius = 22;
        pendingInput = false;
        pathSize = 15;
        pointColorAlpha = 255;
        pathColorAlpha = 255;
        pendingColor = Color.RED;
        drawing = false;
        hitSequence = "";
        strokeWidth = 1;
        initRingPaint();
        initPointPaint();
        initPathPaint();
    }

    /**
     * Appends '#' and the index, so hits 0, 4 and 8 give "#0#4#8". addHitPoint checks isHit before
     * calling.
     */
    private void recordHit(int index) {
        if (!hitSequence.contains("" + index)) {
            hitSequence += "#" + index;
        }
    }

    private void clearHits() {
        hitSequence = "";
    }


    /**
     * Each value is read by its position in AppStyleables.Styleable.PatternView and passed to the
     * setter on the same line, with the constructor default as the fallback. The array is recycled
     * once everything is read.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, AppStyleables.Styleable.PatternView);

        setPattern_col(ta.getInt(9, 3));
        setPattern_row(ta.getInt(8, 3));
        setPattern_path_color(ta.getColor(0, Color.WHITE));
        setPattern_point_color(ta.getColor(3, Color.WHITE));
        setPattern_point_touch_color(ta.getColor(5, Color.WHITE));
        setPattern_point_radius(ta.getInt(6, 22));
        setPattern_path_size(ta.getFloat(1, 15));
        setPattern_point_color_alpha(ta.getInt(4, 255));
        setPattern_path_color_alpha(ta.getInt(2, 255));
        setPattern_pending_color(ta.getInt(10, Color.RED));
        ta.recycle();
    }

    /**
     * Runs on every onDraw, rebuilding cellRects and painting the rings and dots into the
     * offscreen canvas without clearing it first. Spacing comes from the width only. At width 600
     * with 3 rows, cellSize is 150 and x and y become 150. The dots then sit at 150, 300 and 450
     * on each axis, and the first box is (100,100,200,200), a third of cellSize out from its
     * center.
     */
    private void drawGrid(Canvas canvas) {
        cellRects = new ArrayList<>();

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        int cellSize = (canvasWidth) / (getPattern_row() + 1);
        int startX = cellSize / 2;
        int startY = cellSize / 2;
        Rect cellRect;
        // Rebuilt on each draw, so the dots follow any color, alpha or pending change made since
        // the last draw.
        initPointPaint();
        for (int i = 1; i <= getPattern_row(); i++) {
            int x = startX;
            int y = startY;

            x = x + cellSize / 2;
            y = y + cellSize / 2;
            for (int j = 1; j <= getPattern_col(); j++) {
                // Box (i, j) is centered at (x*i, y*j), so list index (i-1)*cols+(j-1) walks down
                // the first column first. On a 3x3 grid at width 600, index 1 is centered at
                // (150,300) and index 4 at (300,300).
                cellRect = new Rect(x * i - cellSize / 3, y * j - cellSize / 3, x * i + cellSize / 3, y * j + cellSize / 3);

                cellRects.add(cellRect);
                // The ring swaps i and j relative to the dot and the box; on a grid with equal
                // rows and cols, both sets cover the same centers.
                canvas.drawCircle(x * j, y * i, getPattern_point_radius() * 5, ringPaint);
                canvas.drawCircle(x * i, y * j, getPattern_point_radius(), pointPaint);
            }
        }
    }

    /**
     * Truncates the touch to whole pixels and finds the first box that contains it. It returns
     * true only for a cell not hit before, so a finger resting in a visited cell adds nothing and
     * draws no segment.
     */
    private boolean addHitPoint(PointF p) {
        Point ip = new Point((int) p.x, (int) p.y);
        int index = 0;
        boolean result = false;
        for (Rect r : cellRects) {
            if (r.contains(ip.x, ip.y)) {
                if (!isHit(index)) {
                    recordHit(index);
                    result = true;
                }
                break;
            }
            index++;
        }

        return result;
    }

    /**
     * Returns the center of the box under the point, or the point itself when no box holds it.
     * Callers use it only after addHitPoint has succeeded.
     */
    private PointF snapToCellCenter(PointF p) {
        Point ip = new Point((int) p.x, (int) p.y);
        PointF result = p;
        for (Rect r : cellRects) {
            if (r.contains(ip.x, ip.y)) {
                result = new PointF(r.centerX(), r.centerY());
                break;
            }
        }
        return result;
    }

    /**
     * setColor also replaces the alpha, so in the pending state pendingColor's own alpha applies
     * instead of pointColorAlpha.
     */
    private void initPointPaint() {
        pointPaint = new Paint();
        pointPaint.setColor(getPattern_point_color());
        pointPaint.setAntiAlias(true);
        pointPaint.setDither(true);
        pointPaint.setAlpha(getPattern_point_color_alpha());
        pointPaint.setStrokeWidth(strokeWidth);
        if (isPendingInput()) {
            pointPaint.setColor(getPattern_pending_color());
        }
    }

    private boolean isHit(int index) {
        return hitSequence.contains("#" + index);
    }

    /**
     * Only the constructors build this paint, so setPendingInput does not recolor the rings.
     */
    private void initRingPaint() {
        ringPaint = new Paint();
        ringPaint.setColor(getPattern_point_color());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setAlpha(getPattern_point_color_alpha());
        ringPaint.setStrokeWidth(strokeWidth);
        if (isPendingInput()) {
            ringPaint.setColor(getPattern_pending_color());
        }
    }

    /**
     * Also replaces path with an empty one, so a rebuild in mid-gesture drops the segments drawn
     * so far.
     */
    private void initPathPaint() {
        path = new Path();
        pathPaint = new Paint();
        pathPaint.setColor(getPattern_path_color());
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(getPattern_path_size());
        pathPaint.setAlpha(getPattern_path_color_alpha());
        if (isPendingInput()) {
            pathPaint.setColor(getPattern_pending_color());
        }
    }

    public boolean isPendingInput() {
        return pendingInput;
    }

    public int getPattern_col() {
        return cols;
    }

    public int getPattern_path_color() {
        return pathColor;
    }

    public int getPattern_path_color_alpha() {
        return pathColorAlpha;
    }

    public float getPattern_path_size() {
        return pathSize;
    }

    public int getPattern_pending_color() {
        return pendingColor;
    }

    public int getPattern_point_color() {
        return pointColor;
    }

    public int getPattern_point_color_alpha() {
        return pointColorAlpha;
    }

    public int getPattern_point_radius() {
        return pointRadius;
    }

    public int getPattern_point_touch_color() {
        return pointTouchColor;
    }

    public int getPattern_row() {
        return rows;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return super.onDragEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap accumulates because drawGrid paints over it without clearing. It is then
        // copied to the view canvas, and the live path goes on top.
        drawGrid(this.canvas);
        try {
            canvas.drawBitmap(bitmap, 0, 0, pointPaint);
            canvas.clipRect(this.canvas.getClipBounds());
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.drawPath(path, pathPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap is w by w, square from the width, matching drawGrid, which also sizes from
        // the width.
        bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any action not listed, such as a second pointer, reaches default and returns false with
        // no redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PointF p = new PointF(event.getX(), event.getY());
                // A gesture that starts outside every cell leaves drawing false; the first cell
                // entered while moving then becomes the start point, with no segment.
                if (addHitPoint(p)) {
                    p = snapToCellCenter(p);
                    path.reset();
                    path.moveTo(p.x, p.y);
                    drawing = true;
                } else {
                    drawing = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                p = new PointF(event.getX(), event.getY());
                if (addHitPoint(p)) {
                    p = snapToCellCenter(p);

                    // Segments join cell centers only. At width 600, entering cell 0 and then cell
                    // 4 adds a line from (150,150) to (300,300).
                    if (drawing) {
                        path.lineTo(p.x, p.y);
                        path.moveTo(p.x, p.y);
                    } else {
                        path.moveTo(p.x, p.y);
                        drawing = true;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                path.rewind();
                // The markers are stripped before reporting, so "#0#4#8" reaches the listener as
                // "048". A gesture that hit nothing reports nothing, and the hits are cleared
                // either way.
                if (hitSequence.trim().length() > 0) {
                    if (listener != null)
                        listener.onPatternDrawCompleted(hitSequence.replace("#", ""));
                    Log.i("ContentValues", "String->" + hitSequence);
                }
                clearHits();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken away reports nothing and leaves no hits for the next one.
                path.rewind();
                clearHits();
                break;
            default:
                return false;
        }

        // Every handled action redraws, including a move that hit no new cell.
        invalidate();
        return true;
    }

    public void setOnPatternDrawCompletedListener(OnPatternDrawCompletedListener listener) {
        this.listener = listener;
    }

    public void setPattern_col(int cols) {
        this.cols = cols;
    }

    /**
     * The setters only store values; paints pick them up at their next rebuild, and the point
     * paint is rebuilt on every draw.
     */
    public void setPattern_path_color(int pathColor) {
        this.pathColor = pathColor;
    }

    public void setPattern_path_color_alpha(int pathColorAlpha) {
        this.pathColorAlpha = pathColorAlpha;
    }

    public void setPattern_path_size(float pathSize) {
        this.pathSize = pathSize;
    }

    public void setPattern_pending_color(int pendingColor) {
        this.pendingColor = pendingColor;
    }

    public void setPattern_pending_input(boolean pendingInput) {
        this.pendingInput = pendingInput;
    }

    public void setPattern_point_color(int pointColor) {
        this.pointColor = pointColor;
    }

    public void setPattern_point_color_alpha(int pointColorAlpha) {
        this.pointColorAlpha = pointColorAlpha;
    }

    public void setPattern_point_radius(int pointRadius) {
        this.pointRadius = pointRadius;
    }

    public void setPattern_point_touch_color(int pointTouchColor) {
        this.pointTouchColor = pointTouchColor;
    }

    public void setPattern_row(int rows) {
        this.rows = rows;
    }

    /**
     * Rebuilds the point and path paints so the next draw uses pendingColor or the normal colors;
     * this also empties path.
     */
    public void setPendingInput(boolean pendingInput) {
        setPattern_pending_input(pendingInput);
        initPointPaint();
        initPathPaint();
        invalidate();

    }

    /**
     * Receives the cell indices in touch order with the markers removed, once for each lifted
     * gesture that hit at least one cell.
     */
    public interface OnPatternDrawCompletedListener {
        void onPatternDrawCompleted(String data);
    }
}
