package com.hyphenate.helpdesk.easeui.widget;

// Stand-in for the help-desk chat UI's message list (easeui, not served): the history of one
// conversation in a ListView under a pull-to-refresh layout, one row a message, sent ones on the
// right, received ones on the left. A text shows its text, a picture its image, a voice its
// length (a tap plays it), a robot menu message its title and choices (a tap picks one), a
// message that failed a resend button.

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.provider.CustomChatRowProvider;
import com.hyphenate.helpdesk.easeui.recorder.MediaManager;
import com.hyphenate.helpdesk.model.RobotMenuInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageList extends FrameLayout {

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final ListView listView;
    private final Adapter adapter = new Adapter();
    private Conversation conversation;
    private CustomChatRowProvider rowProvider;
    private MessageListItemClickListener itemClickListener;
    private boolean showUserNick;

    public MessageList(Context context) {
        this(context, null);
    }

    public MessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        listView = new ListView(context);
        listView.setDivider(null);
        swipeRefreshLayout.addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void init(String toChatUsername, CustomChatRowProvider provider) {
        conversation = ChatClient.getInstance().chatManager().getConversation(toChatUsername);
        rowProvider = provider;
        listView.setAdapter(adapter);
        refreshSelectLast();
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        itemClickListener = listener;
    }

    public Message getItem(int position) {
        return adapter.getItem(position);
    }

    public void refresh() {
        onMain(() -> adapter.reload());
    }

    public void refreshSelectLast() {
        onMain(() -> {
            adapter.reload();
            if (adapter.getCount() > 0) listView.setSelection(adapter.getCount() - 1);
        });
    }

    public void refreshSeekTo(int position) {
        onMain(() -> {
            adapter.reload();
            listView.setSelection(position);
        });
    }

    /** Empties the list (the conversation is cleared through the chat manager). */
    public void clear() {
        onMain(() -> adapter.reload());
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else post(r);
    }

    private View row(Message m) {
        Context context = getContext();
        View custom = rowProvider == null ? null : rowProvider.getCustomChatRow(context, m);
        if (custom != null) return custom;
        boolean sent = m.direct() == Message.Direct.SEND;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(sent ? Gravity.END : Gravity.START);
        row.setPadding(16, 8, 16, 8);
        if (showUserNick && !sent && m.from() != null) {
            TextView nick = new TextView(context);
            nick.setText(m.from());
            row.addView(nick);
        }
        View bubble = bubble(context, m);
        bubble.setBackgroundColor(sent ? Color.rgb(0x9E, 0xEA, 0x6A) : Color.WHITE);
        bubble.setPadding(16, 12, 16, 12);
        bubble.setOnClickListener(v -> {
            boolean handled = itemClickListener != null && itemClickListener.onBubbleClick(m);
            if (!handled && m.getType() == Message.Type.VOICE) {
                MediaManager.playSound(((EMFileMessageBody) m.body()).getLocalUri().getPath());
            }
        });
        bubble.setOnLongClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onBubbleLongClick(m);
            return true;
        });
        row.addView(bubble);
        if (m.getStatus() == Message.Status.FAIL) {
            Button resend = new Button(context);
            resend.setText("!");
            resend.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onResendClick(m);
            });
            row.addView(resend);
        }
        return row;
    }

    private View bubble(Context context, Message m) {
        RobotMenuInfo menu = RobotMenuInfo.from(m.ext().get("msgtype"));
        if (menu != null) {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            if (menu.title != null) {
                TextView title = new TextView(context);
                title.setText(menu.title);
                box.addView(title);
            }
            for (RobotMenuInfo.Item item : menu.items) {
                TextView choice = new TextView(context);
                choice.setText(item.getName());
                choice.setTextColor(Color.rgb(0x1E, 0x6F, 0xD9));
                choice.setPadding(0, 8, 0, 8);
                choice.setOnClickListener(v -> {
                    if (itemClickListener != null) itemClickListener.onRobotItemClick(item);
                });
                box.addView(choice);
            }
            return box;
        }
        if (m.body() instanceof EMFileMessageBody && m.getType() == Message.Type.IMAGE) {
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setMaxWidth(400);
            image.setMaxHeight(400);
            image.setImageBitmap(BitmapFactory.decodeFile(((EMFileMessageBody) m.body()).getLocalUri().getPath()));
            return image;
        }
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        if (m.body() instanceof EMTextMessageBody) {
            text.setText(((EMTextMessageBody) m.body()).getMessage());
        } else if (m.body() instanceof EMFileMessageBody && m.getType() == Message.Type.VOICE) {
            text.setText("\u25B6 " + ((EMFileMessageBody) m.body()).getLength() + "\"");
        } else if (m.body() instanceof EMFileMessageBody) {
            text.setText(String.valueOf(((EMFileMessageBody) m.body()).getLocalUri()));
        }
        return text;
    }

    private class Adapter extends BaseAdapter {
        private List<Message> messages = new ArrayList<>();

        void reload() {
            messages = conversation == null ? new ArrayList<>() : conversation.getAllMessages();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return row(messages.get(position));
        }
    }

    public enum ItemAction {}

    public interface MessageListItemClickListener {
        boolean onBubbleClick(Message message);

        void onResendClick(Message message);

        void onBubbleLongClick(Message message);

        /**
         * This stub never calls this, because its rows draw no avatars; the easeui list shows the
         * sender's avatar on each row and reports taps on it here.
         */
        void onUserAvatarClick(String username);

        void onMessageItemClick(Message message, ItemAction action);

        void onRobotItemClick(RobotMenuInfo.Item item);
    }
}
