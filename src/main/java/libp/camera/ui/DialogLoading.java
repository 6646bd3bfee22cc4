package libp.camera.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * 加载中对话框：转圈加一行文字，由 {@link Builder} 创建。
 */
public class DialogLoading extends Dialog {

    private final String message;

    private DialogLoading(@NonNull Context context, String message, boolean cancelable) {
        super(context, R.style.UiLoadingDialog);
        this.message = message;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_dialog_loading);
        TextView tvMessage = findViewById(R.id.tv_loading_message);
        tvMessage.setText(message);
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogLoading create() {
            return new DialogLoading(context, message, cancelable);
        }
    }
}
