/*
 * Shows the messages of one conversation through a ContactSource adapter that it creates and wires
 * to itself. The constructor turns theme attributes into a MessageStyle for both sides' text and
 * bubbles. setUpAdapter then installs the adapter with that style, a bottom-anchored layout and a
 * scroll listener that forwards scroll states to the adapter's decorations. Most methods do
 * nothing without an adapter, but addDecorators dereferences it directly, and the sync status
 * reads 2 until it exists.
 */
package com.ixsarix.uniphone.sms.atlas;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.Dimen;
import com.ixsarix.uniphone.StyleResources;
import com.ixsarix.uniphone.StyleableResources;
import com.ixsarix.uniphone.sms.Conversation;

import app.sms.SmsMessage2;
import app.sms.list.ContactSource;
import app.decorations.MessageListDecoration;
import app.slider.SlideAdapter;

/**
 * The AtlasSmsRecyclerView displays a list of sms.
 * The messages list will update on add or update messages.
 */
public class AtlasSmsRecyclerView extends RecyclerView {

    /**
     * Null until setUpAdapter runs. It holds the decorations and supplies the historic sync
     * status.
     */
    private ContactSource adapter;
    private MessageStyle style;

    public AtlasSmsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AtlasSmsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyleAttributes(getContext(), attrs, defStyleAttr);
    }

    /**
     * Each value comes from its styled attribute or, when that is absent, from a color or
     * dimension resource. Both text sizes default to the same message-item dimension.
     */
    private void applyStyleAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleableResources.AtlasSmsRecyclerView, StyleResources.AtlasSmsRecyclerView, defStyle);
        MessageStyle.Builder builder = new MessageStyle.Builder();
        builder.setMyTextColor(ta.getColor(StyleableResources.AtlasSmsRecyclerView_myTextColor, ContextCompat.getColor(context, ColorResources.neutralContentColor)));
        int myTextStyle = ta.getInt(StyleableResources.AtlasSmsRecyclerView_myTextStyle, Typeface.NORMAL);
        builder.setMyTextStyle(myTextStyle);
        String myTypefaceName = ta.getString(StyleableResources.AtlasSmsRecyclerView_myTextTypeface);
        // A missing typeface name leaves the typeface null rather than creating a default one.
        Typeface myTypeface = myTypefaceName == null ? null : Typeface.create(myTypefaceName, myTextStyle);
        builder.setMyTypeface(myTypeface);
        builder.setMyTextSize(ta.getDimensionPixelSize(StyleableResources.AtlasSmsRecyclerView_myTextSize, context.getResources().getDimensionPixelSize(Dimen.atlas_text_size_message_item)));
        builder.setTheirTextColor(ta.getColor(StyleableResources.AtlasSmsRecyclerView_theirTextColor, ContextCompat.getColor(context, ColorResources.primaryContentColor)));
        int theirTextStyle = ta.getInt(StyleableResources.AtlasSmsRecyclerView_theirTextStyle, Typeface.NORMAL);
        builder.setTheirTextStyle(theirTextStyle);
        String theirTypefaceName = ta.getString(StyleableResources.AtlasSmsRecyclerView_theirTextTypeface);
        Typeface theirTypeface = theirTypefaceName == null ? null : Typeface.create(theirTypefaceName, theirTextStyle);
        builder.setTheirTypeface(theirTypeface);
        builder.setTheirTextSize(ta.getDimensionPixelSize(StyleableResources.AtlasSmsRecyclerView_theirTextSize, context.getResources().getDimensionPixelSize(Dimen.atlas_text_size_message_item)));
        builder.setMyBubbleColor(ta.getColor(StyleableResources.AtlasSmsRecyclerView_myBubbleColor, ContextCompat.getColor(context, ColorResources.conversationBubbleColorMe)));
        builder.setTheirBubbleColor(ta.getColor(StyleableResources.AtlasSmsRecyclerView_theirBubbleColor, ContextCompat.getColor(context, ColorResources.conversationBubbleColorThem)));
        // Recycled after the last attribute read and before the style is built.
        ta.recycle();
        style = builder.build();
    }

    /**
     * Requires setUpAdapter to have run, because it uses the adapter without a null check.
     */
    public void addDecorators(MessageListDecoration... decorations) {
        adapter.addItems(decorations);
    }

    public void insertMessage(SmsMessage2 sms) {
        if (adapter != null) {
            adapter.addMessage(sms);
            // Scrolls to the position the adapter reports as last, bringing the new message into
            // view at the bottom.
            scrollToPosition(adapter.getLastPosition());
        }
    }

    public void setUpAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        // Stacking from the end anchors the items at the bottom when the list is shorter than the
        // view.
        linearLayoutManager.setStackFromEnd(true);
        setLayoutManager(linearLayoutManager);
        adapter = new ContactSource(getContext());
        // The adapter gets this view and the style before it is attached.
        adapter.setRecyclerView(this);
        adapter.setAtlasHelper(style);
        super.setAdapter(adapter);
        setItemAnimator(new SlideAdapter());
        // The decorations are fetched from the adapter at each scroll-state change, so decorations
        // added later also receive the state.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (MessageListDecoration decorator : adapter.getItems()) {
                    decorator.onScrollStateChanged(newState);
                }
            }
        });
    }

    public void updateMessage(SmsMessage2 sms) {
        if (adapter != null) adapter.updateMessage(sms);
    }

    @Override
    public ContactSource getAdapter() {
        return adapter;
    }

    /**
     * Returns 2 when there is no adapter, which AtlasSmsFetchLayout treats as neither pull-enabled
     * (0) nor refreshing (1).
     */
    public int getHistoricSyncStatus() {
        return adapter == null ? 2 : adapter.getSyncStatus();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        throw new RuntimeException("AtlasMessagesRecyclerView sets its own Adapter");
    }

    public void setConversation(Conversation c) {
        if (adapter != null) adapter.setConversation(c);
    }
}
