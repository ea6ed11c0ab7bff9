/*
 * Holds the text and bubble appearance for messages in AtlasSmsRecyclerView, with separate "my"
 * and "their" values for color, style, size and typeface. A style is built only through its
 * Builder, and the private constructor copies the builder's values, so reusing the builder does
 * not change a style already built. Text sizes are float pixel values as the caller supplies them.
 * Typefaces may be null, and any value never set stays 0 or null.
 */
package com.ixsarix.uniphone.sms.atlas;

import android.graphics.Typeface;

/**
 * Style values for the message bubbles of AtlasSmsRecyclerView.
 */
public class MessageStyle {

    /**
     * All fields are final except the two typefaces, which only the private setters assign, and
     * only from the constructor.
     */
    private final int myTextColor;
    private final int myBubbleColor;
    private final int myTextStyle;
    /**
     * Stored as a float, though AtlasSmsRecyclerView passes whole pixel sizes from
     * getDimensionPixelSize.
     */
    private final float myTextSize;
    private final int theirTextColor;
    private final int theirBubbleColor;
    private final int theirTextStyle;
    private final float theirTextSize;
    private Typeface myTypeface;
    private Typeface theirTypeface;

    /**
     * Copies both sides' values; the typeface fields take the same Typeface references the builder
     * holds.
     */
    private MessageStyle(Builder b) {
        myBubbleColor = b.myBubbleColor;
        myTextColor = b.myTextColor;
        myTextStyle = b.myTextStyle;
        myTextSize = b.myTextSize;
        setMyTypeface(b.myTypeface);
        theirBubbleColor = b.theirBubbleColor;
        theirTextColor = b.theirTextColor;
        theirTextStyle = b.theirTextStyle;
        theirTextSize = b.theirTextSize;
        setTheirTypeface(b.theirTypeface);
    }

    public int getMyBubbleColor() {
        return myBubbleColor;
    }

    public int getMyTextColor() {
        return myTextColor;
    }

    public float getMyTextSize() {
        return myTextSize;
    }

    public int getMyTextStyle() {
        return myTextStyle;
    }

    public Typeface getMyTypeface() {
        return myTypeface;
    }

    public int getTheirBubbleColor() {
        return theirBubbleColor;
    }

    public int getTheirTextColor() {
        return theirTextColor;
    }

    public float getTheirTextSize() {
        return theirTextSize;
    }

    public int getTheirTextStyle() {
        return theirTextStyle;
    }

    public Typeface getTheirTypeface() {
        return theirTypeface;
    }

    /**
     * Private and called only from the constructor, so the typeface is fixed once the style is
     * built.
     */
    private void setMyTypeface(Typeface myTypeface) {
        this.myTypeface = myTypeface;
    }

    private void setTheirTypeface(Typeface theirTypeface) {
        this.theirTypeface = theirTypeface;
    }

    /**
     * Unlike ConversationStyle.Builder, it has typeface setters for both sides. Its setters return
     * void and cannot be chained.
     */
    public static final class Builder {

        private int myTextColor;
        private int myBubbleColor;
        private float myTextSize;
        private int myTextStyle;
        private Typeface myTypeface;
        private int theirBubbleColor;
        private int theirTextColor;
        private int theirTextStyle;
        private float theirTextSize;
        private Typeface theirTypeface;

        /**
         * Each call yields a separate MessageStyle from the builder's current values.
         */
        public MessageStyle build() {
            return new MessageStyle(this);
        }

        public void setMyBubbleColor(int myBubbleColor) {
            this.myBubbleColor = myBubbleColor;
        }

        public void setMyTextColor(int myTextColor) {
            this.myTextColor = myTextColor;
        }

        public void setMyTextSize(float myTextSize) {
            this.myTextSize = myTextSize;
        }

        public void setMyTextStyle(int myTextStyle) {
            this.myTextStyle = myTextStyle;
        }

        public void setMyTypeface(Typeface myTypeface) {
            this.myTypeface = myTypeface;
        }

        public void setTheirBubbleColor(int theirBubbleColor) {
            this.theirBubbleColor = theirBubbleColor;
        }

        public void setTheirTextColor(int theirTextColor) {
            this.theirTextColor = theirTextColor;
        }

        public void setTheirTextSize(float theirTextSize) {
            this.theirTextSize = theirTextSize;
        }

        public void setTheirTextStyle(int theirTextStyle) {
            this.theirTextStyle = theirTextStyle;
        }

        public void setTheirTypeface(Typeface theirTypeface) {
            this.theirTypeface = theirTypeface;
        }
    }
}
