/*
 * Holds the colors and style flags for the conversation list. A style is built once through its
 * Builder and read through getters. The private constructor copies the builder's values, so later
 * builder changes do not alter a built style. The builder has no typeface setters, so all three
 * typefaces stay null in every built style, and any int that is never set stays 0.
 */
package com.ixsarix.uniphone.sms.atlas;

import android.graphics.Typeface;

/**
 * Style values for the conversation list of AtlasSmsConversationsRecyclerView.
 */
public final class ConversationStyle {

    /**
     * All fields are final except the typefaces, which only the private setters assign, and only
     * from the constructor.
     */
    private final int headerColor;
    private final int headerStyle;
    private final int dividerColor;
    private final int bubbleColor;
    private final int bubbleStyle;
    private final int textColor;
    private final int textStyle;
    private Typeface textTypeface;
    private Typeface bubbleTypeface;
    private Typeface headerTypeface;

    /**
     * Copies every builder value at build time.
     */
    private ConversationStyle(Builder b) {
        textColor = b.textColor;
        textStyle = b.textStyle;
        setTextTypeface(b.textTypeface);
        bubbleColor = b.bubbleColor;
        bubbleStyle = b.bubbleStyle;
        setBubbleTypeface(b.bubbleTypeface);
        headerColor = b.headerColor;
        headerStyle = b.headerStyle;
        setHeaderTypeface(b.headerTypeface);
        dividerColor = b.dividerColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getHeaderColor() {
        return headerColor;
    }

    public int getHeaderStyle() {
        return headerStyle;
    }

    public Typeface getHeaderTypeface() {
        return headerTypeface;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public Typeface getTextTypeface() {
        return textTypeface;
    }

    public int getBubbleColor() {
        return bubbleColor;
    }

    public int getBubbleStyle() {
        return bubbleStyle;
    }

    public Typeface getBubbleTypeface() {
        return bubbleTypeface;
    }

    /**
     * Private and called only during construction, so the typefaces do not change after build.
     */
    private void setBubbleTypeface(Typeface typeface) {
        this.bubbleTypeface = typeface;
    }

    private void setTextTypeface(Typeface typeface) {
        this.textTypeface = typeface;
    }

    private void setHeaderTypeface(Typeface typeface) {
        this.headerTypeface = typeface;
    }

    /**
     * Its setters return void and cannot be chained; call build after the last setter.
     */
    public static final class Builder {

        private int headerColor;
        private int headerStyle;
        private int dividerColor;
        private int bubbleColor;
        private int bubbleStyle;
        private Typeface bubbleTypeface;
        private int textColor;
        private int textStyle;
        private Typeface textTypeface;
        private Typeface headerTypeface;

        /**
         * Each call creates a new instance from the builder's current values.
         */
        public ConversationStyle build() {
            return new ConversationStyle(this);
        }

        public void setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
        }

        public void setHeaderColor(int headerColor) {
            this.headerColor = headerColor;
        }

        public void setHeaderStyle(int headerStyle) {
            this.headerStyle = headerStyle;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setTextStyle(int textStyle) {
            this.textStyle = textStyle;
        }

        public void setBubbleColor(int bubbleColor) {
            this.bubbleColor = bubbleColor;
        }

        public void setBubbleStyle(int bubbleStyle) {
            this.bubbleStyle = bubbleStyle;
        }
    }
}
