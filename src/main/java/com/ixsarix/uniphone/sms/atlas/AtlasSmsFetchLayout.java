/*
 * Ties a swipe-to-refresh gesture and spinner to the historic sync status of an
 * AtlasSmsRecyclerView. Status 0 allows pulling and status 1 shows the spinner. Any other status,
 * or a missing recycler view, disables the gesture and shows no spinner. The state is re-read
 * whenever the layout becomes visible or an activation task reports completion, and the layout
 * itself serves as the task's progress view.
 */
package com.ixsarix.uniphone.sms.atlas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixsarix.uniphone.sms.Conversation;

import app.sms.list.ContactSource;
import app.tasks.ActivationTask;
import app.tasks.TaskListener;

/**
 * A SwipeRefreshLayout that reflects the historic sync status of an AtlasSmsRecyclerView.
 */
public class AtlasSmsFetchLayout extends SwipeRefreshLayout
        implements TaskListener<Conversation,ContactSource> {

    private AtlasSmsRecyclerView recyclerView;


    public AtlasSmsFetchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For example, status 1 leaves the gesture disabled while the spinner keeps running, and
     * status 2 turns both off.
     */
    private void updateRefreshState() {
        boolean refreshing = false;
        if (recyclerView == null) {
            setEnabled(false);
        } else {
            int historicSyncStatus = recyclerView.getHistoricSyncStatus();
            setEnabled(historicSyncStatus == 0);
            refreshing = (historicSyncStatus == 1);
        }
        setRefreshing(refreshing);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onTaskComplete(ActivationTask<Conversation,ContactSource> task) {
            // Tells the task's key that its whole data set changed, then re-reads the sync status.
            task.getKey().notifyDataSetChanged();
            updateRefreshState();
    }

    @Override
    public View getTaskProgressView() {
        return this;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        switch (visibility) {
            case VISIBLE:
                updateRefreshState();
                break;
        }
    }

    /**
     * Takes the recycler view whose status drives this layout; the new state
     * is applied only on the next visibility change or task completion.
     */
    public void setRecyclerView(AtlasSmsRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
