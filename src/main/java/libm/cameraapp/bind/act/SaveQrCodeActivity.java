/*
 * Renders the device's binding data as a QR code and shows it, and lets the user save the
 * displayed QR area to the photo album. initData reads the device and nid from the intent and
 * calls showQrCode. showQrCode serialises a BindQrScanPayload with Gson, with null token and IP
 * replaced by "" and the access-point name and password taken from the intent. It renders a
 * 400×400 QR bitmap and stamps the app logo in its centre. Saving asks for album permission, takes
 * a bitmap of the QR layout, looks up the stored user, writes a PNG named after the user id and
 * the time, and triggers a media scan.
 */
package libm.cameraapp.bind.act;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.ImageUtils;
import com.google.gson.Gson;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import libm.cameraapp.bind.data.BindQrScanPayload;
import libm.cameraapp.bind.databinding.ActivitySaveQrCodeBinding;

import libp.camera.com.ComBindAct;
import libp.camera.com.util.UtilPermissionRequests;
import libp.camera.data.UtilMyRoom;
import libp.camera.data.data.Device;
import libp.camera.data.data.User;
import libp.camera.res.R;
import libp.camera.tool.UtilFile;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilToast;

public class SaveQrCodeActivity extends ComBindAct<ActivitySaveQrCodeBinding> implements View.OnClickListener {

    @Override
    public String getPageName() {
        return "SaveQrCodeActivity";
    }

    @Override
    public int getLayoutId() {
        return libm.cameraapp.bind.R.layout.activity_save_qr_code;
    }

    @Override
    protected View getStatusBarInsetView() {
        return binding.statusBar;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == libm.cameraapp.bind.R.id.btn_complete) {
            closePage();
            return;
        }

        if (v.getId() == libm.cameraapp.bind.R.id.btn_save) {
            requestSavePermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initClickListeners();
    }

    private void showQrCode(Device device) {
        String apName = getIntent().getStringExtra("apName");
        String apPwd = getIntent().getStringExtra("apPwd");

        String token = device.devToken;
        if (token == null) {
            token = "";
        }

        // nid is read here, so initData must set it before calling this method, which it does.
        String finalNid = nid;

        String ip = device.ipAddr;
        if (ip == null) {
            ip = "";
        }

        String deviceDataStr = new Gson().toJson(
                new BindQrScanPayload(device.getDevName(), token, finalNid, device.getDevType(), device.getId(), ip,
                        device.getTid(), apName, apPwd)
        );

        HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator().create();

        try {
            // create a bitmap
            Bitmap original = ScanUtil.buildBitmap(deviceDataStr, HmsScanBase.QRCODE_SCAN_TYPE, 400, 400, options);
            Bitmap withLogo = overlayAppLogo(original);
            binding.ivQrCode.setImageBitmap(withLogo);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void closePage() {
        finish();
    }

    /**
     * saveQrCodeToAlbum is passed as the callback to run once the album permission flow allows it.
     */
    private void requestSavePermission() {
        UtilPermissionRequests.requestAlbumPermissionFromActivity(this, getString(R.string.permission_album_for_save_qrcode),
                permissionSlot, binding.getRoot(), this::saveQrCodeToAlbum);
    }

    private final UtilPermissionRequests.DialogDes1Slot permissionSlot = new UtilPermissionRequests.DialogDes1Slot();

    /**
     * With no user, the id part of the file name is 0. For example, user 42 gives
     * "42_QRCode_yyyyMMdd_HHmmss.png". If there is no album directory it returns silently, and any
     * failure is only printed.
     */
    private void saveQrCodeImage(Bitmap bitmap, User user) {
        try {
            long id = user != null ? user.getId() : 0;
            String saveFolder = UtilFile.getAlbumDir();
            if (saveFolder == null || saveFolder.isEmpty()) {
                return;
            }

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String photoName = id + "_QRCode_" + timeStamp + ".png";
            File imageFile = new File(saveFolder, photoName);

            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile))) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            }

            // Runs after the stream is closed so the gallery indexes the complete file.
            UtilFile.scanMedia(imageFile.getAbsolutePath());
            UtilToast.show(getString(R.string.photo_saved));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String nid;

    /**
     * Example with a 400-pixel source: logoSize is 66, padding is max(2, 5) = 5, and badgeSize is
     * 76. The badge is drawn at (162,162) with a 13.68 corner radius, and the logo at (167,167) to
     * (233,233). An immutable source is first copied to a mutable ARGB_8888 bitmap so the canvas
     * can draw on it.
     */
    private Bitmap overlayAppLogo(Bitmap source) {
        if (source == null) {
            return null;
        }
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.mip_app_logo);
        if (logo == null) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int logoSize = width / 6;
        int padding = Math.max(2, logoSize / 12);
        int badgeSize = logoSize + padding * 2;
        Bitmap result = source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);

        float badgeLeft = (width - badgeSize) / 2f;
        float badgeTop = (height - badgeSize) / 2f;
        RectF badgeRect = new RectF(badgeLeft, badgeTop, badgeLeft + badgeSize, badgeTop + badgeSize);
        float radius = badgeSize * 0.18f;
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(badgeRect, radius, radius, paint);

        // Draw the logo scaled into a square centered on the white badge.
        int left = (width - logoSize) / 2;
        int top = (height - logoSize) / 2;
        Rect dst = new Rect(left, top, left + logoSize, top + logoSize);
        canvas.drawBitmap(logo, null, dst, paint);
        // The logo is decoded just for this call and recycled after drawing; the check keeps the
        // source from being recycled.
        if (logo != source) {
            logo.recycle();
        }
        return result;
    }

    /**
     * Takes a bitmap of the whole QR layout view, not just the QR bitmap. It skips the save if the
     * view has not been laid out yet (zero size) or the capture fails.
     */
    private void saveQrCodeToAlbum() {
        View root = binding.layoutQrCode;
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }

        Bitmap qrBitmap = ImageUtils.view2Bitmap(root);
        if (qrBitmap == null) {
            return;
        }

        // The user is looked up asynchronously, and the file is written in the callback; a failed
        // lookup is only logged.
        getDisposables().add(UtilMyRoom.instance().getSingleUser(user -> saveQrCodeImage(qrBitmap, user), onError -> {
            UtilLog.logError(SaveQrCodeActivity.class.getSimpleName(), onError.getMessage());
        }));
    }

    private void initClickListeners() {
        setClickListeners(binding.btnComplete, binding.btnSave);
    }

    private void initData() {
        Device device = (Device) getIntent().getSerializableExtra("device");

        nid = getIntent().getStringExtra("EXTRA_NID");
        if (nid == null) {
            nid = "";
        }

        binding.setNid(nid);
        // Without a device, the nid is still bound but no QR code is built.
        if (device != null) {
            binding.setDevice(device);
            showQrCode(device);
        }
    }
}
