/*
 * Edits the sharing permissions of a device as six on/off flags held in userDevice.authConfig.
 * onCreate restores the UserDevice and device id from saved state or the launching intent. It then
 * sets each switch from its flag and attaches one listener that writes every toggle straight back
 * into the config. Pressing confirm encrypts the user id, the device id and the config as JSON,
 * and sends them through updateAuthConfig. Toggles alone change only the in-memory copy until
 * confirm succeeds.
 */
package libm.cameraapp.main.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterActSharePermissionBinding;

import libp.camera.com.ComBindAct;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilToast;

/**
 * 分享权限设置
 */
public class SharePermissionAct extends ComBindAct<MasterActSharePermissionBinding> {
    private long deviceId;
    private UserDevice userDevice;

    /**
     * 更新权限配置
     */
    private void updateAuthConfig(CompoundButton buttonView, boolean isChecked) {
        // Identity comparison against the binding's views picks the flag, storing 1 for on and 0
        // for off. A button that is not one of the six leaves the config unchanged.
        if (buttonView == binding.switchSdPlay) {
            userDevice.authConfig.sd_play = isChecked ? 1 : 0;
        } else if (buttonView == binding.switchCloudPlay) {
            userDevice.authConfig.cloud_play = isChecked ? 1 : 0;
        } else if (buttonView == binding.switchPush) {
            userDevice.authConfig.push = isChecked ? 1 : 0;
        } else if (buttonView == binding.switchPtz) {
            userDevice.authConfig.ptz = isChecked ? 1 : 0;
        } else if (buttonView == binding.switchTalk) {
            userDevice.authConfig.talk = isChecked ? 1 : 0;
        } else if (buttonView == binding.switchSetting) {
            userDevice.authConfig.setting = isChecked ? 1 : 0;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.master_act_share_permission;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_slide_no_move, R.anim.anim_slide_right_out);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled. The observer is added to disposables before the
        // request is issued.
        if (v == binding.btnConfirm) {
            HttpObserver<HttpBody> apiObserver = new HttpObserver<HttpBody>(this, true) {
                @Override
                public void onNext(HttpBody body) {
                    super.onNext(body);
                    // A -401 code stops here without a toast or a result, leaving any reaction to
                    // super.onNext above.
                    if (body.code == -401) {
                        return;
                    }
                    if (body.code == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_USER_DEVICE", userDevice);
                        // Hands the edited UserDevice back under the same extra key it arrived
                        // with. The activity is not finished here.
                        setResult(2,intent);
                        UtilToast.show(getString(R.string.setting_success));
                    } else if (body.code == -429) {
                        UtilToast.show(getString(R.string.http_code_429));
                    } else {
                        // Any other code is appended to the generic message, e.g. -500 shows
                        // "<message> : -500". Locale.ENGLISH keeps the digits ASCII.
                        UtilToast.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                    }
                }
            };
            disposables.add(apiObserver);
            // The user id, the device id and the JSON of the flags are each encrypted separately
            // and sent as separate request fields.
            String uid = UtilAes.encrypt(String.valueOf(userDevice.user.getId()));
            String did = UtilAes.encrypt(String.valueOf(deviceId));
            String auth_config = UtilAes.encrypt(UtilGson.toJson(userDevice.authConfig));
            UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().updateAuthConfig(uid, did, auth_config), apiObserver, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(R.id.toolbar, true);
        // After recreation the saved bundle wins, so toggles made before a configuration change
        // survive. Otherwise the launch intent must carry EXTRA_USER_DEVICE with a non-null
        // authConfig, or the switch setup below fails.
        if (null != savedInstanceState) {
            userDevice = (UserDevice) savedInstanceState.getSerializable("EXTRA_USER_DEVICE");
            deviceId = savedInstanceState.getLong("EXTRA_DEVICE_ID");
        } else {
            userDevice = (UserDevice) getIntent().getExtras().getSerializable("EXTRA_USER_DEVICE");
            deviceId = getIntent().getExtras().getLong("EXTRA_DEVICE_ID");
        }
        // Switches are synced before any listener is attached, so this initial setup does not pass
        // through updateAuthConfig.
        binding.switchSdPlay.setChecked(userDevice.authConfig.sd_play == 1);
        binding.switchCloudPlay.setChecked(userDevice.authConfig.cloud_play == 1);
        binding.switchPush.setChecked(userDevice.authConfig.push == 1);
        binding.switchPtz.setChecked(userDevice.authConfig.ptz == 1);
        binding.switchTalk.setChecked(userDevice.authConfig.talk == 1);
        binding.switchSetting.setChecked(userDevice.authConfig.setting == 1);

        // One shared listener serves all six switches, and updateAuthConfig tells them apart.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
            updateAuthConfig(buttonView, isChecked);
        };
        binding.switchSdPlay.setOnCheckedChangeListener(checkedChangeListener);
        binding.switchCloudPlay.setOnCheckedChangeListener(checkedChangeListener);
        binding.switchPush.setOnCheckedChangeListener(checkedChangeListener);
        binding.switchPtz.setOnCheckedChangeListener(checkedChangeListener);
        binding.switchTalk.setOnCheckedChangeListener(checkedChangeListener);
        binding.switchSetting.setOnCheckedChangeListener(checkedChangeListener);
        binding.btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_USER_DEVICE", userDevice);
        // deviceId is boxed to a Long here, and getLong in onCreate reads that same Long back.
        outState.putSerializable("EXTRA_DEVICE_ID", deviceId);
    }
}
