package app.sms.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sms.SmsMessage2;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.phone.contacts.ConversationAvatar;
import com.ixsarix.uniphone.phone.contacts.ContactLookup;
import com.ixsarix.uniphone.sms.Conversation;
import com.ixsarix.uniphone.sms.SmsDatabase;
import com.ixsarix.uniphone.sms.atlas.ConversationStyle;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.Csms;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import app.util.DateFormatHelper;

/**
 * Conversation list. While checkboxes are visible and there is more than one conversation, a
 * select-all header occupies position 0 and shifts every conversation down by one.
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationHolder>
    {
  private List<Conversation> conversations;
  private ItemListener listener;
  private ConversationStyle atlasHelper;


  private final LayoutInflater inflater;
  private final DateFormat dateFormat;
  private final DateFormat timeFormat;
  private final Context context;
  private int folderId = 0;
  private int checkboxVisibility = View.GONE;
  private final ConversationHolder.HolderListener clickListener;
  private final java.util.Set<String> selectedIds;

  public ConversationAdapter(final Context context) {
    this.selectedIds = new HashSet<>();
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
    this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    this.clickListener = new ConversationHolder.HolderListener() {
      @Override
      public void onHolderClick(ConversationHolder holder) {
        if (listener == null) {
        } else {
          listener.onItemClick(ConversationAdapter.this, holder.getConversation());
        }
      }

      @Override
      public boolean onHolderLongClick(ConversationHolder holder) {
        return listener != null && listener.onItemLongClick(ConversationAdapter.this, holder.getConversation());
      }
    };
    this.setHasStableIds(false);
    // Loads folder 0. setFolderId alone does not reload.
    this.reloadConversations();
  }

  // A "select all" header row is shown while the checkboxes are visible and there is more than one conversation
  private boolean hasHeader() {
    return checkboxVisibility == View.VISIBLE && conversations.size() > 1;
  }

  private boolean isHeaderPosition(int position) {
    return position == 0 && hasHeader();
  }

  public void addSms(SmsMessage2 item) {
    String threadId = item.getThreadId();
    boolean inserted = true;
    for(Conversation conversation : conversations) {
      if (conversation.getThreadId().equals(threadId)) {
        conversation.replaceLatest(item);
        int indexOldItem = indexOfConversation(conversation);
        conversations.remove(conversation);
        conversations.add(0, conversation);
        notifyItemMoved(indexOldItem, 0);
        notifyItemChanged(0);

        UniPhoneLog.d("SmsAtlasConversationAdapter.addSmsToItem()", "Sms added to conversation in Position: " + indexOldItem);
        inserted = false;
        // Leaving the loop right after the list was modified avoids a
        // ConcurrentModificationException from the for-each iterator.
        break;
      }
    }
    if (inserted) {
      Conversation newItem = new Conversation(item);

      conversations.add(0, newItem);
      notifyItemInserted(0);
      UniPhoneLog.d("SmsAtlasConversationAdapter.addSmsToItem()", "Sms Inserted in the beginning");
    }
  }
  @SuppressLint("NotifyDataSetChanged")
  public void clearSelection() {
    this.selectedIds.clear();
    this.notifyDataSetChanged();
  }

  public void deleteSelected() {
    String[] ids = new String[this.selectedIds.size()];
    ids = this.selectedIds.toArray(ids);
    // The database call is skipped when nothing is selected, but the list is still reloaded.
    if (ids.length > 0) {
      SmsDatabase.deleteSmsConversations(ids);
    }
    selectedIds.clear();
    this.reloadConversations();
  }

  public Conversation getConversationAt(int position) {
    // The header row has no conversation. Other rows are shifted back by one while the header
    // exists.
    if (isHeaderPosition(position)) return null;
    if (hasHeader()) --position;
    return conversations.get(position);
  }
  public Integer indexOfConversation(Conversation conversation){
    return conversations.indexOf(conversation);
  }

  public boolean isAllSelected() {
    // Compares counts only, since selectedIds holds thread ids.
    return conversations.size() == selectedIds.size();
  }

  public boolean hasSelection() {
    return selectedIds.size() > 0;
  }

  public boolean isSelectionVisible() {
    return this.checkboxVisibility == View.VISIBLE;
  }

  @SuppressLint("NotifyDataSetChanged")
  public void selectAll() {
    for(Conversation conversation : conversations) {
      String threadId = conversation.getThreadId();
      selectedIds.add(threadId);
    }
    notifyDataSetChanged();
  }

  public void markConversationAsRead(Conversation item) {
    int unreadLevel = item.getUnreadCount();
    if (unreadLevel > 0) {
      item.markAsRead();
      SmsDatabase.markConversationAsRead(item.getThreadId());
      int indexOldItem = this.indexOfConversation(item);
      notifyItemChanged(indexOldItem);
    }
  }

  @Override
  public void onBindViewHolder(ConversationHolder holder, int position) {
    if (isHeaderPosition(position)) {
      // The header checkbox is always visible and reflects whether everything is selected.
      holder.checkBox.setVisibility(View.VISIBLE);
      holder.checkBox.setChecked(isAllSelected());

    } else {
      Conversation conversation = getConversationAt(position);

      if (conversation == null) return;
      Csms lastItem = conversation.getLastItem();
      Context context = holder.itemView.getContext();
      holder.setConversation(conversation);
      holder.avatar.setAvatar(conversation);
      holder.checkBox.setVisibility(checkboxVisibility);
      holder.checkBox.setChecked(selectedIds.contains(conversation.getThreadId()));
      List<String> addresses = conversation.getAddresses();
      StringBuilder title = new StringBuilder();
      // With several addresses the contact names are joined with commas. With none, a fallback
      // title is used below.
      if (addresses.size() > 1) {
        for (String address : addresses) {
            Contact contact = ContactLookup.lookupContact(context, address);
          if (title.length() > 0) {
            title.append(", ");
          }
          title.append(contact.getName());
        }
      } else if (addresses.size() == 1) {
        Contact contact = ContactLookup.lookupContact(context, addresses.get(0));
        title.append(contact.getName());
      }
      if (title.length() == 0) {
        // Type 3 gets the draft title; any other type gets the withheld-name string.
        if (conversation.getType() == 3) {

          title = new StringBuilder(this.context.getString(StringResourceIds.sms_draft_messages));
        } else {
          title = new StringBuilder(this.context.getString(StringResourceIds.incoming_view_withheld_name));
        }
      }
      String titleSubject = conversation.getSubject();
      if (titleSubject.length() > 0) {
        title.append(" - ");
        title.append(titleSubject);
      }
      int unread = conversation.getUnreadCount();
      TextView newBadgeText = holder.newBadge;
      if (unread > 0) {
        newBadgeText.setText(String.valueOf(unread));
        holder.newBadge.setVisibility(View.VISIBLE);
        holder.newBadge.invalidate();
      } else {
        newBadgeText.setVisibility(View.GONE);

      }


      holder.titleText.setText(title.toString());
      holder.applyStyle(unread > 0);
      if (lastItem == null) {

        holder.lastMessage.setText(null);
        holder.timeText.setText(null);
      } else {
        // Line separators are replaced with spaces so the preview stays on one line. The separator
        // is used as a regular expression pattern.
        String line = System.getProperty("line.separator");
        String msg = lastItem.getMessage();
        if (line != null) {
          msg = msg.replaceAll(line, " ");
        }

        holder.lastMessage.setText(msg);
        // A zero timestamp leaves the time empty.
        if (lastItem.getTimestamp() == 0L) {
          holder.timeText.setText(null);
        } else {


          String dateStr = DateFormatHelper.formatDateTime(context, new Date(lastItem.getTimestamp()), timeFormat, dateFormat);
          holder.timeText.setText(dateStr);
        }
        if (SmsDatabase.draftExistsForConversation(conversation.getThreadId())) {
          String draftTitle = this.context.getString(StringResourceIds.sms_draft_messages);
          holder.draftBadge.setText(draftTitle);
          holder.draftBadge.setVisibility(View.VISIBLE);
          // Returns early so the badge is not hidden again. A conversation without a last item
          // never shows the draft badge.
          return;
        }
      }
      holder.draftBadge.setVisibility(View.GONE);
    }
  }

  public interface ItemListener {
    void onItemClick(ConversationAdapter itemAdapter, Conversation item);

    boolean onItemLongClick(ConversationAdapter itemAdapter, Conversation item);

  }

  @Override
  public ConversationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ConversationHolder holder;
    // View type 0 is the select-all header, as returned by getItemViewType.
    if (viewType == 0) {

      holder = new ConversationHolder(this.inflater.inflate(ConversationHolder.LAYOUT_CHECK_ALL, parent, false), atlasHelper);
    } else {
      holder = new ConversationHolder(this.inflater.inflate(ConversationHolder.LAYOUT_ITEM, parent, false), atlasHelper);
    }
    holder.setMessageAdapter(this.clickListener);
    return holder;

  }
  @SuppressLint("NotifyDataSetChanged")
  public void reloadConversations() {
    this.conversations = SmsDatabase.getConversationList(this.folderId);
    notifyDataSetChanged();
  }

  @SuppressLint("NotifyDataSetChanged")
  public void setCheckboxVisibility(int visibility) {
    this.checkboxVisibility = visibility;
    // Changing visibility always drops the current selection.
    this.selectedIds.clear();
    notifyDataSetChanged();
  }

  public void setFolderId(int folderId) {
    this.folderId = folderId;
  }

  public void setListener(ItemListener listener) {
    this.listener = listener;
  }

  public void setAvatarHelper(ConversationStyle atlasHelper) {
    this.atlasHelper = atlasHelper;
  }
  @SuppressLint("NotifyDataSetChanged")
  public void toggleSelection(Conversation conversation) {
    String id = conversation.getThreadId();
    if (this.selectedIds.contains(id)) {
      selectedIds.remove(id);
    } else {
      selectedIds.add(id);
    }
    // A full refresh is used because the header checkbox also depends on the selection.
    this.notifyDataSetChanged();
  }
  @SuppressLint("NotifyDataSetChanged")
  public void updateSms(SmsMessage2 item){
    String threadId = item.getThreadId();
    boolean inserted = true;
    for(Conversation conversation : conversations) {
      if (conversation.getThreadId().equals(threadId)) {
        conversation.updateItem(item);
        int indexOldItem = indexOfConversation(conversation);
        if(conversation.getItemCount() > 0){
          // A type 3 item with text moves its conversation to the top. With empty text the whole
          // list is refreshed. A conversation left with no items is removed.
          if(item.getSmsHistoryItemType() == 3){
            if(item.getMessage().length() > 0){
              conversations.remove(indexOldItem);
              conversations.add(0, conversation);
              notifyItemMoved(indexOldItem, 0);
              notifyItemChanged(0);
            }else{
              notifyDataSetChanged();
            }
          }else{
            notifyItemChanged(indexOldItem);
          }
        }else {
          conversations.remove(indexOldItem);
          notifyItemRemoved(indexOldItem);
        }
        UniPhoneLog.d("SmsAtlasConversationAdapter.updateSmsInItem()", "Sms updated in conversation in Position: " + indexOldItem);
        inserted = false;
        // Leaving the loop right after the list may have been modified avoids a
        // ConcurrentModificationException.
        break;
      }
    }
    if (inserted) {
      Conversation newItem = new Conversation(item);

      conversations.add(0, newItem);
      notifyItemInserted(0);
      UniPhoneLog.d("SmsAtlasConversationAdapter.updateSmsInItem()", "Sms Inserted in the beginning");
    }

  }
  @Override
  public int getItemCount() {
    // Adds one row for the header when it is shown.
    return conversations.size() + (hasHeader() ? 1 : 0);
  }

  @Override
  public int getItemViewType(int position) {
    return isHeaderPosition(position) ? 0 : 1;
  }

  static class ConversationHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
      static final int LAYOUT_ITEM = LayoutIds.atlas_sms_conversation_item;
      static final int LAYOUT_CHECK_ALL = LayoutIds.atlas_sms_check_all_items;

      final TextView titleText;
      final TextView lastMessage;
      final TextView timeText;
      final TextView newBadge;
      final TextView draftBadge;
      final CheckBox checkBox;
      final ConversationAvatar avatar;
      HolderListener messageAdapter;
      Conversation conversation;
      final ConversationStyle atlasHelper;


      ConversationHolder(View itemView, ConversationStyle atlasHelper) {
          super(itemView);
          itemView.setOnClickListener(this);
          itemView.setOnLongClickListener(this);
          this.atlasHelper = atlasHelper;
          this.checkBox = itemView.findViewById(ViewIds.checkbox);
          this.avatar = itemView.findViewById(ViewIds.avatar);
          this.titleText = itemView.findViewById(ViewIds.title);
          this.lastMessage = itemView.findViewById(ViewIds.last_message);
          this.timeText = itemView.findViewById(ViewIds.time);
          this.newBadge = itemView.findViewById(ViewIds.newBadge);
          this.draftBadge = itemView.findViewById(ViewIds.draftBadge);

      }

      @SuppressLint("WrongConstant")
      void applyStyle(boolean isUnread) {
          // Unread conversations use the bubble color and typeface for the title; read ones use
          // the text style.
          this.titleText.setTextColor(isUnread ? this.atlasHelper.getBubbleColor() : this.atlasHelper.getTextColor());
          this.titleText.setTypeface(isUnread ? this.atlasHelper.getBubbleTypeface() : this.atlasHelper.getTextTypeface(),
                  isUnread ? this.atlasHelper.getBubbleStyle() : this.atlasHelper.getTextStyle());
          this.lastMessage.setTextColor(this.atlasHelper.getHeaderColor());
          this.lastMessage.setTypeface(this.atlasHelper.getHeaderTypeface(), this.atlasHelper.getHeaderStyle());
          this.timeText.setTextColor(this.atlasHelper.getDividerColor());
      }

      Conversation getConversation() {
          return this.conversation;
      }

      void setMessageAdapter(HolderListener messageAdapter) {
          this.messageAdapter = messageAdapter;
      }

      void setConversation(Conversation conversation) {
          this.conversation = conversation;
      }

      @Override
      public void onClick(View v) {
          // Clicks are ignored until an adapter listener is attached.
          if (this.messageAdapter != null) {
              this.messageAdapter.onHolderClick(this);
          }

      }

      @Override
      public boolean onLongClick(View v) {
          return this.messageAdapter != null && this.messageAdapter.onHolderLongClick(this);
      }

      interface HolderListener {
          void onHolderClick(ConversationHolder holder);

          boolean onHolderLongClick(ConversationHolder holder);
      }
  }
}
