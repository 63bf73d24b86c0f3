// Stand-in for the amulyakhare TextDrawable library (not served): a round coloured drawable with a
// short text (an initial) centred in it, drawn with Canvas and Paint.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.Locale;

public class TextDrawable extends Drawable {

    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mText;
    private final int mWidth, mHeight, mFontSize;

    private TextDrawable(Builder builder, String text, int color) {
        mText = builder.mToUpperCase ? text.toUpperCase(Locale.getDefault()) : text;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
        mFontSize = builder.mFontSize;
        mShapePaint.setColor(color);
        mTextPaint.setColor(builder.mTextColor);
        mTextPaint.setTypeface(builder.mFont);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        canvas.drawOval(r.left, r.top, r.right, r.bottom, mShapePaint);
        // Without a set font size the text takes half of the shorter side.
        mTextPaint.setTextSize(mFontSize > 0 ? mFontSize : Math.min(r.width(), r.height()) / 2f);
        float baseline = r.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, r.exactCenterX(), baseline, mTextPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mShapePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mShapePaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    /** Configures the drawables; every drawable built here is round. */
    public static class Builder implements IBuilder {

        private int mWidth = -1, mHeight = -1, mFontSize = -1;
        private int mTextColor = Color.WHITE;
        /**
         * Plain default typeface here, unlike the library's builder, which starts with a light
         * sans-serif font.
         */
        private Typeface mFont = Typeface.DEFAULT;
        private boolean mToUpperCase;

        public Builder beginConfig() {
            return this;
        }

        /** In px; a size of 0 or less leaves the drawable to its view's size. */
        public Builder width(int width) {
            mWidth = width > 0 ? width : -1;
            return this;
        }

        public Builder height(int height) {
            mHeight = height > 0 ? height : -1;
            return this;
        }

        public Builder fontSize(int fontSize) {
            mFontSize = fontSize;
            return this;
        }

        public Builder useFont(Typeface font) {
            mFont = font;
            return this;
        }

        public Builder textColor(int textColor) {
            mTextColor = textColor;
            return this;
        }

        public Builder toUpperCase() {
            mToUpperCase = true;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public IBuilder round() {
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            return build(text, color);
        }

        @Override
        public TextDrawable build(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
