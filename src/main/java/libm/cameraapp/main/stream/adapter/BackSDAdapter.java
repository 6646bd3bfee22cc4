/*
 * Binds playback recording entries (PlayBackData) into list rows using one of two layouts, chosen
 * once by aovMode at construction. In the normal mode a row shows the start time and duration, an
 * icon and label per record type, a check icon driven by setSelectable, and a download triangle.
 * The triangle's state comes from checking the file system for a finished .mp4, then a temp file,
 * then neither. In AOV mode bindAovView hides the normal group, shows the AOV layout and styles it
 * by the item's clicked flag and detected object type.
 */
package libm.cameraapp.main.stream.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import libm.cameraapp.main.R;

import libp.camera.com.ComAdp;
import libp.camera.player.data.PlayBackData;
import libp.camera.tool.UtilFile;
import libp.camera.tool.glide.GlideApp;
import libp.camera.ui.ViewTriangle;

public class BackSDAdapter extends ComAdp<PlayBackData, BaseViewHolder> {

    /**
     * Read on each bind to show or hide the check icon; setSelectable does not rebind, so visible
     * rows change only when the list is refreshed.
     */
    private boolean selectable;

    /**
     * Together with channelId and the item start time, forms the file names probed for download
     * state, e.g. device 12, channel 1 and start 5000 give 12_1_5000.mp4.
     */
    private long deviceId;
    private long channelId;

    /**
     * Decoded from mipmap resources only when not in AOV mode; in AOV mode all three stay null, so
     * getDownloadingBitmap returns null there.
     */
    private Bitmap downloadBitmap, downloadingBitmap, downloadSuccessBitmap;

    /**
     * Fixed for the adapter's lifetime, so every row takes the same bind path and rows never need
     * to switch layouts on recycle.
     */
    private boolean aovMode;
    /**
     * Used for the duration text, while timeFormat renders HH:mm:ss; both are chosen together in
     * the constructor.
     */
    private Locale locale;
    private SimpleDateFormat timeFormat;


    public BackSDAdapter(ArrayList data, long deviceId, long channelId, boolean aovMode) {
        super(R.layout.master_recycle_stream_sd, data);

        this.deviceId = deviceId;
        this.channelId = channelId;
        this.aovMode=aovMode;
        if (!aovMode){
            downloadBitmap = ImageUtils.drawable2Bitmap(ResourcesCompat.getDrawable(Utils.getApp().getResources(), R.mipmap.mip_cloud_download, null));
            downloadingBitmap = ImageUtils.drawable2Bitmap(ResourcesCompat.getDrawable(Utils.getApp().getResources(), R.mipmap.mip_cloud_downloading, null));
            downloadSuccessBitmap = ImageUtils.drawable2Bitmap(ResourcesCompat.getDrawable(Utils.getApp().getResources(), R.mipmap.mip_cloud_download_success, null));
        }

        // The device default locale is used only when the save string equals this Arabic-script
        // text; in every other case English formatting is used, which keeps ASCII digits.
        if (Utils.getApp().getString(R.string.save).equals("حفظ")) {
            locale = Locale.getDefault();
            timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        } else {
            locale = Locale.ENGLISH;
            timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, PlayBackData item) {
        if (!aovMode){
            // Duration is rounded to whole seconds from the millisecond difference, e.g. start
            // 10000 and end 12600 give 2600 / 1000 = 2.6, shown as 3s.
            helper.setText(R.id.tv_rv_stream_sd_duration, String.format(locale, "%s   -   %ds", timeFormat.format(item.getStartTime()), Math.round((item.getEndTime() - item.getStartTime()) * 1f / (1000))));

            // Matching is case-insensitive; a type other than these five leaves the icon and label
            // untouched on this bind.
            if (item.getRecordType().equalsIgnoreCase("PIR")) {
                helper.setImageResource(R.id.iv_rv_stream_sd_img, R.mipmap.mip_play_back_event_pir);
                helper.setText(R.id.tv_rv_stream_sd_mess, Utils.getApp().getString(R.string.push_type_mobile_sensor));
            } else if (item.getRecordType().equalsIgnoreCase("ALLTIME")) {
                helper.setImageResource(R.id.iv_rv_stream_sd_img, R.mipmap.mip_play_back_event_alltime);
                helper.setText(R.id.tv_rv_stream_sd_mess, Utils.getApp().getString(R.string.push_type_all_time));
            } else if (item.getRecordType().equalsIgnoreCase("LIVE")) {
                helper.setImageResource(R.id.iv_rv_stream_sd_img, R.mipmap.mip_play_back_event_live);
                helper.setText(R.id.tv_rv_stream_sd_mess, Utils.getApp().getString(R.string.push_type_equipment_up));
            } else if (item.getRecordType().equalsIgnoreCase("KEY")) {
                helper.setImageResource(R.id.iv_rv_stream_sd_img, R.mipmap.mip_play_back_event_call);
                helper.setText(R.id.tv_rv_stream_sd_mess, Utils.getApp().getString(R.string.push_type_button_detect));
            } else if (item.getRecordType().equalsIgnoreCase("AOV")) {
                helper.setImageResource(R.id.iv_rv_stream_sd_img, R.mipmap.mip_play_back_event_call);
                helper.setText(R.id.tv_rv_stream_sd_mess, Utils.getApp().getString(R.string.aov_recording));
            }

            // The check icon is removed from layout when selection is off; its image still
            // reflects isChecked for when it is shown.
            helper.setGone(R.id.iv_rv_sd_check, !selectable);
            helper.setImageResource(R.id.iv_rv_sd_check, item.isChecked() ? R.drawable.vector_item_select : R.drawable.vector_item_select_normal);
            CardView cardView = helper.getView(R.id.cv_rv_stream_sd);
            cardView.setBackground(ResourcesCompat.getDrawable(cardView.getResources(), item.getItemSwitched() ? R.drawable.shape_bg_play_back_pressed : R.drawable.shape_bg_play_back_normal, null));

            ViewTriangle viewTriangle = helper.findView(R.id.vt_rv_sd_download);

            // A finished download is checked first, at
            // <videoDir>/<deviceId>_<channelId>_<startTime>.mp4, e.g. 12_1_5000.mp4; it disables
            // the button, and the return skips the in-progress and idle states.
            String downloadPath = String.format(Locale.ENGLISH, "%s%s%d_%d_%d%s", UtilFile.getVideoDir(), File.separator, deviceId, channelId, item.getStartTime(), ".mp4");
            if (new File(downloadPath).exists()) {
                helper.setEnabled(R.id.vt_rv_sd_download, false);
                viewTriangle.setColor(ResourcesCompat.getColor(getContext().getResources(), R.color.color9D, null));
                viewTriangle.setBitmap(downloadSuccessBitmap);
                return;
            }

            // Only if no finished file exists, a file at
            // <rootDir>/sd_temp/<deviceId>_<channelId>_<startTime>_0, e.g. 12_1_5000_0, marks the
            // download as in progress.
            String tempPath = String.format(Locale.ENGLISH, "%s%ssd_temp%s%d_%d_%d_%d", UtilFile.getRootDir(), File.separator, File.separator, deviceId, channelId, item.getStartTime(), 0);
            if (new File(tempPath).exists()) {
                helper.setEnabled(R.id.vt_rv_sd_download, false);
                viewTriangle.setColor(ResourcesCompat.getColor(getContext().getResources(), R.color.ffffd000, null));
                viewTriangle.setBitmap(downloadingBitmap);
                return;
            }

            // Neither file exists, so the button is enabled again; this is needed because a
            // recycled row may have been disabled for an earlier item.
            helper.setEnabled(R.id.vt_rv_sd_download, true);
            viewTriangle.setColor(ResourcesCompat.getColor(getContext().getResources(), R.color.colorPrimaryDark, null));
            viewTriangle.setBitmap(downloadBitmap);
        }else {
            bindAovView(helper,item);
        }

    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Returns the same instance shown on in-progress rows, or null when the adapter is in AOV
     * mode.
     */
    public Bitmap getDownloadingBitmap() {
        return downloadingBitmap;
    }

    /**
     * Switches the row to the AOV layout and fills the time, play icon, thumbnail and event tag;
     * clicked items get the accent color, the divider line and the selected icon variants.
     */
    public void bindAovView(BaseViewHolder helper, PlayBackData item){
        Group groupView = helper.getView(R.id.group);
        groupView.setVisibility(View.GONE);

        View layoutAov=helper.getView(R.id.layoutAov);
        layoutAov.setVisibility(View.VISIBLE);

        // Here the start time is multiplied by 1000 before formatting, so it is read as seconds,
        // unlike the normal path, which formats getStartTime as milliseconds.
        String timeStr=timeFormat.format(item.getStartTime()*1000L);
        TextView tvTime=layoutAov.findViewById(R.id.tv_rv_time);
        TextView tvEvent=layoutAov.findViewById(R.id.tv_rv_event);

        tvTime.setText(timeStr);
        ImageView imageView=layoutAov.findViewById(R.id.iv_rv_img);
        ImageView playIcon=layoutAov.findViewById(R.id.iv_rv_play);
        // Glide requests use the application context, so they are not bound to the hosting
        // screen's lifecycle.
        GlideApp.with(Utils.getApp().getApplicationContext()).load(item.isClicked() ? R.drawable.aov_play : R.drawable.shape_color_green_circle).into(playIcon);
        // The thumbnail is the same fixed snapshot resource for every item, with 10-pixel rounded
        // corners.
        GlideApp.with(Utils.getApp().getApplicationContext()).load(R.mipmap.mip_equipment_normal_snap).placeholder(R.mipmap.mip_bg_normal).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(imageView);

        int color= ResourcesCompat.getColor(getContext().getResources(), item.isClicked()? R.color.colorPrimaryDark: R.color.color010101,null);
        tvTime.setTextColor(color);
        tvEvent.setTextColor(color);
        layoutAov.findViewById(R.id.viewLine).setVisibility(item.isClicked()?View.VISIBLE:View.GONE);
        int res;
        String eventName="";
        // The switch matches the exact, case-sensitive type: car, bus and truck share the car
        // icon, and dog and cat share the pet icon; any other value gets the person icon with an
        // empty event name.
        switch (item.getRecordType()){
            case "person":
                res= item.isClicked()?R.mipmap.mip_item_person_select:R.mipmap.mip_item_person_nomal;
                eventName=getContext().getString(R.string.setting_pir_human);
                break;
            case "car":
            case "bus":
            case "truck":
                res= item.isClicked()?R.mipmap.mip_item_car_select:R.mipmap.mip_item_car_normal;
                eventName=getContext().getString(R.string.setting_pir_car);
                break;
            case "dog":
            case "cat":
                res= item.isClicked()?R.mipmap.mip_item_pet_select:R.mipmap.mip_item_pet_normal;
                eventName=getContext().getString(R.string.setting_pir_pet);
                break;
            default:
                res= item.isClicked()?R.mipmap.mip_item_person_select:R.mipmap.mip_item_person_nomal;
                break;
        }
        ( (ImageView)layoutAov.findViewById(R.id.ivEventTag)).setImageResource(res);
        tvEvent.setText(eventName);

    }


}
