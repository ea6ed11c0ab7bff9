/*
 * Loads a conversation from a ContactSource in the background and hands it to a weakly held
 * listener on completion. The listener can be detached and reattached while the task runs, the
 * result stays readable through getResult, and the source serves as the task key. Unlike
 * ConversationTask, it shows no progress view.
 */
package com.ixsarix.uniphone.sms;

import android.os.AsyncTask;

import app.sms.list.ContactSource;
import app.tasks.ActivationTask;
import app.tasks.TaskListener;

import java.lang.ref.WeakReference;

class ConversationLoadTask extends AsyncTask<Void,Integer, Conversation> implements ActivationTask<Conversation, ContactSource> {
    /**
     * Held weakly so a finished or destroyed screen can be collected while the task runs;
     * attach lets a new screen reattach.
     */
    private WeakReference<TaskListener<Conversation, ContactSource>> listener;
    /**
     * Set in the background and again on completion; null until the load finishes.
     */
    private Conversation result = null;
    private final ContactSource loader;
    ConversationLoadTask(TaskListener<Conversation, ContactSource> listener, ContactSource loader) {
        this.listener = new WeakReference<>(listener);
        this.loader = loader;
    }

    @Override
    public void detach() {
        listener.clear();
    }

    @Override
    public void attach(TaskListener<Conversation, ContactSource> listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected Conversation doInBackground(Void... nothing) {
        result = loader.getConversation();
        return result;
    }

    @Override
    public ContactSource getKey() {
        return loader;
    }

    @Override
    public Conversation getResult() {
        return result;
    }

    @Override
    protected void onPostExecute(Conversation result) {
        this.result = result;
        TaskListener<Conversation, ContactSource> l = listener.get();
        if (l != null) {
            l.onTaskComplete(this);
        }
    }

}
