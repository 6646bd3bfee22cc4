/*
 * Renders help rows, each a number plus text whose styling depends on actionType. Type 1 appends
 * an icon and an underlined, colored technical-guide link. Type 2 does the same for customer
 * service and then adds a get-help string. Type 3 shows a warranty sentence built from resources
 * with customer service highlighted, and any other type shows the content as plain text. Rows
 * whose number and content are both empty are hidden.
 */
package libm.cameraapp.main.device.adapter;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import libm.cameraapp.main.R;
import libm.cameraapp.main.data.DeviceHelpBean;

import libp.camera.com.ComAdp;

public class DeviceHelpAdapter extends ComAdp<DeviceHelpBean, BaseViewHolder> {


    public DeviceHelpAdapter(List<DeviceHelpBean> data) {
        super(R.layout.master_recycle_device_help, data);
    }

    /**
     * 构建客户服务文本
     */
    private CharSequence buildCustomerServiceText(String content) {

        // 1. 定义完整字符串
        String fullStr = content + " ";

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(fullStr);

        // 2. 加载图标，放在末尾的空格上
        Drawable icon = ContextCompat.getDrawable(getContext(), R.mipmap.mip_ic_kf);
        // An ImageSpan draws its drawable within its bounds, so bounds are set to the icon's
        // intrinsic size.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

        // The span covers only the last character, the added space. For example, content "Call"
        // becomes "Call " and the icon replaces index 4.
        ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);
  
        // 3. 用ImageSpan替换末尾的空格
        builder.setSpan(imageSpan, fullStr.length() - 1, fullStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // 4. "客服"设置下划线和颜色
        String serviceStr = getContext().getString(R.string.customer_service);
        // The underline starts at the icon position and runs through the service text, so the icon
        // is underlined too. The color covers only the service text, from builder.length() minus
        // its length to the end.
        builder.append(serviceStr);
        // 下划线
        builder.setSpan(new UnderlineSpan(), fullStr.length() - 1, fullStr.length() + serviceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 颜色
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary)),
                builder.length() - serviceStr.length(), builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The get-help text is appended after styling and gets no spans; the exclusive ends keep
        // the earlier spans from growing onto it.
        String tips = getContext().getString(R.string.get_help);
        builder.append(tips);
        return builder;
    }
    

    /**
     * 构建技术指南文本
     */
    private CharSequence buildGuideText(String content) {
        // 1. 完整字符串，注意末尾多加一个空格用于图标占位
        String fullStr = content + " ";

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(fullStr);

        // 2. 加载图标
        Drawable icon = ContextCompat.getDrawable(getContext(), R.mipmap.mip_ic_js);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

        // 3. 用ImageSpan替换末尾的空格
        ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);
        builder.setSpan(imageSpan, fullStr.length() - 1, fullStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // 4. “技术指南”下划线和颜色
        String guideStr = getContext().getString(R.string.technical_guide);
        builder.append(guideStr);
        // Same layout as the customer-service text, without trailing text. For example, content of
        // length 4 puts the icon at 4 and the guide string from 5, with the underline running from
        // 4 to the end.
        builder.setSpan(new UnderlineSpan(), fullStr.length() - 1, fullStr.length() + guideStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary)),
                builder.length() - guideStr.length(), builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * 构建保修说明文本
     */
    private CharSequence buildWarrantyText() {

        // 1. 分别获取各段文本
        String prefix = getContext().getString(R.string.offline_help_warranty_prefix);
        String service = getContext().getString(R.string.customer_service);
        String suffix = getContext().getString(R.string.offline_help_warranty_suffix);

        // 2. 拼接 SpannableStringBuilder
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(prefix)
                .append(service)
                .append(suffix);

        // 3. 设置“客户服务”样式
        int start = prefix.length();
        // start and end bracket exactly the service string, e.g. a prefix of length 10 and a
        // service of length 4 give 10 to 14.
        int end = start + service.length();

        // 设置下划线
        builder.setSpan(
                new UnderlineSpan(),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // 设置文字颜色
        builder.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return builder;
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, DeviceHelpBean deviceHelpBean) {

        //如果两个字段都为空, 就不显示
        if(TextUtils.isEmpty(deviceHelpBean.numText) && TextUtils.isEmpty(deviceHelpBean.content)){
            // Hides the whole row. The setGone(false) below is needed because recycled holders may
            // arrive hidden.
            baseViewHolder.setGone(R.id.cl, true);
            return;
        }
        baseViewHolder.setGone(R.id.cl, false);
        baseViewHolder.setText(R.id.tvNum, deviceHelpBean.numText);

        TextView tvContent = baseViewHolder.getView(R.id.tvContent);
        int actionType = deviceHelpBean.actionType;
        // Type 3 ignores content and builds its text only from string resources, while unknown
        // types fall back to the plain content.
        switch (actionType){
            case 1:
                tvContent.setText(buildGuideText(deviceHelpBean.content));
                break;
            case 2:
                tvContent.setText(buildCustomerServiceText(deviceHelpBean.content));
                break;
                case 3:
                tvContent.setText(buildWarrantyText());
                break;
                default:
                    tvContent.setText(deviceHelpBean.content);
        }
    }
}
