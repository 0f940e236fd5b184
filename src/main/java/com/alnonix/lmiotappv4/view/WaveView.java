/*
 * Draws a fill-level indicator. A pre-rendered bitmap of two offset sine waves is used as a
 * repeating shader and clipped to a circle or a square. createWaveShader paints that bitmap
 * whenever the view gets a nonzero size. onDraw then scales and shifts the shader with the four
 * ratio fields, so changing the level or phase only needs a setter and the redraw it triggers. The
 * bitmap holds a fixed amplitude of 5% of the height and one wave per width, and every ratio is
 * applied relative to those values.
 */
package com.alnonix.lmiotappv4.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.alnonix.lmiotappv4.R;

public class WaveView extends View {

    //默认的波的背景颜色
    public static final int DEFAULT_BACK_COLOR = Color.parseColor("#28FFFFFF");
    //默认的波的前景颜色
    public static final int DEFAULT_FRONT_COLOR = Color.parseColor("#3CFFFFFF");
    //默认形状
    public static final ShapeType DEFAULT_SHAPE_TYPE = ShapeType.CIRCLE;

    /**
     * Wave height as a fraction of the view height. 0.05 matches the amplitude painted into the
     * bitmap, so onDraw scales vertically by amplitudeRatio / 0.05.
     */
    private float amplitudeRatio = 0.05f;
    private float waveLengthRatio = 1.0f;
    /**
     * Share of the height filled with water, measured from the bottom. 0.5 keeps the bitmap's mean
     * line at mid-height.
     */
    private float waterLevelRatio = 0.5f;
    /**
     * Horizontal shift in view widths. With waveLengthRatio 1, a shift of 1 moves the wave by one
     * whole tile and looks the same as 0.
     */
    private float waveShiftRatio = 0.0f;
    /**
     * Both colors are used only when createWaveShader paints the bitmap.
     */
    private int backColor = DEFAULT_BACK_COLOR;
    private int frontColor = DEFAULT_FRONT_COLOR;
    //是否显示波
    private boolean showWave;
    //View的形状
    private ShapeType shapeType = DEFAULT_SHAPE_TYPE;
    //波的着色器
    private BitmapShader waveShader;
    //着色器变形的矩阵
    private Matrix shaderMatrix;
    //绘制波的画笔
    private Paint wavePaint;
    //绘制边框的画笔
    private Paint borderPaint;
    //绘制Circle的画笔
    private Paint circlePaint;
    //控件的宽度
    private float viewWidth;
    //角速度的大小（角速度影响一个周期内波的个数）
    private double omega;
    //波的振幅，根据WaveView的高度计算得到
    private float amplitude;
    /**
     * Mean line of the painted wave. It is also the pivot of the vertical scale, so amplitude
     * changes keep that line in place.
     */
    private float centerY;

    /**
     * With this constructor showWave keeps its default of false, so nothing is drawn until
     * setShowWave(true) is called.
     */
    public WaveView(Context context) {
        super(context);
        initPaints();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    /**
     * Attributes are read by index into R.styleable.WaveView, with the same defaults as the field
     * initializers. From XML the wave is shown unless the attribute is false, and any shape value
     * other than 0 gives SQUARE.
     */
    private void initAttributes(AttributeSet attrs) {
        initPaints();
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.WaveView, 0, 0);
        this.amplitudeRatio = attributes.getFloat(0, 0.05f);
        this.waterLevelRatio = attributes.getFloat(7, 0.5f);
        this.waveLengthRatio = attributes.getFloat(4, 1.0f);
        this.waveShiftRatio = attributes.getFloat(6, 0.0f);
        this.frontColor = attributes.getColor(2, DEFAULT_FRONT_COLOR);
        this.backColor = attributes.getColor(1, DEFAULT_BACK_COLOR);
        this.shapeType = attributes.getInt(5, 0) == 0 ? ShapeType.CIRCLE : ShapeType.SQUARE;
        this.showWave = attributes.getBoolean(3, true);

        attributes.recycle();
    }

    /**
     * borderPaint stays null until setBorder, and onDraw reads null as a zero-width border.
     */
    private void initPaints() {
        shaderMatrix = new Matrix();
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.WHITE);
    }

    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }
    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }
    public float getWaveLengthRatio() {
        return waveLengthRatio;
    }
    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    /**
     * Example on a 200 px tall view: amplitudeRatio 0.1 scales the wave by 2 around centerY 100.
     * waterLevelRatio 0.8 then translates it by (0.5 - 0.8) * 200 = -60 px, so the water line sits
     * 40 px from the top. The translate comes after the scale, so it is measured in view pixels.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // When the wave is hidden, or before the first nonzero size, the shader is detached and
        // nothing is drawn, not even the shape.
        if (!showWave || waveShader == null) {
            wavePaint.setShader(null);
        } else {
            if (wavePaint.getShader() == null) {
                wavePaint.setShader(waveShader);
            }

            // 根据ratio进行水平变化和竖直变化
            shaderMatrix.setScale(waveLengthRatio / 1.0f,
                    amplitudeRatio / 0.05f, 0, centerY);

            // 根据ratio进行水平移动和竖直移动
            shaderMatrix.postTranslate(waveShiftRatio * getWidth(),
                    (0.5f - waterLevelRatio) * getHeight());

            // 把变化矩阵设置给着色器
            waveShader.setLocalMatrix(shaderMatrix);

            float strokeWidth = 0;
            if (borderPaint != null) strokeWidth = borderPaint.getStrokeWidth();

            switch (shapeType) {
                case SQUARE: // 绘制方形
                    if (strokeWidth > 0) {
                        // A stroke is centred on its path, so insetting by half its width keeps
                        // the border inside the view.
                        float h = strokeWidth / 2;
                        canvas.drawRect(h, h, getWidth() - h - 0.5f, getHeight() - h - 0.5f, borderPaint);
                    }
                    canvas.drawRect(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth, wavePaint);
                    break;
                case CIRCLE: // 绘制圆形
                    // Radii use only the width. Example with width 200 and no border: a white ring
                    // of radius 99, a white disc of radius 67, then the wave disc of radius 68 on
                    // top.
                    circlePaint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f,
                            (getWidth() - strokeWidth) / 2.0f - 1.0f, circlePaint);

                    circlePaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f,
                            (getWidth() - strokeWidth) / 2.0f - 1.0f - 32, circlePaint);

                    if (strokeWidth > 0) {
                        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f,
                                (getWidth() - strokeWidth) / 2.0f - 1.0f - 32, borderPaint);
                    }
                    // This radius subtracts the full stroke width, while the discs above subtract
                    // only half of it.
                    canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f,
                            getWidth() / 2.0f - strokeWidth - 32, wavePaint);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap rejects a zero width or height, so the shader is built once the view
        // has a real size and is rebuilt on each later resize.
        if (w > 0 && h > 0) {
            createWaveShader();
        }
    }

    /**设置WaveView的波的振幅比例*/
    public void setAmplitudeRatio(float rate) {
        // Redraws only on a real change, as the other ratio setters do. The shape and visibility
        // setters always redraw.
        if (this.amplitudeRatio != rate) {
            this.amplitudeRatio = rate;
            invalidate();
        }
    }

    /**设置WaveView的形状*/
    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    /**是否显示波*/
    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    /**设置WaveView的水位比例（相对于WaveView的控件高度）*/
    public void setWaterLevelRatio(float rate) {
        if (this.waterLevelRatio != rate) {
            this.waterLevelRatio = rate;
            invalidate();
        }
    }

    /**设置WaveView波的宽度比例（相对于WaveView的控件宽度）*/
    public void setWaveLengthRatio(float rate) {
        if (this.waveLengthRatio != rate) {
            this.waveLengthRatio = rate;
            invalidate();
        }
    }

    /**设置WaveView波的水平偏移比例（相对于WaveView的控件宽度）*/
    public void setWaveShiftRatio(float rate) {
        if (this.waveShiftRatio != rate) {
            this.waveShiftRatio = rate;
            invalidate();
        }
    }

    /**设置WaveView边框*/
    public void setBorder(int width, int color) {
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
        borderPaint.setColor(color);
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    // 创建着色器
    private void createWaveShader() {
        // One sine period spans the width, so the horizontally repeated tiles join without a seam.
        omega = 2 * Math.PI / getWidth();
        amplitude = getHeight() * 0.05f;
        centerY = getHeight() * 0.5f;
        viewWidth = getWidth();

        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);

        // The extra column lets the curve reach the right edge. Its y at x = width is about the
        // same as at x = 0.
        final int wid = getWidth() + 1;
        final int hig = getHeight() + 1;
        float[] points = new float[wid];
        paint.setColor(backColor);

        float x;
        float y;
        for (int i = 0; i < wid; i++) {
            x = i;
            y = (float) (centerY + amplitude * Math.sin(omega * x));
            canvas.drawLine(x, y, x, hig, paint);
            points[i] = y;
        }

        // 前景波相对背景波错开四分之一个宽度
        paint.setColor(frontColor);
        // Example with width 200: cycleFactorW is 50, so column i takes the height of column (i +
        // 50) modulo 201. This shifts the front wave a quarter period to the left.
        int cycleFactorW = (int) (viewWidth / 4);
        for (int i = 0; i < wid; i++) {
            y = points[(i + cycleFactorW) % wid];
            canvas.drawLine(i, y, i, hig, paint);
        }

        // REPEAT wraps the horizontal shift and stretch. CLAMP extends the transparent top row and
        // the filled bottom row when the water level moves the bitmap up or down.
        waveShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        // onDraw attaches a shader only when the paint has none, so without this an old bitmap
        // would stay in use after a resize.
        wavePaint.setShader(waveShader);
    }

    public enum ShapeType {
        CIRCLE,
        SQUARE
    }
}
