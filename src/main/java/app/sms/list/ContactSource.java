/*
 * Adapter that shows the messages of one SMS conversation in a RecyclerView, loading the
 * conversation from SmsDatabase. Each registered decoration gets two view type ids, one for
 * outgoing and one for incoming messages. getItemViewType picks the first decoration that can
 * render a message, and onCreateViewHolder inflates the matching me/them layout and asks that
 * decoration for a cell holder. While binding, each message is compared with its neighbours by
 * side, time gap and calendar day; the results are cached per item id and decide whether a day
 * header, a cluster spacer or neither appears. atlasHelper is read in addItems and recyclerView in
 * bindItem, so both are set beforehand.
 */
package app.sms.list;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sms.SmsMessage2;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.phone.contacts.NumberAvatar;
import com.ixsarix.uniphone.sms.Conversation;
import com.ixsarix.uniphone.sms.SmsDatabase;
import com.ixsarix.uniphone.sms.atlas.AtlasSmsRecyclerView;
import com.ixsarix.uniphone.sms.atlas.MessageStyle;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import app.decorations.MessageListDecoration;
import app.decorations.CellSizing;
import app.util.DateFormatHelper;

public class ContactSource extends RecyclerView.Adapter<ContactSource.SwipeHolder> {
  /**
   * Shared by every holder and decoration; onCreateViewHolder never attaches rows to the parent
   * itself.
   */
  private final LayoutInflater inflater;
  /**
   * Bound to the main looper so neighbour refreshes posted from computeItemState run later on the
   * UI thread, after the current bind returns.
   */
  private final Handler handler;
  private final Context context;
  private AtlasSmsRecyclerView recyclerView;
  private Conversation conversation;
  private MessageStyle atlasHelper;


  /**
   * Pre-incremented in addItems, so view type ids start at 1 and 0 is never handed out.
   */
  private int idCounter = 0;
  /**
   * Insertion-ordered, so decorations registered earlier win in getItemViewType when several can
   * render a message.
   */
  private final Set<MessageListDecoration> items = new LinkedHashSet<>();
  /**
   * Maps each view type id back to its decoration and direction; onCreateViewHolder and bindItem
   * depend on it.
   */
  private final SparseArray<ItemKey> viewTypes = new SparseArray<>();
  private final Map<MessageListDecoration, Integer> myViewTypes = new HashMap<>();
  private final Map<MessageListDecoration, Integer> theirViewTypes = new HashMap<>();
  @SuppressLint("UseSparseArrays")
  private final Map<Long, GapState> stateCache = new HashMap<>();

  public ContactSource(Context context) {
    inflater = LayoutInflater.from(context);
    handler = new Handler(Looper.getMainLooper());
    this.context = context;
    setHasStableIds(false);
  }
  @TargetApi(14)
  private void bindItem(MessageHolder holder, int position){

    // Returns early with nothing bound when the conversation holds null at this position.
    SmsMessage2 message = getMessage(position);
    if(message != null){
      holder.boundMessage = message;
      ItemKey key = viewTypes.get(holder.getItemViewType());
      GapState state = computeItemState(message, position);
      // A day header is shown when gapBefore is unset, as for the first row, or when the calendar
      // day changed; otherwise the gap picks the spacing.
      if (state.gapBefore != null && !state.dayChangedBefore) {
        // Under a minute from the previous message on the same side: no spacer and no header, so
        // the bubbles stack tightly.
        if (state.gapBefore == TimeGap.LESS_THAN_MINUTE) {
          holder.clusterSpace.setVisibility(View.GONE);
          holder.timeGroup.setVisibility(View.GONE);
        } else if (state.gapBefore == TimeGap.NEW_SENDER || state.gapBefore == TimeGap.LESS_THAN_HOUR) {
          holder.clusterSpace.setVisibility(View.VISIBLE);
          holder.timeGroup.setVisibility(View.GONE);
        } else {
          holder.timeGroup.setVisibility(View.GONE);
          holder.clusterSpace.setVisibility(View.GONE);
        }
      } else {
        Date date = new Date(message.getTimestamp());
        String dateString;

        dateString = DateFormatHelper.formatDay(holder.cell.getContext(), date);
        holder.dayText.setText(dateString);
        holder.timeGroup.setVisibility(View.VISIBLE);
        holder.clusterSpace.setVisibility(View.GONE);
      }
      if (key.isOutgoing) {
        String dateString = " " + DateFormatHelper.formatTime(context, new Date(message.getTimestamp()));
        holder.receiptText.setText(dateString);
        // History type 5 shows the failed label and also suppresses the delivered label below,
        // even when isDelivered is true.
        if (message.getSmsHistoryItemType() == 5) {
          holder.failedText.setVisibility(View.VISIBLE);
        } else {
          holder.failedText.setVisibility(View.GONE);
        }
        if (message.isDelivered() && message.getSmsHistoryItemType() != 5) {
          holder.deliveredText.setVisibility(View.VISIBLE);
        } else {
          holder.deliveredText.setVisibility(View.GONE);
        }
      } else {
        String dateString = " " + DateFormatHelper.formatTime(context, new Date(message.getTimestamp()));
        holder.receiptText.setText(dateString);
        // History type 7 shows the sms_incomplete_title string in the info line.
        if (message.getSmsHistoryItemType() == 7) {
          holder.infoText.setText(StringResourceIds.sms_incomplete_title);
          holder.infoText.setVisibility(View.VISIBLE);
        } else {
          holder.infoText.setVisibility(View.GONE);
        }
        holder.avatar.setVisibility(View.GONE);
      }
      MessageListDecoration.CellHolder binder = holder.itemBinder;
      binder.setMessage(message);
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.cell.getLayoutParams();
      // Width left for the cell, e.g. a 1080 px list with 16 px padding on each side of the swipe
      // area and 8 px cell margins gives 1080-32-16 = 1032.
      int targetWidth = recyclerView.getWidth()
          - holder.swipeArea.getPaddingLeft()
          - holder.swipeArea.getPaddingRight()
          - params.leftMargin
          - params.rightMargin;
      // Cells may grow to 80% of the list height, e.g. 2000 px gives 1600.
      int targetHeight = (int)Math.round(recyclerView.getHeight() * 0.8);
      // The Specs object belongs to the holder and is overwritten on every bind.
      CellSizing.Specs measureInfo = holder.measureInfo;
      measureInfo.oddPosition = position % 2 == 1;
      measureInfo.position = position;
      measureInfo.maxWidth = targetWidth;
      measureInfo.maxHeight = targetHeight;
      MessageListDecoration decoration = key.item;
      // The decoration parses the message content on every bind and gets the filled sizing specs.
      decoration.bindHolder(binder, decoration.parseContent(message), message, holder.measureInfo);
    }

  }

  // Identifies a view type: a decoration together with the message direction
  private static class ItemKey {
    final MessageListDecoration item;
    final boolean isOutgoing;

    ItemKey(boolean isOutgoing, MessageListDecoration item) {
      this.isOutgoing = isOutgoing;
      this.item = item;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      } else if (o != null && ItemKey.class == o.getClass()) {
        ItemKey other = (ItemKey) o;
        return this.isOutgoing != other.isOutgoing ? false : this.item.equals(other.item);
      } else {
        return false;
      }
    }

    @Override
    public int hashCode() {
      // Direction contributes 0 or 31 on top of the decoration's own hash, consistent with equals
      // comparing direction first.
      return (this.isOutgoing ? 1 : 0) * 31 + this.item.hashCode();
    }
  }

  /**
   * Gap data on both sides of one message; the after fields are written when the next message is
   * bound.
   */
  private static class GapState {
    TimeGap gapBefore;
    TimeGap gapAfter;
    boolean dayChangedBefore;
    boolean dayChangedAfter;
  }

  private enum TimeGap {
    NEW_SENDER,
    LESS_THAN_MINUTE,
    LESS_THAN_HOUR,
    MORE_THAN_HOUR;

    /**
     * NEW_SENDER when the two messages are on different sides; otherwise the absolute time gap
     * decides, so argument order does not matter. E.g. 45 000 ms is at most 60 000 and gives
     * LESS_THAN_MINUTE, 1 800 000 is at most 3 600 000 and gives LESS_THAN_HOUR, and 3 600 001
     * gives MORE_THAN_HOUR.
     */
    static TimeGap computeGap(SmsMessage2 previous, SmsMessage2 current) {
      if (previous.isVisibleType() != current.isVisibleType()) {
        return NEW_SENDER;
      } else {
        Date one = new Date(previous.getTimestamp());
        Date other = new Date(current.getTimestamp());
        long gap = Math.abs(other.getTime() - one.getTime());
        if (gap <= 60000L) {
          return LESS_THAN_MINUTE;
        } else {
          return gap <= 3600000L ? LESS_THAN_HOUR : MORE_THAN_HOUR;
        }
      }
    }
  }
  /**
   * Compares day of year and year in the default time zone and locale calendar; day 1 of two
   * different years counts as different because the year check catches it.
   */
  private static boolean isDifferentDay(long time1, long time2) {
    Calendar calendar1 = Calendar.getInstance();
    Calendar calendar2 = Calendar.getInstance();
    calendar1.setTime(new Date(time1));
    calendar2.setTime(new Date(time2));
    return calendar1.get(Calendar.DAY_OF_YEAR) != calendar2.get(Calendar.DAY_OF_YEAR) || calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR);
  }
  public SmsMessage2 getMessage(int position) {
    return conversation.getItems().get(position);
  }

  private void rebindConversation() {
    if (conversation != null) {
      // Reloads with the same thread id and limit; copyFrom carries the old object's state onto
      // the new one, and a null reload keeps the old conversation.
      Conversation rebinded = SmsDatabase.getConversationItem(conversation.getThreadId(), conversation.getLimit());
      if (rebinded != null) {
        rebinded.copyFrom(conversation);
        conversation = rebinded;
      }
    }
  }

  /**
   * New messages are added at the end, so this is the position of the newest row; -1 when empty.
   */
  public int getLastPosition() {
    return getItemCount() - 1;
  }

  public Integer indexOfMessage(SmsMessage2 item) {
    return conversation.getItems().indexOf(item);
  }
  public Integer findMessageIndex(SmsMessage2 item, int position) {
    // Fast path: if the message still sits at the expected position by identity, no list search is
    // needed; otherwise indexOf may return -1.
    return position >= 0 && position < conversation.getItems().size()
        && conversation.getItems().get(position) == item ? position : indexOfMessage(item);
  }
  @SuppressLint("NotifyDataSetChanged")
  public void addMessage(SmsMessage2 item) {
    int prevCount = conversation.getItemCount();
    conversation.addItem(item);
    // A single insert at the old end is announced only when the list was non-empty and grew; an
    // empty list or an unchanged count leads to a full refresh.
    if (prevCount > 0 && prevCount != conversation.getItemCount()) {
      notifyItemInserted(prevCount);
    } else {
      notifyDataSetChanged();
    }

  }
  public void updateMessage(SmsMessage2 item) {
    // The index comes straight from the conversation and is passed to notifyItemChanged unchecked.
    int index = conversation.updateItem(item);
    notifyItemChanged(index);
  }
  // Computes the gaps to the neighbouring messages and refreshes neighbours whose cached state changed
  private GapState computeItemState(SmsMessage2 item, int itemIndex) {
    // The state object is reused and mutated, so the neighbour writes below also reach whichever
    // holder reads it later.
    GapState state = stateCache.get(item.getItemId());
    if (state == null) {
      state = new GapState();
      stateCache.put(item.getItemId(), state);
    }
    int itemPosition = itemIndex;
    SmsMessage2 itemBefore = null;
    --itemIndex;
    if (itemIndex >= 0) {
      itemBefore = this.getMessage(itemIndex);
    }

    if (itemBefore != null) {
      state.gapBefore = TimeGap.computeGap(itemBefore, item);
      state.dayChangedBefore = isDifferentDay(itemBefore.getTimestamp(), item.getTimestamp());
      GapState previousState = stateCache.get(itemBefore.getItemId());
      // A neighbour seen for the first time gets its state prefilled with no refresh; it has no
      // cached state yet, and its own bind will compute it.
      if (previousState == null) {
        previousState = new GapState();
        stateCache.put(itemBefore.getItemId(), previousState);
      } else if (previousState.gapAfter != state.gapBefore ||
          previousState.dayChangedAfter != state.dayChangedBefore) {
        // Only neighbours whose cached after-state no longer matches are redrawn, which avoids a
        // refresh loop when state is stable.
        this.postItemUpdate(itemBefore, itemIndex);
      }

      previousState.gapAfter = state.gapBefore;
      previousState.dayChangedAfter = state.dayChangedBefore;
    }

    SmsMessage2 itemAfter = null;
    int itemAfterIndex = itemPosition + 1;
    // Bounded by getItemCount, so the last row has no after-state computed here.
    if (itemAfterIndex < this.getItemCount()) {
      itemAfter = this.getMessage(itemAfterIndex);
    }

    if (itemAfter != null) {
      state.gapAfter = TimeGap.computeGap(item, itemAfter);
      state.dayChangedAfter = isDifferentDay(item.getTimestamp(), itemAfter.getTimestamp());
      GapState nextState = stateCache.get(itemAfter.getItemId());
      if (nextState == null) {
        nextState = new GapState();
        stateCache.put(itemAfter.getItemId(), nextState);
      } else if (nextState.gapBefore != state.gapAfter || nextState.dayChangedBefore != state.dayChangedAfter) {
        this.postItemUpdate(itemAfter, itemAfterIndex);
      }

      nextState.gapBefore = state.gapAfter;
      nextState.dayChangedBefore = state.dayChangedAfter;
    }
    return state;
  }

  private void postItemUpdate(SmsMessage2 message, int fallbackPosition) {
    // Deferred through the handler because RecyclerView rejects change notifications while it is
    // laying out, which is when binding happens.
    this.handler.post(new Runnable() {
      @Override
      public void run() {
        // The position is looked up again when the runnable runs, since rows may have moved; a
        // message no longer found is skipped.
        int position = ContactSource.this.findMessageIndex(message, fallbackPosition);
        if (position >= 0) {
          ContactSource.this.notifyItemChanged(position);
        }
      }
    });
  }
  public void addItems(MessageListDecoration... decorations) {
    MessageListDecoration[] list = decorations;
    int count = decorations.length;

    // Each decoration gets two consecutive ids, e.g. the first gets 1 for outgoing and 2 for
    // incoming and the second gets 3 and 4. Adding the same decoration again keeps one set entry
    // but allocates new ids and overwrites its map entries.
    for(int index = 0; index < count; ++index) {
      MessageListDecoration decoration = list[index];
      decoration.setStyle(this.atlasHelper);
      this.items.add(decoration);
      ++this.idCounter;
      ItemKey outgoingKey = new ItemKey(true, decoration);
      this.viewTypes.put(this.idCounter, outgoingKey);
      this.myViewTypes.put(decoration, this.idCounter);
      ++this.idCounter;
      ItemKey incomingKey = new ItemKey(false, decoration);
      this.viewTypes.put(this.idCounter, incomingKey);
      this.theirViewTypes.put(decoration, this.idCounter);
    }

  }

  public Set<MessageListDecoration> getItems() {
    return this.items;
  }
  public int getSyncStatus() {
    // Without a conversation this reports 2; otherwise it reports the conversation's own mode.
    return this.conversation == null ? 2 : this.conversation.getMode();
  }

  @Override
  public ContactSource.SwipeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ItemKey key = this.viewTypes.get(viewType);
    // The direction stored in the key alone decides whether the me or the them layout is inflated.
    int layoutId = key.isOutgoing ? MessageHolder.LAYOUT_ME : MessageHolder.LAYOUT_THEM;
    MessageHolder holder = new MessageHolder(this.inflater.inflate(layoutId, parent, false));
    holder.itemBinder = key.item.createHolder(holder.cell, key.isOutgoing, this.inflater);
    holder.measureInfo = new CellSizing.Specs();
    return holder;
  }

  @Override
  public void onBindViewHolder(ContactSource.SwipeHolder holder, int position) {
    bindItem((MessageHolder)holder, position);
  }

  @Override
  public int getItemCount() {
    return conversation == null ? 0 : conversation.getItemCount();
  }
  @Override
  public int getItemViewType(int position) {
    SmsMessage2 message = this.getMessage(position);
    if(message != null){
      // isVisibleType selects the outgoing map; the same flag decides NEW_SENDER in computeGap.
      boolean isMe = message.isVisibleType();
      for(MessageListDecoration decoration: this.items){
        if(!decoration.canRender(message)) continue;
        Map<MessageListDecoration, Integer> viewTypeMap = isMe?this.myViewTypes:this.theirViewTypes;
        return viewTypeMap.get(decoration);
      }
    }
    // Reached when the position holds null or no registered decoration can render the message.
    return -1;
  }


  public void setConversation(Conversation conversation) {
    // Only the thread id and limit of the argument are used; the adapter keeps a fresh copy loaded
    // from the database.
    this.conversation = SmsDatabase.getConversationItem(conversation.getThreadId(), conversation.getLimit());
  }

  public void setRecyclerView(AtlasSmsRecyclerView recyclerView) {
    this.recyclerView = recyclerView;
  }

  public void setAtlasHelper(MessageStyle atlasHelper) {
    this.atlasHelper = atlasHelper;
  }
  public final Conversation getConversation(){
    // In mode 0 each call widens the limit and reloads, so repeated calls keep growing the loaded
    // window.
    if(conversation.getMode() == 0){
      conversation.expandLimit();
      rebindConversation();
    }
    return conversation;
  }

  static class SwipeHolder extends RecyclerView.ViewHolder {
    final ViewGroup swipeArea;

    SwipeHolder(View itemView) {
      super(itemView);
      // Its padding is subtracted from the list width when sizing cells.
      swipeArea = itemView.findViewById(ViewIds.swipeable);
    }
  }

  private static class MessageHolder extends SwipeHolder {
    static final int LAYOUT_ME;
    static final int LAYOUT_THEM;


    static {
      LAYOUT_ME = LayoutIds.atlas_sms_item_me;
      LAYOUT_THEM = LayoutIds.atlas_sms_item_them;
    }

    final TextView receiptText;
    final TextView deliveredText;
    final TextView failedText;
    final TextView infoText;
    final View clusterSpace;
    final TextView dayText;
    final View timeGroup;
    final NumberAvatar avatar;
    final ViewGroup cell;
    MessageListDecoration.CellHolder itemBinder;
    CellSizing.Specs measureInfo;
    /**
     * Set on each bind to the message this row currently shows.
     */
    SmsMessage2 boundMessage;

    MessageHolder(final View itemView) {
      super(itemView);
      infoText = itemView.findViewById(ViewIds.msgInfo);
      timeGroup = itemView.findViewById(ViewIds.time_group);
      dayText = itemView.findViewById(ViewIds.time_group_day);
      clusterSpace = itemView.findViewById(ViewIds.cluster_space);
      cell = itemView.findViewById(ViewIds.cell);
      receiptText = itemView.findViewById(ViewIds.receipt);
      deliveredText = itemView.findViewById(ViewIds.delivered);
      failedText = itemView.findViewById(ViewIds.delivery_failed);
      avatar = itemView.findViewById(ViewIds.avatar);
    }
  }
}
