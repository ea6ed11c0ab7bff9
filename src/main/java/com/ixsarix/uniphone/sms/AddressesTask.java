/*
 * Runs a background conversation query for a list of recipient addresses, with at most the given
 * limit of items, and reports the result through the listener handling it inherits from
 * ConversationTask.
 */
package com.ixsarix.uniphone.sms;

import app.tasks.TaskListener;

import java.util.ArrayList;

class AddressesTask extends ConversationTask<ArrayList<String>> {

    AddressesTask(TaskListener<Conversation,
            ArrayList<String>> listener,
                  ArrayList<String> param,
                  int limit) {
        super(listener, param, limit);
    }

    @Override
    protected Conversation doInBackground(Void... nothing) {

        return SmsDatabase.getConversationItemForRecipients(argument, limit);
    }

}
