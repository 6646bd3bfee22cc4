/*
 * Lets the user name a newly bound device, either by picking one of eight preset room labels or by
 * typing a name, and then sends that name to the server. The selection state lives only in the
 * visibility of the eight check icons: picking a preset shows its icon and hides the rest, and
 * typing any text hides them all. On submit, getInputName prefers a visible preset over the typed
 * text, and saveDeviceName encrypts the id and name and sends the update request. On success it
 * either closes, or, when a nid came in with the intent, forwards the device, nid and access-point
 * extras to SaveQrCodeActivity.
 */
package libm.cameraapp.bind.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Locale;

import libm.cameraapp.bind.databinding.ActivityDeviceNamingBinding;

import libp.camera.com.ComBindAct;
import libp.camera.data.data.Device;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.res.R;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilToast;

public class DeviceNamingActivity extends ComBindAct<ActivityDeviceNamingBinding> implements View.OnClickListener, TextWatcher {

    /**
     * String form of the device's id. It stays null when no "device" extra arrives, and
     * saveDeviceName then shows a toast and sends no request.
     */
    private String deviceId;
    private Device device;
    /**
     * After initData this is never null. An empty value means success just closes the page instead
     * of opening the QR screen.
     */
    private String nid = "";

    @Override
    public String getPageName() {
        return "DeviceNamingActivity";
    }

    @Override
    public int getLayoutId() {
        return libm.cameraapp.bind.R.layout.activity_device_naming;
    }

    @Override
    protected View getStatusBarInsetView() {
        return binding.statusBar;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each preset can be tapped on its row, its icon or its label, and all three ids go to the
        // same handler.
        if (id == libm.cameraapp.bind.R.id.item_backyard || id == libm.cameraapp.bind.R.id.iv_backyard
                || id == libm.cameraapp.bind.R.id.tv_backyard) {
            handleRoomInput(binding.ivCheckBackyard, binding.tvBackyard.getText().toString());
            return;
        }
        if (id == libm.cameraapp.bind.R.id.item_main_door || id == libm.cameraapp.bind.R.id.iv_main_door
                || id == libm.cameraapp.bind.R.id.tv_main_door) {
            handleRoomInput(binding.ivCheckMainDoor, binding.tvMainDoor.getText().toString());
            return;
        }
        if (id == libm.cameraapp.bind.R.id.item_side_door || id == libm.cameraapp.bind.R.id.iv_side_door
                || id == libm.cameraapp.bind.R.id.tv_side_door) {
            handleRoomInput(binding.ivCheckSideDoor, binding.tvSideDoor.getText().toString());
            return;
        }
        if (id == libm.cameraapp.bind.R.id.item_garage || id == libm.cameraapp.bind.R.id.iv_garage
                || id == libm.cameraapp.bind.R.id.tv_garage) {
            handleRoomInput(binding.ivCheckGarage, binding.tvGarage.getText().toString());
            return;
        }
        if (id == libm.cameraapp.bind.R.id.item_porch || id == libm.cameraapp.bind.R.id.iv_porch
                || id == libm.cameraapp.bind.R.id.tv_porch) {
            handleRoomInput(binding.ivCheckPorch, binding.tvPorch.getText().toString());
            return;
        }
        if (id == libm.cameraapp.bind.R.id.item_living_room || id == libm.cameraapp.bind.R.id.iv_living_room
                || id == libm.cameraapp.bind.R.id.tv_living_room) {
            handleRoomInput(binding.ivCheckLivingRoom, binding.tvLivingRoom.getText().toString());
            return;
        }
        if (id == libm.cameraapp.bind.R.id.item_bedroom || id == libm.cameraapp.bind.R.id.iv_bedroom
                || id == libm.cameraapp.bind.R.id.tv_bedroom) {
            handleRoomInput(binding.ivCheckBedroom, binding.tvBedroom.getText().toString());
            return;
        }
        if (id == libm.cameraapp.bind.R.id.item_guest_room || id == libm.cameraapp.bind.R.id.iv_guest_room
                || id == libm.cameraapp.bind.R.id.tv_guest_room) {
            handleRoomInput(binding.ivCheckGuestRoom, binding.tvGuestRoom.getText().toString());
            return;
        }

        // The next button is the only other id handled; any other clicked view does nothing.
        if (id == libm.cameraapp.bind.R.id.btn_next) {
            submitDeviceName();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData must run first because it reads the intent into device, deviceId and nid and
        // attaches the text watcher.
        initData();
        initClickListeners();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Any non-empty typed text clears the preset selection, so the typed name wins. Deleting the
     * text back to empty does not restore the earlier preset.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            hideAllInputs();
        }
    }

    /**
     * Presets are checked in a fixed order, from backyard to guest room, and the first visible
     * check icon wins. handleRoomInput hides the others, so normally at most one is visible. A
     * preset label is returned as is, while typed text is trimmed. For example, "  Den " becomes
     * "Den", and an all-space entry becomes "", which submitDeviceName rejects.
     */
    private String getInputName() {
        if (hasVisibleInput()) {
            if (binding.ivCheckBackyard.getVisibility() == View.VISIBLE) {
                return binding.tvBackyard.getText().toString();
            }
            if (binding.ivCheckMainDoor.getVisibility() == View.VISIBLE) {
                return binding.tvMainDoor.getText().toString();
            }
            if (binding.ivCheckSideDoor.getVisibility() == View.VISIBLE) {
                return binding.tvSideDoor.getText().toString();
            }
            if (binding.ivCheckGarage.getVisibility() == View.VISIBLE) {
                return binding.tvGarage.getText().toString();
            }
            if (binding.ivCheckPorch.getVisibility() == View.VISIBLE) {
                return binding.tvPorch.getText().toString();
            }
            if (binding.ivCheckLivingRoom.getVisibility() == View.VISIBLE) {
                return binding.tvLivingRoom.getText().toString();
            }
            if (binding.ivCheckBedroom.getVisibility() == View.VISIBLE) {
                return binding.tvBedroom.getText().toString();
            }
            if (binding.ivCheckGuestRoom.getVisibility() == View.VISIBLE) {
                return binding.tvGuestRoom.getText().toString();
            }
        }
        return binding.etDeviceName.getText().toString().trim();
    }

    /**
     * A preset can only be picked while the text field is completely empty, untrimmed, so a single
     * space blocks it and shows the toast instead. Tapping the preset that is already selected
     * keeps it selected; there is no toggle off.
     */
    private void handleRoomInput(ImageView selectedView, String fallbackValue) {
        if (binding.etDeviceName.getText().toString().isEmpty()) {
            showView(selectedView);
            hideOtherViews(selectedView);
            return;
        }

        Toast.makeText(this, getString(R.string.device_naming_input_exists), Toast.LENGTH_SHORT).show();
    }

    private void submitDeviceName() {
        String deviceName = getInputName();
        // Covers the case with no preset and no typed text, as well as typed text that trims to
        // nothing.
        if (deviceName.isEmpty()) {
            Toast.makeText(this, getString(R.string.bind_equipment_name), Toast.LENGTH_SHORT).show();
            return;
        }

        saveDeviceName(deviceId, deviceName);
    }

    private void hideAllInputs() {
        binding.ivCheckBackyard.setVisibility(View.GONE);
        binding.ivCheckMainDoor.setVisibility(View.GONE);
        binding.ivCheckSideDoor.setVisibility(View.GONE);
        binding.ivCheckGarage.setVisibility(View.GONE);
        binding.ivCheckPorch.setVisibility(View.GONE);
        binding.ivCheckLivingRoom.setVisibility(View.GONE);
        binding.ivCheckBedroom.setVisibility(View.GONE);
        binding.ivCheckGuestRoom.setVisibility(View.GONE);
    }

    private void hideView(ImageView view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Views are compared by reference, so selectedView must be one of these same binding fields
     * for it to stay visible.
     */
    private void hideOtherViews(ImageView selectedView) {
        ImageView[] views = {
                binding.ivCheckBackyard,
                binding.ivCheckMainDoor,
                binding.ivCheckSideDoor,
                binding.ivCheckGarage,
                binding.ivCheckPorch,
                binding.ivCheckLivingRoom,
                binding.ivCheckBedroom,
                binding.ivCheckGuestRoom
        };

        for (ImageView view : views) {
            if (view != selectedView) {
                hideView(view);
            }
        }
    }

    private boolean hasVisibleInput() {
        return binding.ivCheckBackyard.getVisibility() == View.VISIBLE
                || binding.ivCheckMainDoor.getVisibility() == View.VISIBLE
                || binding.ivCheckSideDoor.getVisibility() == View.VISIBLE
                || binding.ivCheckGarage.getVisibility() == View.VISIBLE
                || binding.ivCheckPorch.getVisibility() == View.VISIBLE
                || binding.ivCheckLivingRoom.getVisibility() == View.VISIBLE
                || binding.ivCheckBedroom.getVisibility() == View.VISIBLE
                || binding.ivCheckGuestRoom.getVisibility() == View.VISIBLE;
    }

    /**
     * Each preset contributes three views (row, icon, label), which match the ids tested in
     * onClick. btnNext leads to submission.
     */
    private void initClickListeners() {
        setClickListeners(binding.itemBackyard, binding.ivBackyard,
                binding.tvBackyard, binding.itemMainDoor,
                binding.ivMainDoor, binding.tvMainDoor,
                binding.itemSideDoor, binding.ivSideDoor,
                binding.tvSideDoor, binding.itemGarage,
                binding.ivGarage, binding.tvGarage,
                binding.itemPorch, binding.ivPorch,
                binding.tvPorch, binding.itemLivingRoom,
                binding.ivLivingRoom, binding.tvLivingRoom,
                binding.itemBedroom, binding.ivBedroom,
                binding.tvBedroom, binding.itemGuestRoom,
                binding.ivGuestRoom, binding.tvGuestRoom,
                binding.btnNext);
    }

    private void showView(ImageView view) {
        view.setVisibility(View.VISIBLE);
    }

    private void saveDeviceName(String deviceId, String deviceName) {
        // Rejects a missing device id as well as an empty name, with the same message used for an
        // empty name.
        if (deviceId == null || deviceId.isEmpty() || deviceName == null || deviceName.isEmpty()) {
            UtilToast.show(getString(R.string.bind_equipment_name));
            return;
        }

        final HttpObserver observer = new HttpObserver(this, true) {
            // On the error path the observer closes this page and shows its own generic message,
            // then returns false.
            @Override
            public boolean shouldShowErrorToast() {
                finish();
                UtilToast.show(getString(libm.cameraapp.bind.R.string.http_code_other_1));
                return false;
            }

            @Override
            public void onNext(HttpBody httpBody) {
                // The base handling runs first, and the switch below then reacts to the server's
                // result code.
                super.onNext(httpBody);

                switch (httpBody.code) {
                    // -401 is ignored here with no message. -429 gets its own message. 0 is
                    // success. Any other code shows the generic message with the code appended;
                    // for example, code 5 gives "<message> : 5". Locale.ENGLISH keeps the number
                    // in ASCII digits.
                    case -401:
                        return;
                    case -429:
                        UtilToast.show(getString(libm.cameraapp.bind.R.string.http_code_429));
                        return;
                    case 0:
                        // Updates the local Device so that the name encoded into the next screen's
                        // QR payload is the new one.
                        device.setDevName(deviceName);
                        if (TextUtils.isEmpty(nid)) {
                            finish();
                        } else {
                            // The access-point name and password are read from this activity's
                            // intent and passed on unchanged, null included.
                            String apName = getIntent().getStringExtra("apName");
                            String apPwd = getIntent().getStringExtra("apPwd");
                            startActivity(new Intent(DeviceNamingActivity.this, SaveQrCodeActivity.class)
                                    .putExtra("device", device)
                                    .putExtra("EXTRA_NID", nid)
                                    .putExtra("apName", apName)
                                    .putExtra("apPwd", apPwd));
                            finish();
                        }
                        break;
                    default:
                        UtilToast.show(String.format(Locale.ENGLISH, "%s : %d",
                                getString(libm.cameraapp.bind.R.string.http_code_other_1), httpBody.code));
                        break;
                }
            }
        };
        getDisposables().add(observer);

        // Both the id and the name are encrypted with UtilAes before they go into the request.
        String devId2 = UtilAes.encrypt(deviceId);
        String devName2 = UtilAes.encrypt(deviceName);
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().updateDeviceName(devId2, devName2), observer, 1);
    }

    private void initData() {
        // This may be null, in which case deviceId stays unset and submitting only shows a toast.
        device = (Device) getIntent().getSerializableExtra("device");

        String inNid = getIntent().getStringExtra("EXTRA_NID");
        nid = inNid == null ? "" : inNid;

        if (device != null) {
            String devId = String.valueOf(device.getId());
            deviceId = devId;
        }

        // Exposes the nid to the layout binding.
        binding.setNid(nid);
        binding.etDeviceName.addTextChangedListener(this);
    }
}
