/*
 * Base for background tasks that load a conversation from an argument and an item limit, both read
 * by subclasses in doInBackground. Before the task runs it shows the listener's progress view;
 * afterwards it hides the view, stores the result and calls the listener's onTaskComplete. The
 * listener is held weakly and can be detached or replaced while the task runs.
 */
package com.ixsarix.uniphone.sms;

import android.os.AsyncTask;
import android.view.View;

import app.tasks.ActivationTask;
import app.tasks.TaskListener;

import java.lang.ref.WeakReference;

abstract class ConversationTask<T> extends AsyncTask<Void,Integer, Conversation>  implements
        ActivationTask<Conversation, T>{
    private WeakReference<TaskListener<Conversation, T>> listener;
    /**
     * Set only in onPostExecute, so getResult returns null until the task finishes.
     */
    private Conversation result = null;
    final T argument;
    final int limit;
    ConversationTask(TaskListener<Conversation, T> listener, T param, int limit) {
        this.listener = new WeakReference<>(listener);
        argument = param;
        this.limit = limit;
    }

    @Override
    public void detach() {
        listener.clear();
    }

    @Override
    public void attach(TaskListener<Conversation, T> listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public T getKey() {
        return argument;
    }

    @Override
    public Conversation getResult() {
        return result;
    }

    @Override
    protected void onPostExecute(Conversation result) {
        this.result = result;
        TaskListener<Conversation, T> l = listener.get();
        if (l != null) {
            View v = l.getTaskProgressView();
            if (v != null)
                v.setVisibility(View.GONE);
            l.onTaskComplete(this);
        }

    }

    @Override
    protected void onPreExecute() {
        TaskListener<Conversation, T> l = listener.get();
        if (l != null) {
            View v = l.getTaskProgressView();
            if (v != null)
                v.setVisibility(View.VISIBLE);
        }
    }
}
