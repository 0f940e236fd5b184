/*
 * Shows a fixed-length code entry as a row of rounded boxes with a dot for each typed character,
 * in place of the text. The constructor reads android:maxLength, caps input to that length, turns
 * a plain text input into a numeric password, and hides the cursor and background. A TextWatcher
 * redraws on every edit and passes the text to the registered listener, adding onTextComplete when
 * the length equals maxLength.
 */
package com.alnonix.lmiotappv4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * A code entry (lock passwords) drawn as separate boxes, one character each, shown as dots. The
 * listener hears every change, and onTextComplete once all boxes are filled. The box count is
 * the android:maxLength given in the layout (6 when none).
 */
public class SeparatedEditText extends AppCompatEditText {

    public interface TextChangedListener {
        void onTextChanged(CharSequence text);

        void onTextComplete(CharSequence text);
    }

    private static final int DEFAULT_LENGTH = 6;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private int maxLength = DEFAULT_LENGTH;
    private TextChangedListener textChangedListener;

    public SeparatedEditText(Context context) {
        this(context, null);
    }

    public SeparatedEditText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SeparatedEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Reads the raw layout attribute by its namespace; with no such attribute, maxLength
            // stays 6.
            maxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", DEFAULT_LENGTH);
        }
        // The LengthFilter stops the text from growing past the box count, so a full entry is
        // exactly maxLength long.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // When the input type is plain text, single or multi line, it becomes a numeric password;
        // any other type set in the layout is kept.
        if (getInputType() == InputType.TYPE_CLASS_TEXT || getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)) {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        setCursorVisible(false);
        setBackground(null);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(3f);
        boxPaint.setColor(0xFF9E9E9E);
        dotPaint.setColor(0xFF212121);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidate();
                if (textChangedListener == null) {
                    return;
                }
                textChangedListener.onTextChanged(s);
                // Fires on every change that leaves the text at full length, not just once; with
                // no listener set, nothing is reported.
                if (s.length() == maxLength) {
                    textChangedListener.onTextComplete(s);
                }
            }
        });
    }

    public void setTextChangedListener(TextChangedListener listener) {
        this.textChangedListener = listener;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void clearText() {
        // Goes through the TextWatcher, so the listener gets onTextChanged with empty text and the
        // dots are cleared.
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // the boxes and dots replace the plain text
        float gap = getWidth() / (float) (maxLength * 6);
        float boxWidth = (getWidth() - gap * (maxLength - 1)) / maxLength;
        // Boxes stay square: a view 48 high gives min(51.7, 44) = 44, which leaves 2 above and 2
        // below.
        float boxSize = Math.min(boxWidth, getHeight() - 4f);
        int length = getText() == null ? 0 : getText().length();
        for (int i = 0; i < maxLength; i++) {
            // Each square is centred in its slot, so slot 0 starts at (51.7 − 44) / 2 ≈ 3.8.
            float left = i * (boxWidth + gap) + (boxWidth - boxSize) / 2f;
            float top = (getHeight() - boxSize) / 2f;
            box.set(left, top, left + boxSize, top + boxSize);
            canvas.drawRoundRect(box, 6f, 6f, boxPaint);
            if (i < length) {
                // The dot radius is an eighth of the box side, 5.5 for a box of 44.
                canvas.drawCircle(box.centerX(), box.centerY(), boxSize / 8f, dotPaint);
            }
        }
    }
}
