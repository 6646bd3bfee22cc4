/*
 * Screen that edits a device's name: the field is prefilled from the starting intent. The confirm
 * button sends the trimmed text and the device id, both passed through UtilAes.encrypt, to the
 * updateDeviceName request. The response observer, registered in disposables, closes the screen on
 * success and otherwise shows a message chosen by the code.
 */
package libm.cameraapp.main.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterActDeviceNameBinding;

import libp.camera.com.ComBindAct;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilToast;

/**
 * Renames a device: takes the current name (EXTRA_DEVICE_NAME) and the device id (EXTRA_ALBUM_DATA),
 * saves the new name on the server and hands it back with result code 2 under EXTRA_DEVICE_NAME.
 */
public class DeviceNicknameAct extends ComBindAct<MasterActDeviceNameBinding> {
    /**
     * Read from EXTRA_ALBUM_DATA; it is -1 when that extra is missing and is sent as is.
     */
    private long deviceId;

    @Override
    public int getLayoutId() {
        return R.layout.master_act_device_name;
    }

    @Override
    public void finish() {
        // Every finish, back navigation included, ends with the slide-right exit animation.
        super.finish();
        overridePendingTransition(R.anim.anim_slide_no_move, R.anim.anim_slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(R.id.toolbar, true);
        deviceId = getIntent().getLongExtra("EXTRA_ALBUM_DATA", -1);
        // Only on a first start; after recreation the EditText restores what the user typed, which
        // this would overwrite.
        if (savedInstanceState == null) {
            binding.etDeviceName.setText(getIntent().getStringExtra("EXTRA_DEVICE_NAME"));
        }
        binding.btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != binding.btnConfirm) return;
        String name = binding.etDeviceName.getText().toString().trim();
        // A blank or all-space name sends nothing and shows no message.
        if (TextUtils.isEmpty(name)) return;
        HttpObserver<HttpBody> observer = new HttpObserver<HttpBody>(this, true) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                // -401 ends here with no message or result from this screen.
                if (body.code == -401) {
                    return;
                }
                if (body.code == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DEVICE_NAME", name);
                    // Result code 2 carries the trimmed name, e.g. input "  Porch " comes back as
                    // "Porch".
                    setResult(2, intent);
                    finish();
                } else if (body.code == -429) {
                    UtilToast.show(getString(R.string.http_code_429));
                } else {
                    UtilToast.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                }
            }
        };
        disposables.add(observer);
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().updateDeviceName(UtilAes.encrypt(String.valueOf(deviceId)), UtilAes.encrypt(name)), observer, 1);
    }
}
