/*
 * The keyboard types into a transparent, cursor-less EditText laid over six boxed TextViews that
 * show its characters. Every text change, whether typed or from setEditTextValue or clearCode,
 * passes through afterTextChanged into onCodeChanged. onCodeChanged refills the boxes and then
 * notifies the listener.
 */
package libp.camera.ui.verify;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 6 位验证码输入框：一个透明输入框叠在 6 个数字格上，每次变化回调 onTextChange，满 6 位时再回调 onComplete。
 */
public class ViewVerifyCode extends FrameLayout {

    private static final int CODE_LENGTH = 6;

    private final EditText editText;
    private final TextView[] codeViews = new TextView[CODE_LENGTH];
    /**
     * Optional; with none set the boxes still update and only the callbacks are skipped.
     */
    private OnCodeFinishListener codeFinishListener;

    public ViewVerifyCode(Context context) {
        this(context, null);
    }

    public ViewVerifyCode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewVerifyCode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView codeView = new TextView(context);
            codeView.setGravity(Gravity.CENTER);
            codeView.setTextColor(Color.parseColor("#FF333333"));
            codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            GradientDrawable box = new GradientDrawable();
            box.setStroke((int) density, Color.parseColor("#FF9D9D9D"));
            box.setCornerRadius(4 * density);
            codeView.setBackground(box);
            // Width 0 with weight 1 splits the row equally among the six boxes.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (44 * density), 1);
            lp.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            row.addView(codeView, lp);
            codeViews[i] = codeView;
        }
        // The row is added before the field, so the field lies on top and receives the taps.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the text at CODE_LENGTH, so onCodeChanged never sees more characters than there are
        // boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.setBackground(null);
        editText.setCursorVisible(false);
        editText.setTextColor(Color.TRANSPARENT);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCodeChanged(s.toString());
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void onCodeChanged(String code) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Boxes past the end of the text are emptied: code "12" fills boxes 0 and 1 and blanks
            // boxes 2 to 5.
            codeViews[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
        }
        if (codeFinishListener != null) {
            codeFinishListener.onTextChange(this, code);
            // Follows onTextChange in the same call and fires on every change that leaves exactly
            // six characters, not just once.
            if (code.length() == CODE_LENGTH) {
                codeFinishListener.onComplete(this, code);
            }
        }
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.codeFinishListener = listener;
    }

    public String getResult() {
        return editText.getText().toString();
    }

    public void setEditTextValue(String value) {
        editText.setText(value);
        // Moves the hidden cursor after the last character so further typing appends.
        editText.setSelection(editText.length());
    }

    public void clearCode() {
        // Runs through the text watcher too, so the boxes clear and onTextChange reports an empty
        // code.
        editText.setText("");
    }

    public void showSoftInput() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public interface OnCodeFinishListener {
        void onTextChange(View view, String content);

        void onComplete(View view, String content);
    }
}
