/*
 * Drives the registration screen where a user picks a country and types the account that will
 * receive a verification code. The chosen country decides the kind of account: the two China
 * literals switch the field to phone mode, and every other name switches it to email mode.
 * updateCountryInfo clears any typed value that no longer fits the new mode. The country comes
 * from saved preferences, from the activity's country dialog selection, or from the device locale
 * via selectDefaultCountry, and onResume reapplies it each time the screen returns. The confirm
 * tap checks the policy box, validates the account for the current mode, and navigates to the code
 * screen with the account, continent and verify type.
 */
package libm.cameraapp.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.fragment.NavHostFragment;

import com.blankj.utilcode.util.RegexUtils;

import java.util.List;
import java.util.Locale;

import lib.camera.register.R;
import lib.camera.register.databinding.RegisterFragSmsBinding;

import libm.cameraapp.login.act.RegisterAct;
import libm.cameraapp.login.ui.country.data.DataCountry;

import libp.camera.com.ComBindFrag;
import libp.camera.com.ComWebAct;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilToast;

public class RegisterSmsFragment extends ComBindFrag<RegisterFragSmsBinding> implements View.OnClickListener {
    /**
     * Continent of the last country passed to updateCountryInfo. It stays empty until then and is
     * sent as EXTRA_ACCOUNT_CONTINENT.
     */
    private String continent = "";
    private TextWatcher textWatcher;

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.register_frag_sms;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // An account passed in by the caller prefills the field. updateConfirmButton is called
        // directly because the watcher is attached only afterwards, so this setText does not reach
        // it.
        String account = getArguments().getString("EXTRA_ACCOUNT");
        if (!TextUtils.isEmpty(account)) {
            updateConfirmButton(account);
            this.binding.c.setText(account);
        }
        this.textWatcher = new TextWatcher() {
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence consequence, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence consequence, int start, int before, int count) {
                // Spaces are stripped from the typed value. setText re-enters this callback with
                // the cleaned text, which has no spaces, so the recursion stops after one extra
                // pass.
                String phone = consequence.toString().trim();
                if (phone.contains(" ")) {
                    phone = phone.replace(" ", "");
                    RegisterSmsFragment.this.binding.c.setText(phone);
                }
                RegisterSmsFragment.this.updateConfirmButton(phone);
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
        };
        this.binding.c.addTextChangedListener(this.textWatcher);
        this.binding.d.setOnClickListener(this);
        this.binding.k.setOnClickListener(this);
        this.binding.a.setOnClickListener(this);
        this.binding.f.setOnClickListener(this);
        applyTermsLinks();
        // Posted, so it runs on the UI thread after initView returns. The checkbox takes the
        // activity-wide policy flag first and only then gets its listener, so restoring the state
        // does not write back into the flag.
        this.binding.b.post(() -> {
            this.binding.b.setChecked(RegisterAct.policyChecked);
            this.binding.b.setOnCheckedChangeListener((buttonView, isChecked)
                    -> RegisterAct.policyChecked = isChecked);
        });
        // A saved country name is only displayed here, and the locale lookup is skipped. onResume
        // still runs updateCountryInfo or selectDefaultCountry afterwards.
        String country = UtilSharedPre.getString2("select_country", "");
        if (!TextUtils.isEmpty(country)) {
            this.binding.d.setText(country);
            return;
        }
        selectDefaultCountry();
    }


    /**
     * Picks the first country whose code equals the device locale's country code, ignoring case.
     * It stores that country as the dialog's selection so later onResume calls reuse it, then
     * applies it. Nothing changes when the activity, dialog, locale code or list is missing, or
     * when no entry matches.
     */
    private void selectDefaultCountry() {
        RegisterAct act = (RegisterAct) getActivity();
        if (act == null || act.getCountryDialog() == null) {
            return;
        }
        String countryCode = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(countryCode)) {
            return;
        }

        List<DataCountry> countryList = act.getCountryDialog().getCountries();
        if (countryList == null || countryList.isEmpty()) {
            return;
        }

        for (DataCountry country : countryList) {
            if (countryCode.equalsIgnoreCase(country.getCountryCode())) {
                act.getCountryDialog().setSelectedCountry(country);
                updateCountryInfo(country.getCountryCn(), country.getCountryEn(), country.getDialCode(), country.getContinent());
                break;
            }
        }
    }


    /**
     * Applies a country to the screen: records its continent, shows the Chinese or English name,
     * and sets the description and hint for phone or email entry. The language is inferred by
     * comparing the save label against a Chinese literal.
     */
    public void updateCountryInfo(String countryCn, String countryEn, String countryNumCode, String continent) {
        this.continent = continent;
        UtilLog.logDebug(RegisterSmsFragment.class.getSimpleName(), " continent : " + this.continent);
        UtilLog.logDebug(RegisterSmsFragment.class.getSimpleName(), " countryCn : " + countryCn);
        UtilLog.logDebug(RegisterSmsFragment.class.getSimpleName(), " countryEn : " + countryEn);
        String lang = getString(R.string.save);
        boolean isZh = lang.equals("保存");
        //国家名称
        this.binding.d.setText(isZh ? countryCn : countryEn);
        String str = this.binding.d.getText().toString();
        // Any name other than the two China literals selects email mode, and an account that is
        // not a valid email is cleared. For example, a typed phone number is wiped when switching
        // away from China, while an empty field is left alone.
        if (!str.equals("中国") && !str.equals("China")) {
            this.binding.j.setText(R.string.register_verify_email_des_1);
            this.binding.c.setHint(R.string.register_email_hint);
            String account = this.binding.c.getText().toString().trim();
            if (!TextUtils.isEmpty(account) && !RegexUtils.isEmail(account)) {
                this.binding.c.setText("");
                return;
            }
            return;
        }
        this.binding.j.setText(R.string.register_verify_phone_des_1);
        this.binding.c.setHint(R.string.register_phone_hint);
        // Phone mode mirrors the email branch: a non-empty value that fails
        // RegexUtils.isMobileExact is cleared.
        String account2 = this.binding.c.getText().toString().trim();
        if (!TextUtils.isEmpty(account2) && !RegexUtils.isMobileExact(account2)) {
            this.binding.c.setText("");
        }
    }

    /**
     * Non-empty text shows the clear control f and enables confirm with the dark background. Empty
     * text hides f and disables confirm with the light background.
     */
    private void updateConfirmButton(String text) {
        int length = text.length();
        this.binding.f.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
        boolean clickable = length > 0;
        this.binding.a.setBackground(ResourcesCompat.getDrawable(getResources(), clickable ? R.drawable.shape_bg_confirm_drak : R.drawable.shape_bg_confirm_light, null));
        this.binding.a.setClickable(clickable);
        this.binding.a.setEnabled(clickable);
    }

    /**
     * Turns two parts of the agreement text into links to bundled HTML pages, choosing the branch
     * from the save label. Each branch finds span bounds by searching for markers in the localized
     * text, so those markers must be present in it.
     */
    private void applyTermsLinks() {
        int end;
        String policyTextViewHelpText = this.binding.h.getText().toString();
        SpannableStringBuilder spanAgreement = new SpannableStringBuilder(policyTextViewHelpText);
        String lang = getString(R.string.save);
        boolean isZh = lang.equals("保存");
        boolean isAr = lang.equals("حفظ");
        if (isZh) {
            spanAgreement.setSpan(new ServiceClick("file:///android_asset/html/termsofservice.html"), policyTextViewHelpText.indexOf("《") + 1, policyTextViewHelpText.indexOf("》"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanAgreement.setSpan(new PolicyClick("file:///android_asset/html/privacy.html"), policyTextViewHelpText.indexOf("和") + 2, policyTextViewHelpText.lastIndexOf("》"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (isAr) {
            // As in the English branch, each end offset adds the word's length: 6 and 8 match the
            // number of escaped characters in each searched word.
            spanAgreement.setSpan(new ServiceClick("file:///android_asset/html/termsofservice-en.html"), policyTextViewHelpText.indexOf("\u0634\u0631\u0648\u0637"), policyTextViewHelpText.indexOf("\u0627\u0644\u062e\u062f\u0645\u0629") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanAgreement.setSpan(new PolicyClick("file:///android_asset/html/privacy-en.html"), policyTextViewHelpText.indexOf("\u0648\u0633\u064a\u0627\u0633\u0629"), policyTextViewHelpText.lastIndexOf("\u0627\u0644\u062e\u0635\u0648\u0635\u064a\u0629") + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (getString(R.string.save).equals("Save")) {
            // End offsets add the word length so the span covers the whole word: "Service" has 7
            // characters and "Policy" has 6.
            spanAgreement.setSpan(new ServiceClick("file:///android_asset/html/termsofservice-en.html"), policyTextViewHelpText.indexOf("Terms"), policyTextViewHelpText.indexOf("Service") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanAgreement.setSpan(new PolicyClick("file:///android_asset/html/privacy-en.html"), policyTextViewHelpText.indexOf("Privacy"), policyTextViewHelpText.lastIndexOf("Policy") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Text just before the privacy policy link and its length, per language
            String str = "";
            // Each end equals the length of its marker, so the privacy span starts right after the
            // opening bracket. For "e 《", indexOf finds the e, and adding 3 skips the letter, the
            // space and the bracket.
            switch (lang) {
                case "Salva":
                    end = 2;
                    str = "'《";
                    break;
                case "Salvar":
                    end = 3;
                    str = "e 《";
                    break;
                case "Guardar":
                    end = 4;
                    str = "la 《";
                    break;
                case "Salvare":
                    end = 4;
                    str = "la 《";
                    break;
                case "Kaydet":
                    end = 4;
                    str = "ve 《";
                    break;
                case "保存する":
                    end = 2;
                    str = "と《";
                    break;
                default:
                    end = 2;
                    break;
            }
            // The service span runs from just after the first opening bracket to the first closing
            // bracket. The privacy span ends at the last closing bracket, so the text needs two
            // bracketed titles.
            spanAgreement.setSpan(new ServiceClick("file:///android_asset/html/termsofservice-en.html"), policyTextViewHelpText.indexOf("《") + 1, policyTextViewHelpText.indexOf("》"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanAgreement.setSpan(new PolicyClick("file:///android_asset/html/privacy-en.html"), policyTextViewHelpText.indexOf(str) + end, policyTextViewHelpText.lastIndexOf("》"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.binding.h.setText(spanAgreement);
        // LinkMovementMethod is needed for taps on the ClickableSpans to reach their onClick.
        this.binding.h.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the terms page under the service agreement title. The link colour is set after the
     * default ClickableSpan styling is applied.
     */
    class ServiceClick extends ClickableSpan {
        private final String url;

        public ServiceClick(String url) {
            this.url = url;
        }

        @Override // android.text.style.ClickableSpan
        public void onClick(View widget) {
            RegisterSmsFragment.this.openWebPage(RegisterSmsFragment.this.getString(R.string.service_agreement), this.url);
        }

        @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ResourcesCompat.getColor(RegisterSmsFragment.this.getResources(), R.color.colorPrimaryDark, null));
        }
    }

    /**
     * Same as ServiceClick, but for the privacy page and its title.
     */
    class PolicyClick extends ClickableSpan {
        private final String url;

        public PolicyClick(String url) {
            this.url = url;
        }

        @Override // android.text.style.ClickableSpan
        public void onClick(View widget) {
            RegisterSmsFragment.this.openWebPage(RegisterSmsFragment.this.getString(R.string.privacy_polocy), this.url);
        }

        @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ResourcesCompat.getColor(RegisterSmsFragment.this.getResources(), R.color.colorPrimaryDark, null));
        }
    }

    /**
     * Starts ComWebAct with the title, the asset URL and a load flag, then replaces the transition
     * with a slide-in from the right.
     */
    private void openWebPage(String title, String url) {
        Intent intent = new Intent(getActivity(), ComWebAct.class);
        intent.putExtra("EXTRA_ATC_WEB_TITLE", title);
        intent.putExtra("EXTRA_ATC_WEB_URL", url);
        intent.putExtra("EXTRA_ATC_WEB_URL_LOAD", true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v == this.binding.d) {
            ((RegisterAct) getActivity()).showCountryDialog();
        } else if (v == this.binding.k) {
            NavHostFragment.findNavController(this).navigateUp();
        } else if (v == this.binding.a) {
            // The policy box must be ticked before anything else. Once it is, POLICY_CHECK is
            // stored as true even if later checks fail.
            if (!this.binding.b.isChecked()) {
                UtilToast.show(getString(R.string.login_policy_des));
                return;
            }
            UtilSharedPre.putBoolean("POLICY_CHECK", true);
            // The local named email holds the displayed country name, and phone holds the account
            // in either mode. An empty country name stops the flow here.
            String email = this.binding.d.getText().toString();
            String phone = this.binding.c.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                UtilToast.show(getString(R.string.select_country));
                return;
            }
            Bundle mBundle = new Bundle();
            mBundle.putString("EXTRA_VERIFY_ACCOUNT", phone);
            mBundle.putString("EXTRA_ACCOUNT_CONTINENT", this.continent);
            // Verify type 0 means a phone number is checked with RegexUtils.isMobileExact. Type 1 means an
            // email is checked with RegexUtils.isEmail. A failed check stays on this screen with a
            // toast.
            if (email.equals("中国") || email.equals("China")) {
                if (RegexUtils.isMobileExact(phone)) {
                    mBundle.putInt("EXTRA_TYPE_VERIFY", 0);
                    navigate(R.id.register_sms_code_frag, mBundle, getNavOptions());
                    return;
                }
                UtilToast.show(getString(R.string.register_phone_verify_err));
            } else if (RegexUtils.isEmail(phone)) {
                mBundle.putInt("EXTRA_TYPE_VERIFY", 1);
                navigate(R.id.register_sms_code_frag, mBundle, getNavOptions());
            } else {
                UtilToast.show(getString(R.string.register_email_verify_err));
            }
        } else if (v == this.binding.f) {
            this.binding.c.setText("");
            this.binding.f.setVisibility(View.GONE);
        }
    }

    /**
     * Reapplies the dialog's current selection each time the screen resumes, so a country picked
     * in the dialog replaces what initView showed. Without a selection, it falls back to the
     * locale match.
     */
    @Override
    public void onResume() {
        super.onResume();
        RegisterAct act = (RegisterAct) getActivity();
        if (act != null && act.getCountryDialog() != null
                && act.getCountryDialog().getSelectedCountry() != null) {
            DataCountry selectedCountry = act.getCountryDialog().getSelectedCountry();
            updateCountryInfo(selectedCountry.getCountryCn(), selectedCountry.getCountryEn(), selectedCountry.getDialCode(), selectedCountry.getContinent());
        } else {
            selectDefaultCountry();
        }
    }
}
