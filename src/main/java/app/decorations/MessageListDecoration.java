package app.decorations;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsarix.uniphone.Dimen;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.sms.atlas.MessageStyle;

import app.sms.SmsMessage2;

/**
 * Cell factory for the text bubbles of the message list: builds the bubble inside a row's cell
 * and binds the message text to it. Outgoing (my) and incoming (their) bubbles take their colours,
 * sizes and typefaces from the MessageStyle set with setStyle. A long click copies the text to the
 * clipboard.
 */
public class MessageListDecoration {
    /**
     * Null until setStyle is called; holders built then get a bubble with no fill colour and the
     * TextView's default text look. Setting a style later does not restyle existing holders.
     */
    private MessageStyle style;

    public void setStyle(MessageStyle style) {
        this.style = style;
    }

    /**
     * Every SMS is plain text, so any message can be shown (a missing body as empty text).
     */
    public boolean canRender(SmsMessage2 message) {
        return message != null;
    }

    public CellHolder createHolder(ViewGroup cell, boolean isMe, LayoutInflater inflater) {
        Context context = cell.getContext();
        Resources res = context.getResources();
        TextView textView = new TextView(context);
        textView.setId(ViewIds.cell_text);
        // All paddings are whole pixels from getDimensionPixelSize.
        int near = res.getDimensionPixelSize(Dimen.atlas_message_item_cell_padding_near);
        int far = res.getDimensionPixelSize(Dimen.atlas_message_item_cell_padding_far);
        int top = res.getDimensionPixelSize(Dimen.atlas_message_item_cell_padding_top);
        int bottom = res.getDimensionPixelSize(Dimen.atlas_message_item_cell_padding_bottom);
        // The near side is the one towards the sender's edge of the screen.
        if (isMe) {
            // setPadding takes left, top, right, bottom: my bubbles have far on the left and near
            // on the right, theirs the reverse.
            textView.setPadding(far, top, near, bottom);
        } else {
            textView.setPadding(near, top, far, bottom);
        }
        textView.setMinWidth(res.getDimensionPixelSize(Dimen.atlas_message_item_cell_min_width));
        textView.setMinHeight(res.getDimensionPixelSize(Dimen.atlas_message_item_cell_min_height));
        GradientDrawable bubble = new GradientDrawable();
        // getDimension gives an unrounded float, which setCornerRadius takes as is.
        bubble.setCornerRadius(res.getDimension(Dimen.atlas_message_item_cell_radius));
        if (style != null) {
            bubble.setColor(isMe ? style.getMyBubbleColor() : style.getTheirBubbleColor());
            textView.setTextColor(isMe ? style.getMyTextColor() : style.getTheirTextColor());
            // The style's sizes are applied as pixels; with the default sp unit they would be
            // scaled a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isMe ? style.getMyTextSize() : style.getTheirTextSize());
            textView.setTypeface(isMe ? style.getMyTypeface() : style.getTheirTypeface(),
                    isMe ? style.getMyTextStyle() : style.getTheirTextStyle());
        }
        textView.setBackground(bubble);
        // WRAP_CONTENT lets the bubble hug its text between the minimum size set above and the
        // maxWidth set in bindHolder.
        cell.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final CellHolder holder = new CellHolder(textView);
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reads the holder's message at click time, so a recycled cell copies what it
                // shows now. Before setMessage it is null and the long click is not consumed.
                SmsMessage2 message = holder.getMessage();
                if (message == null) {
                    return false;
                }
                Context c = v.getContext();
                ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
                // Returning false leaves the long click unconsumed when no clipboard service
                // exists.
                if (clipboard == null) {
                    return false;
                }
                String description = c.getString(StringResourceIds.atlas_text_cell_factory_clipboard_description);
                clipboard.setPrimaryClip(ClipData.newPlainText(description, message.getMessage()));
                Toast.makeText(c, StringResourceIds.atlas_text_cell_factory_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        return holder;
    }

    /**
     * @return The text the bubble shows; empty when the message has no body.
     */
    public String parseContent(SmsMessage2 message) {
        // Dereferences message, so callers must have checked canRender first.
        String text = message.getMessage();
        return text == null ? "" : text;
    }

    public void bindHolder(CellHolder holder, String content, SmsMessage2 message, CellSizing.Specs specs) {
        // bindHolder does not call setMessage; the caller must do so or the long-click copy finds
        // no message.
        holder.text.setMaxWidth(specs.maxWidth);
        holder.text.setText(content);
    }

    /**
     * Text bubbles load nothing while scrolling, so there is nothing to pause or resume.
     */
    public void onScrollStateChanged(int newState) {
    }

    /**
     * The views of one bound bubble and the message bound to them.
     */
    public static class CellHolder {
        final TextView text;
        private SmsMessage2 message;

        CellHolder(TextView text) {
            this.text = text;
        }

        public void setMessage(SmsMessage2 message) {
            this.message = message;
        }

        public SmsMessage2 getMessage() {
            return message;
        }
    }
}
