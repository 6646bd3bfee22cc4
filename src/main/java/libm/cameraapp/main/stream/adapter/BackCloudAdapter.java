/*
 * Binds cloud-stored video clips to list rows that swipe open to show download and delete actions.
 * convert checks local files to mark each row as downloaded, downloading or downloadable, then
 * fills either the regular row or, in aov mode, the row built by bindAovItem. Only one row's swipe
 * menu stays open: the shared expandListener records the opened row in expandedPosition and closes
 * the one opened before, and convert restores each row's open state from that field. editMode and
 * eventFilter are set from outside and show only when rows are bound again.
 */
package libm.cameraapp.main.stream.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import libm.cameraapp.main.R;

import libp.camera.com.ComAdp;
import libp.camera.player.data.CloudData;
import libp.camera.tool.AITypeConverter;
import libp.camera.tool.UtilCloudVideoFile;
import libp.camera.tool.UtilLog;
import libp.camera.tool.glide.GlideApp;
import libp.camera.ui.ViewSwipeMenuLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云存视频备份适配器
 */
public class BackCloudAdapter extends ComAdp<CloudData, BaseViewHolder> {
    private boolean editMode; //编辑模式
    private int expandedPosition = -1;//标记被展开的item position，展开其他item时自动关闭
    /**
     * Any nonzero deleteFlag hides the delete action in every row.
     */
    private long deviceId,channelId,deleteFlag;
    /**
     * aovMode selects the aov row branch in convert and a time-only "HH:mm:ss" pattern instead of
     * "MM.dd HH:mm".
     */
    private boolean aovMode;
    private SimpleDateFormat dateFormat;
    /**
     * Compared with the mobile sensor string in convert to decide how clips with bit 0x20000 are
     * labelled; empty until setEventFilter is called.
     */
    private String eventFilter = "";
    public BackCloudAdapter(List<CloudData> data, long deviceId, long channelId, int deleteFlag, boolean aovMode) {
        super(R.layout.master_recycle_stream_cloud,data);
        this.deviceId = deviceId;
        this.channelId = channelId;
        this.deleteFlag = deleteFlag;
        this.aovMode = aovMode;
        // A single listener instance is shared by every row; it is built here because it calls an
        // instance method of this adapter.
        expandListener = (expanded, menuView) -> onExpandChanged(expanded,menuView);
        // 阿拉伯语界面使用默认Locale
        dateFormat = Utils.getApp().getString(R.string.save).equals("حفظ") ? new SimpleDateFormat(aovMode ? "HH:mm:ss" : "MM.dd HH:mm", Locale.getDefault()) :
                new SimpleDateFormat(aovMode ? "HH:mm:ss" : "MM.dd HH:mm", Locale.ENGLISH);
    }

    private ViewSwipeMenuLayout.OnExpandListener expandListener;
    /**
     * Only expansion events are handled; closing a row leaves expandedPosition unchanged. The
     * previous row is closed only when its index is in range, differs from this row and a bound
     * view is found for it. Example: with row 2 open, swiping row 5 closes row 2 and sets
     * expandedPosition to 5.
     */
    private void onExpandChanged(boolean expanded, ViewSwipeMenuLayout menuView) {
        if (expanded) {
            // The tag is the boxed binding position set in convert, so the cast unboxes it back to
            // the row index.
            int viewPos = (int) menuView.getTag();
            if (expandedPosition >= 0 && expandedPosition < getData().size() && viewPos != expandedPosition) {
                ViewSwipeMenuLayout viewGroup = (ViewSwipeMenuLayout) getViewByPosition(expandedPosition, R.id.vsml_rv_cloud);
                if(viewGroup != null && viewGroup.isExpand()){
                    viewGroup.close();
                }
            }
            UtilLog.logDebug(BackCloudAdapter.class.getSimpleName()," onExpandListener curExpandPos : "+expandedPosition+" , viewPosition : "+viewPos);
            expandedPosition = viewPos;
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, CloudData item) {
        int getPosition = holder.getAbsoluteAdapterPosition();
        if(deleteFlag != 0){
            holder.setGone(R.id.v_rv_cloud_delete,true);
            holder.setGone(R.id.iv_rv_cloud_delete,true);
        }
        ViewSwipeMenuLayout viewSwipeMenuLayout = holder.getView(R.id.vsml_rv_cloud);
        viewSwipeMenuLayout.setOnExpandListener(expandListener);
        viewSwipeMenuLayout.setTag(holder.getBindingAdapterPosition());
        // A recycled view takes its open state from expandedPosition instead of keeping its old
        // state, so only the recorded row shows open.
        viewSwipeMenuLayout.setExpand(expandedPosition == getPosition);
        holder.setVisible(R.id.cl_rv_cloud_swipe,true);

        // A clip with endTime2 > 0 has two file parts (index 0 and 1), otherwise one. It counts as
        // downloaded only when every part exists, and as downloading when the temp file of any
        // part exists.
        int maxIndex = item.endTime2 > 0 ? 2 : 1;
        boolean isDownloaded = true;
        boolean isDownloading = false;
        for (int index = 0; index < maxIndex; index++) {
            File file = UtilCloudVideoFile.getVideoFile(deviceId,channelId,item.startTime,index);
            if(!file.exists()){
                isDownloaded = false;
            }
            File tempFile = UtilCloudVideoFile.getTempVideoFile(deviceId,channelId,item.startTime,index,0);
            if(tempFile.exists()){
                isDownloading = true;
            }
        }
        // Downloaded wins over downloading; both disable the download action, and only the third
        // state enables it.
        if(isDownloaded){
            holder.setEnabled(R.id.v_rv_cloud_download,false);
            holder.setBackgroundColor(R.id.v_rv_cloud_download, ResourcesCompat.getColor(getContext().getResources(),R.color.color9D,null));
            holder.setImageResource(R.id.iv_rv_cloud_download,R.mipmap.mip_cloud_download_success);
        }else if(isDownloading){
            holder.setEnabled(R.id.v_rv_cloud_download,false);
            holder.setBackgroundColor(R.id.v_rv_cloud_download, ResourcesCompat.getColor(getContext().getResources(),R.color.ffffd000,null));
            holder.setImageResource(R.id.iv_rv_cloud_download,R.mipmap.mip_cloud_downloading);
        }else{
            holder.setEnabled(R.id.v_rv_cloud_download,true);
            holder.setBackgroundColor(R.id.v_rv_cloud_download, ResourcesCompat.getColor(getContext().getResources(),R.color.colorPrimaryDark,null));
            holder.setImageResource(R.id.iv_rv_cloud_download,R.mipmap.mip_cloud_download);
        }

        if(!aovMode){
            holder.setVisible(R.id.iv_rv_cloud_circle,!editMode);
            holder.setGone(R.id.line_rv_cloud_vertical,editMode);
            holder.setGone(R.id.iv_rv_cloud_check,!editMode);
            holder.setGone(R.id.iv_aov_cloud_check,true);
            holder.setImageResource(R.id.iv_rv_cloud_check,item.isChecked ? R.drawable.vector_item_select : R.drawable.vector_item_select_normal);
            // startTime is in seconds and is scaled to milliseconds. The pattern has one space, so
            // "03.14 09:05" splits into the date "03.14" and the time "09:05".
            String dateStr = dateFormat.format(item.startTime*1000L);
            String[] dateArray = dateStr.split(" ");
            holder.setText(R.id.tv_rv_cloud_date,dateArray[0]);
            holder.setText(R.id.tv_rv_cloud_time,dateArray[1]);

            ImageView imageView = holder.getView(R.id.iv_rv_cloud_img);
            GlideApp.with(Utils.getApp().getApplicationContext())
                    .load(item.thumbnail)
                    .placeholder(R.mipmap.mip_bg_normal)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                    .into(imageView);

            // A clicked row shows its time and event text in the primary dark color, other rows in
            // black.
            int textColor = ResourcesCompat.getColor(getContext().getResources(),item.isClicked?R.color.colorPrimaryDark:R.color.black  ,null);
            holder.setTextColor(R.id.tv_rv_cloud_time,textColor);
            holder.setTextColor(R.id.tv_rv_cloud_event,textColor);

            // When neither alarm bit below is set, the text stays empty and iconId stays -1.
            int iconId = -1;
            String eventText = "";
            // Bit 0x20000 is tested before bit 1, so a clip with both set follows this rule. It
            // shows the sensor label and icon only while the event filter equals the mobile sensor
            // string, and the button label with the call icon otherwise.
            if ((item.alarmType & 0x20000L)!=0) {
                iconId = eventFilter.equals(getContext().getString(R.string.push_type_mobile_sensor)) ? R.mipmap.mip_cloud_item_pir : R.mipmap.mip_cloud_item_call;
                eventText = eventFilter.equals(getContext().getString(R.string.push_type_mobile_sensor)) ? getContext().getString(R.string.push_type_mobile_sensor) : getContext().getString(R.string.push_type_button_detect) ;
            }else if ((item.alarmType & 1L)!=0) {
                iconId = R.mipmap.mip_cloud_item_pir;
                eventText = getContext().getString(R.string.push_type_mobile_sensor);
            }
            holder.setText(R.id.tv_rv_cloud_event,eventText);
            holder.setImageResource(R.id.iv_rv_cloud_event,iconId);
        }else {
            bindAovItem(holder, item);
        }
    }

    /**
     * Fills the aov row: it hides the regular group and shows groupAov with only the time. The
     * event label and icon come from eventType, and a clicked row gets the selected icons, the
     * highlight color and a visible viewLine.
     */
    public void bindAovItem(BaseViewHolder holder, CloudData cd) {
        Group group =  holder.getView(R.id.group);
        group.setVisibility(View.GONE);
        holder.setVisible(R.id.iv_rv_play,!editMode);
        holder.setGone(R.id.line_rv_vertical,editMode);
        holder.setGone(R.id.iv_aov_cloud_check,!editMode);
        holder.setImageResource(R.id.iv_aov_cloud_check,cd.isChecked ? R.drawable.vector_item_select : R.drawable.vector_item_select_normal);
        holder.setVisible(R.id.groupAov,true);
        String time = dateFormat.format(cd.startTime*1000L);
        TextView tvTime =  holder.getView(R.id.tv_rv_time);
        TextView tvEvent =  holder.getView(R.id.tv_rv_event);
        tvTime.setText(time);
        ImageView imageView = holder.getView(R.id.iv_rv_img);
        ImageView imageView1 = holder.getView(R.id.iv_rv_play);
        // The play icon depends on isClicked: the play drawable for a clicked row, a green circle
        // otherwise.
        GlideApp.with(Utils.getApp().getApplicationContext())
                .load(cd.isClicked ?R.drawable.aov_play: R.drawable.shape_color_green_circle)
                .into(imageView1);

        GlideApp.with(Utils.getApp().getApplicationContext())
                .load(cd.thumbnail)
                .placeholder(R.mipmap.mip_bg_normal)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                .into(imageView);

        int textColor = ResourcesCompat.getColor(getContext().getResources(),cd.isClicked?R.color.colorPrimaryDark:R.color.color010101  ,null);
        tvTime.setTextColor(textColor);
        tvEvent.setTextColor(textColor);
        holder.getView(R.id.viewLine).setVisibility(cd.isClicked ? View.VISIBLE : View.GONE);
        ImageView imgEventTag = holder.getView(R.id.ivEventTag);

        // For "other" events the AI type is read from cd.data. A JSON string is parsed once and
        // its ai_type written back to cd.data as a plain number string, so later binds of the same
        // item skip the parsing. After a JSONException the data is left as it was.
        if (cd.eventType.equals("other")) {
            UtilLog.logError(getContext().getClass().getName(), "------------------setAovCloud");
            if (cd.data.startsWith("{")) {
                try {
                    JSONObject object = new JSONObject(cd.data);
                    int type = (int) object.get("ai_type");
                    cd.data = String.valueOf(type);
                } catch (JSONException e) {
                    UtilLog.logError(getContext().getClass().getName(), "setAovCloud|JSONException");
                }
            }

            // The checks run in the order human, car, pet, so data that matches several flags
            // takes the first match; no match falls back to the generic sensor label and icon.
            AITypeConverter aiTypeConverter = AITypeConverter.instance;
            if (aiTypeConverter.hasFlagOne(cd.data)) {//human
                String event = getContext().getString(R.string.setting_pir_human);
                imgEventTag.setImageResource(cd.isClicked ?R.mipmap.mip_item_person_select:R.mipmap.mip_item_person_nomal) ;
                tvEvent.setText(event);
            } else if (aiTypeConverter.hasFlagTwoFourEight(cd.data)) {//car
                String event = getContext().getString(R.string.setting_pir_car);
                imgEventTag.setImageResource(cd.isClicked ?R.mipmap.mip_item_car_select:R.mipmap.mip_item_car_normal) ;
                tvEvent.setText(event);
            } else if (aiTypeConverter.hasFlagSixteenThirtyTwo(cd.data)) {//pet
                String event = getContext().getString(R.string.setting_pir_pet);
                imgEventTag.setImageResource(cd.isClicked ?R.mipmap.mip_item_pet_select:R.mipmap.mip_item_pet_normal) ;
                tvEvent.setText(event);
            } else {//none
                String event = getContext().getString(R.string.setting_pir);
                imgEventTag.setImageResource(cd.isClicked ?R.mipmap.mip_ic_event_adp_pir:R.mipmap.mip_ic_event_adp_pir_gray) ;
                tvEvent.setText(event);
            }
        }else {
            // Any eventType other than "person" or "car" is shown as a pet.
            String event;
            int imgTagId;
            if (cd.eventType.equals("person")){
                event = getContext().getString(R.string.setting_pir_human);
                imgTagId = cd.isClicked ?R.mipmap.mip_item_person_select:R.mipmap.mip_item_person_nomal;
            }else if (cd.eventType.equals("car")){
                event = getContext().getString(R.string.setting_pir_car);
                imgTagId = cd.isClicked ?R.mipmap.mip_item_car_select:R.mipmap.mip_item_car_normal;
            }else {
                event = getContext().getString(R.string.setting_pir_pet);
                imgTagId = cd.isClicked ?R.mipmap.mip_item_pet_select:R.mipmap.mip_item_pet_normal;
            }
            imgEventTag.setImageResource(imgTagId);
            tvEvent.setText(event);
        }
    }


    /**
     * The new filter is only stored; it changes row labels when rows are next bound in convert.
     */
    public void setEventFilter(String str){
        eventFilter = str;
    }

    /**
     * The new mode is only stored; the check icons and play column change when rows are next
     * bound.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
