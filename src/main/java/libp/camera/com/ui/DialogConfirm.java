/*
 * Shows a confirmation dialog with a title, a content text and an OK button, plus optional cancel
 * and unbind buttons. Setters store texts, flags and listeners before the dialog is shown, and
 * onCreateView applies them once. In link mode the value of R.string.save picks how two link
 * ranges are found in the content. Those ranges become clickable spans that open bundled HTML
 * pages in ComWebAct. Buttons without a listener simply dismiss, and onStart sizes the window to
 * part of the current window width.
 */
package libp.camera.com.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.window.layout.WindowMetricsCalculator;

import libp.camera.com.ComDialogFragment;
import libp.camera.com.ComWebAct;
import libp.camera.com.R;
import libp.camera.com.databinding.ComDialogConfirmBinding;

public class DialogConfirm extends ComDialogFragment {

    private String title;
    private String content;
    private String cancelText;
    private String okText;
    private View.OnClickListener viewClickListener;
    private View.OnClickListener unbindClickListener;
    private View.OnClickListener cancelClickListener;
    private boolean disabled;

    /**
     * Both flags default to off and are read only in onCreateView, so they must be set before the
     * view is created.
     */
    private boolean showLinks = false;
    private boolean showCancel = false;


    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public void setShowLinks(boolean showLinks) {
        this.showLinks = showLinks;
    }

    /**
     * The framework re-creates fragments through the no-arg constructor. Such an instance has no
     * content and is marked disabled, so onCreateView dismisses it at once.
     */
    public DialogConfirm() {
        super(true);
        disabled = true;
    }


    public DialogConfirm(String content, String dialogTitle, boolean isLock) {
        super(isLock);
        this.content = content;
        this.title = dialogTitle;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FadeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_dialog_confirm, container, false);
        ComDialogConfirmBinding binding = DataBindingUtil.bind(view);

        // The bare inflated view is still returned. Dismissal happens only while the fragment is
        // attached, because dismiss needs its FragmentManager.
        if (binding == null || disabled) {
            if (isAdded())
                dismiss();
            return view;
        }

        // The unbind button is shown only when a listener was set; otherwise it keeps the
        // visibility the layout gives it.
        if (unbindClickListener != null) {
            binding.btnUnbind.setVisibility(View.VISIBLE);
            binding.btnUnbind.setOnClickListener(unbindClickListener);
        }
        binding.tvContent.setText(content);

        if (showCancel) {
            binding.btnCancel.setVisibility(View.VISIBLE);
            // A custom cancel listener replaces the default dismissal, so it has to close the
            // dialog itself if that is wanted.
            if (cancelClickListener != null) {
                binding.btnCancel.setOnClickListener(cancelClickListener);
            } else
                binding.btnCancel.setOnClickListener(this::onCancelButton);
        }

        if (showLinks) {
            // Offsets are computed on the text just set on the view, so the spans match exactly
            // what is displayed.
            String s = binding.tvContent.getText().toString();
            SpannableStringBuilder spannableString = new SpannableStringBuilder(s);
            int i = 0;
            String savedStr = getString(R.string.save);
            String tmp;
            // Each case needs the content to hold both of its markers. indexOf returns -1 for a
            // missing marker, and setSpan rejects a negative or reversed range.
            switch (savedStr) {
                case "保存":
                    // The first link runs from one past the first opening bracket up to the first
                    // closing bracket, so the brackets stay plain text. The second starts two
                    // characters after the separator character and ends at the last closing
                    // bracket.
                    i = s.indexOf("《") + 1;
                    spannableString.setSpan(new ServiceClick("file:///android_asset/html/termsofservice.html"), i, s.indexOf("》"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    i = s.indexOf("和") + 2;
                    spannableString.setSpan(new PolicyClick("file:///android_asset/html/privacy.html"), i, s.lastIndexOf("》"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case "Save":
                    // The added 7 and 6 are the lengths of the end words. For example "Read Terms
                    // of Service" gives start 5 and end 14 + 7 = 21, covering "Terms of Service".
                    i = s.indexOf("Terms");
                    spannableString.setSpan(new ServiceClick("file:///android_asset/html/termsofservice-en.html"), i, s.indexOf("Service") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    i = s.indexOf("Privacy");
                    spannableString.setSpan(new PolicyClick("file:///android_asset/html/privacy-en.html"), i, s.lastIndexOf("Policy") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;

                case "حفظ":
                    // Same scheme as the previous case: 6 and 8 are the character lengths of the
                    // two end words, and both links open the -en pages.
                    i = s.indexOf("شروط");
                    spannableString.setSpan(new ServiceClick("file:///android_asset/html/termsofservice-en.html"), i, s.indexOf("الخدمة") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    i = s.indexOf("وسياسة");
                    spannableString.setSpan(new PolicyClick("file:///android_asset/html/privacy-en.html"), i, s.lastIndexOf("الخصوصية") + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case "Salvar":
                case "Salvare":
                case "Guardar":
                case "Salva":
                case "保存する":
                case "Kaydet":
                // The listed values and any other value share one path. An inner switch picks the
                // text before the second link's opening bracket, tmp, and stores its length in i.
                default:
                    tmp = "";
                    switch (savedStr) {
                        case "Salvar":
                            tmp = "e 《";
                            i = 3;
                            break;
                        case "Salva":
                            tmp = "'《";
                            i = 2;
                            break;
                        case "Salvare":
                            tmp = "la 《";
                            i = 4;
                            break;
                        case "Guardar":
                            tmp = "la 《";
                            i = 4;
                            break;
                        case "保存する":
                            tmp = "と《";
                            i = 2;
                            break;
                        case "Kaydet":
                            tmp = "ve 《";
                            i = 4;
                            break;
                        // With an empty tmp, indexOf returns 0, so the second link starts at fixed
                        // offset 2.
                        default:
                            tmp = "";
                            i = 2;
                            break;
                    }
                    // The second link starts at indexOf(tmp) + i, just past the bracket that ends
                    // tmp. For example "e 《" found at 40 gives start 43.
                    spannableString.setSpan(new ServiceClick("file:///android_asset/html/termsofservice-en.html"), s.indexOf("《") + 1, s.indexOf("》"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new PolicyClick("file:///android_asset/html/privacy-en.html"), s.indexOf(tmp) + i, s.lastIndexOf("》"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
            }
            binding.tvContent.setText(spannableString);
            // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the
            // links render but never respond.
            binding.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }

        binding.tvTitle.setText(title);

        // Empty or null custom texts fall back to the string resources. The cancel text is applied
        // even when the cancel button stays hidden.
        if (!TextUtils.isEmpty(okText))
            binding.btnOk.setText(okText);
        else
            binding.btnOk.setText(R.string.ok);

        if (!TextUtils.isEmpty(cancelText))
            binding.btnCancel.setText(cancelText);
        else
            binding.btnCancel.setText(R.string.cancel);

        // A custom OK listener replaces the default dismissal.
        if (viewClickListener != null)
            binding.btnOk.setOnClickListener(viewClickListener);
        else
            binding.btnOk.setOnClickListener(this::onOkButton);
        return view;
    }

    private void onCancelButton(View view) {
        dismiss();
    }

    private void onOkButton(View view) {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses 68 percent of the current window width, for example 1080 px becomes 734 after
        // truncation. Height wraps the content, and getDialog is available by onStart.
        int width = (int) (WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(getActivity()).getBounds().width() * 0.68);
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Takes effect only together with setShowCancel(true), since the listener is attached only
     * when the cancel button is shown.
     */
    public void setCancelClick(View.OnClickListener okListener) {
        this.cancelClickListener = okListener;
    }

    public void setOnUnbindListener(View.OnClickListener okListener) {
        this.unbindClickListener = okListener;
    }

    public void setViewClick(View.OnClickListener okListener) {
        this.viewClickListener = okListener;
    }

    /**
     * Opens the terms page titled with R.string.service_agreement. The color is set after the
     * default span styling, which replaces the link color and keeps the underline.
     */
    class ServiceClick extends ClickableSpan {
        private final String url;

        public ServiceClick(String url) {
            this.url = url;
        }

        @Override
        public void onClick(@NonNull View view) {
            openWebPage(DialogConfirm.this, getString(R.string.service_agreement), url);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
        }
    }

    /**
     * Works like ServiceClick but titles the page with R.string.privacy_polocy.
     */
    class PolicyClick extends ClickableSpan {
        private final String url;

        public PolicyClick(String url) {
            this.url = url;
        }

        @Override
        public void onClick(@NonNull View view) {
            openWebPage(DialogConfirm.this, getString(R.string.privacy_polocy), url);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
        }
    }

    /**
     * Needs the fragment attached, because both the intent and the transition use getActivity().
     * The extras give ComWebAct its title, URL and a load flag.
     */
    private void openWebPage(DialogConfirm dialogConfirm, String webTitle, String url) {
        Intent intent = new Intent(getActivity(), ComWebAct.class);
        intent.putExtra("EXTRA_ATC_WEB_TITLE", webTitle);
        intent.putExtra("EXTRA_ATC_WEB_URL", url);
        intent.putExtra("EXTRA_ATC_WEB_URL_LOAD", true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
    }


}
