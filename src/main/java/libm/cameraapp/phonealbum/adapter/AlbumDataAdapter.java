/*
 * Feeds the album grid from a flat list that mixes day headers and file rows, and has a marking
 * mode in which taps toggle a file's mark instead of reaching the item click listener. The marks
 * are stored on the DataAlbum objects, not in the adapter. setCheckState and taps change them, and
 * convert reads them on the next bind. Cell height comes from the width given to the constructor
 * or to setItemWidth and is applied on every bind.
 */
package libm.cameraapp.phonealbum.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import libm.cameraapp.phonealbum.R;
import libm.cameraapp.phonealbum.act.AlbumActivity;
import libm.cameraapp.phonealbum.data.DataAlbumSection;

import libp.camera.tool.glide.GlideApp;

/**
 * The album grid: a header row per day (full width) and square cells for its files. In check mode a
 * tap checks or unchecks a file instead of opening it.
 */
public class AlbumDataAdapter extends BaseSectionQuickAdapter<DataAlbumSection, BaseViewHolder> {
    private final AlbumActivity activity;
    /**
     * Cell height in pixels: a third of the last width passed in. Integer division drops the
     * remainder, so a width of 1000 gives 333.
     */
    private int itemWidth;
    private boolean checkMode;
    /**
     * Whether check icons are drawn. It is kept apart from checkMode, so icon visibility and tap
     * behaviour can be set separately.
     */
    private boolean showCheck;

    public AlbumDataAdapter(List<DataAlbumSection> data, int width, AlbumActivity activity) {
        super(R.layout.album_item_header, R.layout.album_item_data, data);
        this.activity = activity;
        itemWidth = width / 3;
    }

    /**
     * Leaving check mode unchecks every file; in check mode checkAll 1 checks every file, 0
     * unchecks every file and any other value keeps the marks.
     */
    public void setCheckState(boolean checkMode, boolean showCheck, int checkAll) {
        this.checkMode = checkMode;
        this.showCheck = showCheck;
        for (DataAlbumSection section : getData()) {
            // Header rows are never touched, so only file rows change their marks.
            if (!section.isHeader() && (!checkMode || checkAll == 0 || checkAll == 1)) {
                section.albumItem.isCheck = checkMode && checkAll == 1;
            }
        }
        // A full redraw is needed because showCheck changes every file cell, even when no mark
        // changed.
        notifyDataSetChanged();
    }

    /** Width of the grid; each cell is a third of it. */
    public void setItemWidth(int width) {
        itemWidth = width / 3;
        notifyDataSetChanged();
    }

    public void showEmpty(String info, int iconId) {
        // A new view is inflated with no parent on each call and handed to setEmptyView, so the
        // last call's text and icon win.
        View emptyView = LayoutInflater.from(activity).inflate(libp.camera.com.R.layout.com_layout_no_data, null);
        ImageView ivNoData = emptyView.findViewById(libp.camera.com.R.id.iv_layout_no_data);
        ivNoData.setImageResource(iconId);
        TextView tvNoData = emptyView.findViewById(libp.camera.com.R.id.tv_layout_no_data);
        tvNoData.setText(info);
        setEmptyView(emptyView);
    }

    @Override
    protected void setOnItemClick(@NonNull View v, int position) {
        if (!checkMode) {
            // Outside check mode the base adapter's click handling runs unchanged.
            super.setOnItemClick(v, position);
            return;
        }
        DataAlbumSection section = getData().get(position);
        if (!section.isHeader()) {
            section.albumItem.isCheck = !section.albumItem.isCheck;
            // position indexes getData(), but the adapter's own positions also count header views
            // placed before the data, so that count is added back.
            notifyItemChanged(position + getHeaderLayoutCount());
        }
    }

    @Override
    protected void convertHeader(@NonNull BaseViewHolder holder, @NonNull DataAlbumSection item) {
        holder.setText(R.id.tv_item_album_date, item.date);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DataAlbumSection item) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Holders are recycled, so the height is set on every bind. For example, a width of 1080
        // gives 360 px cells.
        params.height = itemWidth;
        holder.itemView.setLayoutParams(params);
        GlideApp.with(activity).load(item.albumItem.cover).into((ImageView) holder.getView(R.id.iv_item_album_cover));
        String duration = item.albumItem.duration;
        holder.setText(R.id.tv_item_album_duration, duration);
        // Pictures have an empty or null duration, so the label is hidden for them. Visibility is
        // set both ways because a recycled cell may last have shown a video.
        holder.setGone(R.id.tv_item_album_duration, duration == null || duration.isEmpty());
        holder.setGone(R.id.iv_item_album_check, !showCheck);
        // Selected state is set on every bind so a reused cell never keeps another file's mark.
        holder.getView(R.id.iv_item_album_check).setSelected(item.albumItem.isCheck);
    }
}
