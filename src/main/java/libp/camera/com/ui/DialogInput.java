/*
 * Shows a titled text-entry dialog with a clear icon, an optional byte limit and a confirm button
 * that can follow whether the field is empty. onCreateView wires two text watchers: one enforces
 * the limit and the clear icon, the other switches the confirm button's background and enabled
 * state. It then posts resetInput so the initial text is applied afterwards. Callers read the
 * result through getInput or getHint while the view exists.
 */
package libp.camera.com.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.window.layout.WindowMetricsCalculator;

import libp.camera.com.ComDialogFragment;
import libp.camera.com.R;
import libp.camera.com.databinding.ComDialogInputBinding;

public class DialogInput extends ComDialogFragment {

    private ComDialogInputBinding binding;
    private String initialText;
    private String title;
    private boolean fixedBackground = false;
    private boolean disabled;
    /**
     * Upper limit on the byte length of the text; 0 or less means no limit.
     */
    private int maxBytes;
    private View.OnClickListener viewClickListener;

    /**
     * The no-arg instance is disabled and dismissed as soon as its view is created.
     */
    public DialogInput() {
        super(true);
        disabled = true;
    }


    public DialogInput(String dialogTitle, String initialText, boolean isLock) {
        super(isLock);
        this.title = dialogTitle;
        this.initialText = initialText;
    }

    public void setMaxBytes(int maxBytes) {
        this.maxBytes = maxBytes;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FadeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_dialog_input, container, false);
        binding = DataBindingUtil.bind(view);
        if (binding == null || disabled) {
            if (isAdded()) dismiss();
            return view;
        }


        binding.ivClear.setOnClickListener(this::onClearClicked);
        binding.etInput.addTextChangedListener(new TextWatcher() {
            // Text from before each edit, kept so an edit that breaks the limit can be undone.
            private String lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // getBytes uses the platform charset, UTF-8 on Android, so multi-byte characters
                // count more. With maxBytes 6, "abcdef" passes, but adding a three-byte character
                // makes 9 and the old text is put back. The re-entry then passes.
                if (s.toString().getBytes().length > maxBytes && maxBytes > 0)
                    binding.etInput.setText(lastText);
                // Reads the field after any revert, so the clear icon reflects the text actually
                // kept.
                binding.ivClear.setVisibility(TextUtils.isEmpty(binding.etInput.getText().toString()) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        binding.tvTitle.setText(title);

        // The confirm button gets a click listener only from setViewClickListener.
        if (viewClickListener != null)
            binding.btnConfirm.setOnClickListener(viewClickListener);

        // When not fixed, an empty field gives the light background and a disabled button, and any
        // text the dark background and an enabled one. When fixed, the button is dark and enabled
        // from the start.
        if (!fixedBackground) {
            binding.etInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    boolean empty = s.toString().length() == 0;
                    DialogInput.this.setConfirmState(empty ? R.drawable.shape_bg_confirm_light : R.drawable.shape_bg_confirm_drak, !empty);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else {
            setConfirmState(R.drawable.shape_bg_confirm_drak, true);
        }
        // Runs from the field's message queue after onCreateView returns. Clearing the text fires
        // both watchers, so the icon and confirm state start from empty before the initial text is
        // applied.
        binding.etInput.post(DialogInput.this::resetInput);

        return view;
    }

    private void onClearClicked(View view) {
        binding.etInput.setText("");
        binding.ivClear.setVisibility(View.GONE);
    }

    private void resetInput() {
        binding.etInput.setHint("");
        binding.etInput.setText("");
        setInitialText(initialText);
    }

    /**
     * Needs the view to exist, since binding is set only in onCreateView; surrounding spaces are
     * dropped.
     */
    public String getInput() {
        return binding.etInput.getText().toString().trim();
    }

    /**
     * The hint holds the last non-empty initial text applied to the view, so this returns that
     * default, trimmed.
     */
    public String getHint() {
        return binding.etInput.getHint().toString().trim();
    }

    private void setConfirmState(int backgroundResId, boolean enabled) {
        binding.btnConfirm.setBackground(ResourcesCompat.getDrawable(getResources(), backgroundResId, null));
        binding.btnConfirm.setClickable(enabled);
        binding.btnConfirm.setEnabled(enabled);
    }


    @Override
    public void onStart() {
        super.onStart();
        int width = (int) (WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(getActivity()).getBounds().width() * 0.68);
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void dismiss() {
        // resetInput reads initialText, so a later show of this instance starts empty unless
        // setInitialText is called again.
        initialText = "";
        super.dismiss();
    }

    public void setViewClickListener(View.OnClickListener okListener) {
        this.viewClickListener = okListener;
    }

    /**
     * Always stores the value but touches the views only once bound and only for non-empty text.
     * It sets hint and text together and shows the clear icon.
     */
    public void setInitialText(String initialText) {
        this.initialText = initialText;
        if (binding == null || TextUtils.isEmpty(initialText)) return;
        binding.etInput.setHint(initialText);
        binding.etInput.setText(initialText);
        binding.ivClear.setVisibility(View.VISIBLE);
    }

    public void setFixedBackground(boolean fixedBackground) {
        this.fixedBackground = fixedBackground;
    }


}
