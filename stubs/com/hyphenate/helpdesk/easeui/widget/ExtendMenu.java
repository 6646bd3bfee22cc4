package com.hyphenate.helpdesk.easeui.widget;

// Stand-in for the help-desk chat UI's extend menu (easeui, not served): the row of extra actions
// under the input (picture, camera), one button each.

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

public class ExtendMenu extends LinearLayout {

    public ExtendMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void registerMenuItem(int nameRes, int drawableRes, int itemId, int viewId,
            EaseChatExtendMenuItemClickListener listener) {
        Button item = new Button(getContext());
        item.setId(viewId);
        item.setText(nameRes);
        item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        item.setOnClickListener(v -> {
            if (listener != null) listener.onExtendMenuItemClick(itemId, v);
        });
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public interface EaseChatExtendMenuItemClickListener {
        void onExtendMenuItemClick(int itemId, android.view.View view);
    }
}
