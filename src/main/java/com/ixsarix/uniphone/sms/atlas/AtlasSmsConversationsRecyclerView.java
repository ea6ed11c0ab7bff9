/*
 * Shows the conversation list through a ConversationAdapter that it creates itself and styles with
 * a ConversationStyle built in the constructor. Callers must run setUpAdapter first. Until then,
 * most methods do nothing or return false, while setFolderId and setOnConversationClickListener
 * would fail on the null adapter. The list reloads each time the view becomes visible, and outside
 * code cannot swap the adapter, since setAdapter always throws.
 */
package com.ixsarix.uniphone.sms.atlas;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.sms.Conversation;

import app.sms.SmsMessage2;
import app.sms.list.ConversationAdapter;
import app.slider.SlideAdapter;

/**
 * The AtlasSmsConversationsRecyclerView displays a list of conversations.
 */
public class AtlasSmsConversationsRecyclerView extends RecyclerView {

    /**
     * Null until setUpAdapter runs; the null checks in the methods below depend on that.
     */
    private ConversationAdapter adapter;
    /**
     * Built once in the constructor and handed to the adapter in setUpAdapter.
     */
    private ConversationStyle style;


    public AtlasSmsConversationsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AtlasSmsConversationsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context);
    }

    /**
     * Header and divider share the secondary content color. Text and bubble share the content
     * color and differ only in style, normal versus bold.
     */
    private void applyStyle(Context context) {
        ConversationStyle.Builder builder = new ConversationStyle.Builder();
        builder.setTextColor(ContextCompat.getColor(context, ColorResources.backgroundContentColor));
        builder.setTextStyle(Typeface.NORMAL);
        builder.setBubbleColor(ContextCompat.getColor(context, ColorResources.backgroundContentColor));
        builder.setBubbleStyle(Typeface.BOLD);
        int headerBackgroundColor = ColorResources.backgroundSecondaryContentColor;
        builder.setHeaderColor(ContextCompat.getColor(context, headerBackgroundColor));
        builder.setHeaderStyle(Typeface.NORMAL);
        builder.setDividerColor(ContextCompat.getColor(context, headerBackgroundColor));
        this.style = builder.build();
    }

    /**
     * After adding, jumps to position 0, the top of a list laid out top-down.
     */
    public void addMessage(SmsMessage2 sms) {
        if (adapter != null) {
            adapter.addSms(sms);
            scrollToPosition(0);
        }
    }

    public void clearSelection() {
        if (adapter != null) adapter.clearSelection();
    }

    public void deleteSelected() {
        if (adapter != null) adapter.deleteSelected();
    }

    /**
     * Must be called before setFolderId or setOnConversationClickListener,
     * which dereference the adapter without a null check.
     */
    public void setUpAdapter() {
        // Not reversed and not stacked from the end, so the first item sits at the top.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        linearLayoutManager.setStackFromEnd(false);
        setLayoutManager(linearLayoutManager);
        setItemAnimator(new SlideAdapter());
        adapter = new ConversationAdapter(getContext());
        adapter.setAvatarHelper(style);
        // Calls the superclass directly, because this class's setAdapter always throws.
        super.setAdapter(adapter);
    }

    public boolean isAllSelected() {
        return adapter != null && adapter.isAllSelected();
    }

    public boolean hasSelection() {
        return adapter != null && adapter.hasSelection();
    }

    public boolean isSelectionMode() {
        return adapter != null && adapter.isSelectionVisible();
    }

    public void selectAll() {
        if (adapter != null) adapter.selectAll();
    }

    public void refreshAdapter() {
        if (adapter != null) adapter.reloadConversations();
    }

    public void toggleSelection(Conversation conversation) {
        if (adapter != null) adapter.toggleSelection(conversation);
    }

    public void updateMessage(SmsMessage2 sms) {
        if (adapter != null) adapter.updateSms(sms);
    }

    /**
     * Returns null before setUpAdapter. It is final, so the narrowed return type cannot be
     * overridden.
     */
    @Override
    public final ConversationAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        switch (visibility) {
            case VISIBLE:
                refreshAdapter();
                break;
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        throw new RuntimeException("AtlasConversationsRecyclerView sets its own Adapter");
    }

    public void setCheckboxVisibility(int visibility) {
        if (adapter != null) adapter.setCheckboxVisibility(visibility);
    }

    public void setFolderId(int folderId) {
        adapter.setFolderId(folderId);
    }

    public void setOnConversationClickListener(ConversationAdapter.ItemListener listener) {
        adapter.setListener(listener);
    }
}
