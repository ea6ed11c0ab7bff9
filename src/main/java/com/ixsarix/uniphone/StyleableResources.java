package com.ixsarix.uniphone;

/**
 * Styleable attribute arrays and indices of the app's custom views.
 */
public final class StyleableResources {

    /**
     * The int[] fields are the attribute arrays passed to obtainStyledAttributes. Each int field
     * after one is an index into the array named by its prefix, not a resource id. An index is
     * only meaningful with its own array.
     */
    public static final int[] AtlasSmsComposer = R.styleable.AtlasSmsComposer;

    public static final int AtlasSmsComposer_android_enabled = R.styleable.AtlasSmsComposer_android_enabled;

    public static final int AtlasSmsComposer_inputTextColor = R.styleable.AtlasSmsComposer_inputTextColor;

    public static final int AtlasSmsComposer_inputTextStyle = R.styleable.AtlasSmsComposer_inputTextStyle;

    public static final int AtlasSmsComposer_inputTextTypeface = R.styleable.AtlasSmsComposer_inputTextTypeface;

    public static final int[] AtlasSmsRecyclerView = R.styleable.AtlasSmsRecyclerView;

    public static final int AtlasSmsRecyclerView_myBubbleColor = R.styleable.AtlasSmsRecyclerView_myBubbleColor;

    public static final int AtlasSmsRecyclerView_myTextColor = R.styleable.AtlasSmsRecyclerView_myTextColor;

    public static final int AtlasSmsRecyclerView_myTextSize = R.styleable.AtlasSmsRecyclerView_myTextSize;

    public static final int AtlasSmsRecyclerView_myTextStyle = R.styleable.AtlasSmsRecyclerView_myTextStyle;

    public static final int AtlasSmsRecyclerView_myTextTypeface = R.styleable.AtlasSmsRecyclerView_myTextTypeface;

    public static final int AtlasSmsRecyclerView_theirBubbleColor = R.styleable.AtlasSmsRecyclerView_theirBubbleColor;

    public static final int AtlasSmsRecyclerView_theirTextColor = R.styleable.AtlasSmsRecyclerView_theirTextColor;

    public static final int AtlasSmsRecyclerView_theirTextSize = R.styleable.AtlasSmsRecyclerView_theirTextSize;

    public static final int AtlasSmsRecyclerView_theirTextStyle = R.styleable.AtlasSmsRecyclerView_theirTextStyle;

    public static final int AtlasSmsRecyclerView_theirTextTypeface = R.styleable.AtlasSmsRecyclerView_theirTextTypeface;

    /**
     * The KeypadButton indices below must be read from a TypedArray obtained with KeypadButton,
     * not with another array.
     */
    public static final int[] KeypadButton = R.styleable.KeypadButton;

    public static final int KeypadButton_KeyText = R.styleable.KeypadButton_KeyText;

    public static final int KeypadButton_SubImage = R.styleable.KeypadButton_SubImage;

    public static final int KeypadButton_SubText = R.styleable.KeypadButton_SubText;

    public static final int[] UniphoneCheckedTextView = R.styleable.UniphoneCheckedTextView;

    public static final int UniphoneCheckedTextView_fontName = R.styleable.UniphoneCheckedTextView_fontName;

    public static final int[] UniphoneIconToggleButton = R.styleable.UniphoneIconToggleButton;

    public static final int UniphoneIconToggleButton_Icon = R.styleable.UniphoneIconToggleButton_Icon;

    public static final int UniphoneIconToggleButton_IsToggleButton = R.styleable.UniphoneIconToggleButton_IsToggleButton;

    public static final int UniphoneIconToggleButton_Text = R.styleable.UniphoneIconToggleButton_Text;

    public static final int UniphoneIconToggleButton_TextOff = R.styleable.UniphoneIconToggleButton_TextOff;

    public static final int UniphoneIconToggleButton_TextOn = R.styleable.UniphoneIconToggleButton_TextOn;

    public static final int UniphoneIconToggleButton_TextStyle = R.styleable.UniphoneIconToggleButton_TextStyle;
}
