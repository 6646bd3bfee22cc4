package com.hyphenate.helpdesk.easeui.widget;

// Stand-in for the help-desk chat UI's input menu (easeui, not served): a text field with a send
// button (blank text is not sent; the field is emptied once sent), a hold-to-talk button that
// records a voice message with MediaRecorder, and a "+" button that opens the extend menu of
// registered actions. The tenant's emoji packages come from the service, which is not rebuilt, so
// no emoji panel is offered.

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.helpdesk.emojicon.Emojicon;
import com.hyphenate.util.PathUtil;

import java.io.File;

public class EaseChatInputMenu extends LinearLayout {

    private EditText editText;
    private Button sendButton;
    private Button voiceButton;
    private ExtendMenu extendMenu;
    private ChatInputMenuListener listener;
    private MediaRecorder recorder;
    private File voiceFile;
    private long recordStart;

    public EaseChatInputMenu(Context context) {
        this(context, null);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void init() {
        if (editText != null) return;
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        voiceButton = new Button(context);
        voiceButton.setText("Hold to talk");
        voiceButton.setOnTouchListener(this::onVoiceTouch);
        editText = new EditText(context);
        sendButton = new Button(context);
        sendButton.setText("Send");
        sendButton.setOnClickListener(v -> send());
        Button moreButton = new Button(context);
        moreButton.setText("+");
        moreButton.setOnClickListener(v ->
                extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE));
        row.addView(voiceButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        row.addView(moreButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (extendMenu == null) extendMenu = new ExtendMenu(context);
        extendMenu.setVisibility(GONE);
        addView(extendMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public Button getSendButton() {
        return sendButton;
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public void setHasSendButton(boolean hasSendButton) {
        sendButton.setVisibility(hasSendButton ? VISIBLE : GONE);
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId, int viewId,
            ExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        if (extendMenu == null) extendMenu = new ExtendMenu(getContext());
        extendMenu.registerMenuItem(nameRes, drawableRes, itemId, viewId, listener);
    }

    /** The emoji packages changed: there is no emoji panel to redraw. */
    public void onEmojiconChanged() {
    }

    /** Closes the extend menu; true when it was open. */
    public boolean onBackPressed() {
        if (extendMenu != null && extendMenu.getVisibility() == VISIBLE) {
            hideExtendMenuContainer();
            return true;
        }
        return false;
    }

    public void hideExtendMenuContainer() {
        if (extendMenu != null) extendMenu.setVisibility(GONE);
    }

    public boolean isVoiceRecording() {
        return recorder != null;
    }

    private void send() {
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) return;
        editText.setText("");
        if (listener != null) listener.onSendMessage(text);
    }

    private boolean onVoiceTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
                stopRecording(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopRecording(false);
                return true;
        }
        return false;
    }

    private void startRecording() {
        try {
            File dir = PathUtil.getInstance().getVoicePath();
            dir.mkdirs();
            voiceFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            stopRecording(false);
        }
    }

    private void stopRecording(boolean send) {
        if (recorder == null) return;
        float seconds = (SystemClock.elapsedRealtime() - recordStart) / 1000f;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            send = false;
        }
        recorder.release();
        recorder = null;
        if (send && listener != null && voiceFile.exists()) {
            listener.onRecorderCompleted(seconds, voiceFile.getAbsolutePath());
        }
    }

    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        /**
         * This stub never calls this, because it has no emoji panel; the easeui menu calls it when
         * a big expression in its emoji panel is tapped.
         */
        void onBigExpressionClicked(Emojicon emojicon);

        void onRecorderCompleted(float seconds, String filePath);
    }
}
