/*
 * Marks a row of a sectioned list as either a header or a device. The header flag is fixed at
 * construction, while role, isSelected and dataBean stay public and can change.
 */
package libm.cameraapp.main.data;

import com.chad.library.adapter.base.entity.JSectionEntity;

import libp.camera.data.data.UserDevice;

/**
 * A row of the event device picker: a header with a role label, or a device (null dataBean for
 * "all equipment") with its selected state.
 */
public class EventSection extends JSectionEntity {

    private final boolean isHeader;
    public String role;
    public boolean isSelected;
    public UserDevice dataBean;

    public EventSection(boolean isHeader, String role, boolean isSelected, UserDevice dataBean) {
        this.isHeader = isHeader;
        this.role = role;
        this.isSelected = isSelected;
        this.dataBean = dataBean;
    }

    /**
     * The section adapter reads this to choose the header or the item layout for the row.
     */
    @Override
    public boolean isHeader() {
        return isHeader;
    }
}
