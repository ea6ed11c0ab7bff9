/*
 * Callback through which a Conversation reports that its contacts changed.
 */
package com.ixsarix.uniphone.sms;

interface ConversationListener {
    void onConversationChanged(Conversation conversationName);
}
