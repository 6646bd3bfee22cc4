/*
 * Shows the QR code a camera scans to join Wi-Fi and bind to this user. The SSID and password from
 * the bind params are encoded together with the user id, a region, the language, the time zone and
 * the current time. That time is stored as ADD_TIME for BindFinishFragment's bind request. Next
 * opens the finish screen in non-AP mode, a help dialog covers a device that makes no sound, and a
 * scan-line animation starts after five seconds.
 */
package libm.cameraapp.bind.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.navigation.Navigation;

import com.blankj.utilcode.util.SizeUtils;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;

import libm.cameraapp.bind.R;
import libm.cameraapp.bind.act.BindAct;
import libm.cameraapp.bind.databinding.BindFragQrimgFifthBinding;
import libm.cameraapp.bind.ui.DialogBindDes;

import libp.camera.com.ComBindFrag;
import libp.camera.http.UtilHttp;
import libp.camera.player.data.DataBindQR;
import libp.camera.player.type.EncTypeEnum;
import libp.camera.player.type.LanguageEnum;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilString;
import libp.camera.tool.UtilTime;
import libp.camera.tool.UtilToolBar;

public class BindQRImgFifthFragment extends ComBindFrag<BindFragQrimgFifthBinding>
        implements View.OnClickListener {

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return R.layout.bind_frag_qrimg_fifth;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        UtilToolBar.setStatusBarView(binding.statusBar, 255, true);
        super.initView(savedInstanceState);
        binding.tvTitle.setText(R.string.bind_fifth);

        BindAct bindAct = (BindAct) getActivity();
        String ssid = (String) bindAct.getBindParams().get("BIND_SSID");
        String pwd = (String) bindAct.getBindParams().get("BIND_PWD");

        DataBindQR vqrBean = new DataBindQR();
        vqrBean.ssid = UtilString.encode(ssid, 2);
        vqrBean.pass = UtilString.encode(pwd,3);
        vqrBean.enc = String.valueOf(EncTypeEnum.WPA.ordinal());
        // The language is detected by comparing the localized save string with its Chinese and
        // Japanese forms; anything else counts as English.
        if (getString(R.string.save).equals("保存"))
            vqrBean.language = String.valueOf(LanguageEnum.Chinese.ordinal());
        else if (getString(R.string.save).equals("保存する"))
            vqrBean.language = String.valueOf(LanguageEnum.Japanese.ordinal());
        else
            vqrBean.language = String.valueOf(LanguageEnum.English.ordinal());

        // Region is the last dash-separated part of the domain's first label: a domain starting
        // "api-eu." gives "eu", and a first label with no dash is used whole. An empty domain or a
        // split error gives "nc".
        if (TextUtils.isEmpty(UtilHttp.getInstance().getDomain()))
            vqrBean.region = "nc";
        else {
            try {
                String secBoxBean[] = UtilHttp.getInstance().getDomain().split("\\.");
                String secDomain[] = secBoxBean[0].split("-");
                vqrBean.region = secDomain[secDomain.length - 1];
            } catch (Exception e) {
                UtilLog.logError(BindQRImgFifthFragment.class.getSimpleName(), e.toString());
                vqrBean.region = "nc";
            }
        }

        vqrBean.uid = String.valueOf(bindAct.getCurrentUser().getId());
        // The same millisecond time is stored for the finish screen, which sends it back as the
        // bind time.
        vqrBean.time = String.valueOf(System.currentTimeMillis());
        bindAct.getBindParams().put("ADD_TIME", vqrBean.time);
        vqrBean.timeZone = UtilTime.getTimeZoneName();
        UtilLog.logDebug(BindQRImgFifthFragment.class.getSimpleName(),
                String.format("getSecDomain : %s vqrBean.region : %s",
                        UtilHttp.getInstance().getDomain(),
                        vqrBean.region));
        // Posted so the view has been laid out and getWidth is non-zero when the square bitmap is
        // built.
        binding.ivQr.post(() -> showQrCode(vqrBean));
        binding.btnNext.setOnClickListener(this);
        binding.tvNoSound.setOnClickListener(this);
        binding.ivBack.setOnClickListener(this);

        binding.ivScanLine.setVisibility(View.INVISIBLE);
        // The scan line stays hidden for five seconds before it starts moving.
        binding.ivBack.postDelayed(this::startScanAnimation, 5000);
    }

    private void showQrCode(DataBindQR vqrBean) {
        // The bitmap is square, using the image view's width for both sides; if encoding fails the
        // view stays empty.
        int size = binding.ivQr.getWidth();
        try {
            HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator().create();
            Bitmap qrCodeBitmap = ScanUtil.buildBitmap(vqrBean.toQRString(),
                    HmsScanBase.QRCODE_SCAN_TYPE, size, size, options);
            binding.ivQr.setImageBitmap(qrCodeBitmap);
        } catch (WriterException e) {
            UtilLog.logError(BindQRImgFifthFragment.class.getSimpleName(), "buildBitmap : " + e);
        }
    }

    private void startScanAnimation() {
        if (binding == null)
            return;
        binding.ivScanLine.setVisibility(View.VISIBLE);
        TranslateAnimation scanAnimation = new TranslateAnimation(0,0,0,
                SizeUtils.dp2px(5));
        scanAnimation.setDuration(450);
        scanAnimation.setRepeatMode(Animation.REVERSE);
        scanAnimation.setRepeatCount(Integer.MAX_VALUE);
        binding.ivScanLine.setAnimation(scanAnimation);
        scanAnimation.startNow();
    }

    @Override
    public void onClick(View v) {
        if (v == binding.btnNext) {
            Bundle args = new Bundle();
            args.putBoolean("EXTRA_DEVICE_IS_AP", false);
            // false makes BindFinishFragment start polling on its first tick instead of waiting
            // for a network probe.
            navigate(R.id.finish_bind_frag, args, getNavOptions());
        } else if (v == binding.tvNoSound) {
            // The help dialog is created once and reused.
            if (soundHelpDialog == null)
                soundHelpDialog =
                        new DialogBindDes(getString(R.string.bind_qr_fifth_no_dev_sound),
                                getString(R.string.bind_qr_fifth__no_dev_sound_des), true);
            if (!soundHelpDialog.isAdded())
                soundHelpDialog.show(getChildFragmentManager(), BindQRImgFifthFragment.class.getName());
        } else if (v == binding.ivBack) {
            Navigation.findNavController(getActivity(), R.id.rl_bind_content).navigateUp();
        }
    }

    private DialogBindDes soundHelpDialog;

    @Override
    public void onDestroy() {
        if (soundHelpDialog != null && soundHelpDialog.isAdded())
            soundHelpDialog.dismiss();
        super.onDestroy();
    }

}
