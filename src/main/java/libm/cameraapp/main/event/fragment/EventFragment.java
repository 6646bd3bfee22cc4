/*
 * Shows a screen of camera events split into four category pages in a ViewPager, filtered by one
 * chosen day and one chosen device. initView sets today's day bounds, seeds the year list, wires
 * the page listener and all click handlers, then asks the server which days have events; that
 * reply enables months and days in dateList, which the date dialog then shows. Picking a date or a
 * device updates startTime/endTime or selectedDeviceId, marks all four pages as needing a refresh
 * and reloads only the visible one. The five filter buttons are shown only when hasMultiChannel is
 * true for the selected device.
 */
package libm.cameraapp.main.event.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import libm.cameraapp.main.ComMainAct;
import libm.cameraapp.main.R;
import libm.cameraapp.main.Utils.GuideViewUtils;
import libm.cameraapp.main.data.EventSection;
import libm.cameraapp.main.databinding.MasterFragEventBinding;
import libm.cameraapp.main.device.fragment.DeviceRoleFragment;
import libm.cameraapp.main.event.adapter.EventTypeAdapter;
import libm.cameraapp.main.ui.dialog.DialogDate;
import libm.cameraapp.main.ui.dialog.DialogEventOfDevice;

import libp.camera.com.ComBindFrag;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilTime;
import libp.camera.tool.UtilToolBar;
import libp.camera.ui.wheel.data.DataWheelDate;

import me.jessyan.autosize.AutoSize;

public class EventFragment extends ComBindFrag<MasterFragEventBinding> implements View.OnClickListener {

    //当前选中的事件分类
    private int selectedIndex = 0;
    /**
     * Holds the four category pages; it is null until initView runs, so every page lookup below
     * assumes initView has already run.
     */
    private EventTypeAdapter typeAdapter = null;
    /**
     * X of the indicator bar while page 0 is showing; page offsets during a drag are added to it.
     */
    private float indicatorStartX;
    /**
     * Distance the indicator moves for one page, measured from the indicator's center to the
     * center of tab 1.
     */
    private float indicatorStep;

    private DialogDate dateDialog;
    private DialogEventOfDevice deviceDialog;

    /**
     * Start and end of the selected day, taken from UtilTime.getDayBounds; both stay 0 if parsing
     * in initView fails before they are set.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long selectedDeviceId = -1;   //-1代表全部设备

    /**
     * Mirrors the last value passed to onHiddenChanged and is exposed through isFragmentHidden.
     */
    private boolean hidden = false;

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.master_frag_event;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getSelectedDeviceId() {
        return selectedDeviceId;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Applies the toolbar status-bar styling; onHiddenChanged applies it again when the
        // fragment is shown.
        UtilToolBar.setStatusBarView(binding.toolbar, 255, true);
        try {
            String format = "yyyy.MM.dd";
            // Compares the localized save label with a fixed string: when they match the default
            // locale formats the date, otherwise English is used.
            SimpleDateFormat sf = getString(R.string.save).equals("\u062d\u0641\u0638") ? new SimpleDateFormat(format, Locale.getDefault()) : new SimpleDateFormat(format, Locale.ENGLISH);
            String defaultDate = sf.format(System.currentTimeMillis());

            binding.tvDate.setText(defaultDate);
            // getDayBounds returns a two-element list, index 0 being the day's start and index 1
            // its end.
            ArrayList<Long> list = UtilTime.getDayBounds(defaultDate);
            startTime = list.get(0);
            endTime = list.get(1);
            // The yyyy.MM.dd text always starts with the four-digit year, so the first four
            // characters give it.
            int year = Integer.parseInt(defaultDate.substring(0, 4));

            // Seeds the list with the current year so the date dialog has an entry even before the
            // server replies.
            DataWheelDate date = new DataWheelDate(year);
            dateList.add(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        WindowMetrics windowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(getActivity());   // 获取窗口的大小
        int width = windowMetrics.getBounds().width(); // 获取当前窗口的宽度

        // Caps the device label at half the window width minus 12 px so a long device name cannot
        // push past the middle of the toolbar.
        binding.tvDevice.setMaxWidth(width / 2 - 12);

        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // At zero offset the pager is at rest and the indicator is left where the last
                // drag put it; it only moves while a page is being dragged.
                if (positionOffset == 0f) return;
                // Example: step 100, position 1, offset 0.5 puts the indicator at indicatorStartX
                // + 100 + 50, halfway between tabs 1 and 2.
                float d = indicatorStep * position;
                float d2 = indicatorStep * positionOffset;
                binding.viewIndicator.setX(indicatorStartX + d + d2);
            }

            @Override
            public void onPageSelected(int position) {
                // selectedIndex drives the event type sent in requestEventDates and which page the
                // filter buttons act on.
                selectedIndex = position;
                // The selected tab gets bold text and the selected color; the other three go back
                // to normal black text.
                if (position == 0) {
                    binding.tvTab0.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    binding.tvTab0.setTextColor(getResources().getColor(R.color.event_selected_text));
                    binding.tvTab1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    binding.tvTab1.setTextColor(Color.BLACK);
                    binding.tvTab2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    binding.tvTab2.setTextColor(Color.BLACK);
                    binding.tvTab3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    binding.tvTab3.setTextColor(Color.BLACK);
                } else if (position == 1) {
                    binding.tvTab1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    binding.tvTab1.setTextColor(getResources().getColor(R.color.event_selected_text));
                    binding.tvTab0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    binding.tvTab0.setTextColor(Color.BLACK);
                    binding.tvTab2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    binding.tvTab2.setTextColor(Color.BLACK);
                    binding.tvTab3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    binding.tvTab3.setTextColor(Color.BLACK);
                } else if (position == 2) {
                    binding.tvTab2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    binding.tvTab2.setTextColor(getResources().getColor(R.color.event_selected_text));
                    binding.tvTab0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    binding.tvTab0.setTextColor(Color.BLACK);
                    binding.tvTab1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    binding.tvTab1.setTextColor(Color.BLACK);
                    binding.tvTab3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    binding.tvTab3.setTextColor(Color.BLACK);
                } else if (position == 3) {
                    binding.tvTab3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    binding.tvTab3.setTextColor(getResources().getColor(R.color.event_selected_text));
                    binding.tvTab0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    binding.tvTab0.setTextColor(Color.BLACK);
                    binding.tvTab1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    binding.tvTab1.setTextColor(Color.BLACK);
                    binding.tvTab2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    binding.tvTab2.setTextColor(Color.BLACK);
                }

                //恢复筛选按钮的默认样式
                resetButtonStyles();

                //多通道设备才刷新当前页
                if (hasMultiChannel()) {
                    // Only for a multi-channel device is the newly selected page forced to reload;
                    // otherwise it keeps what it last loaded.
                    typeAdapter.getFragmentAt(position).setNeedRefresh(true);
                    typeAdapter.getFragmentAt(position).autoRefresh();
                }

                // The event-date request carries a type code picked from selectedIndex, so it is
                // sent again for every page change.
                requestEventDates();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Uses the child fragment manager so the pages live inside this fragment rather than the
        // activity.
        typeAdapter = new EventTypeAdapter(getChildFragmentManager());
        // With four pages, a limit of 3 keeps every page retained whichever one is current.
        binding.viewPager.setOffscreenPageLimit(3);
        // onPageSelected is not called for the first page on attach, so page 0 keeps its layout
        // styling until the user changes page.
        binding.viewPager.setAdapter(typeAdapter);
        refreshDeviceView();
        requestEventDates();
        // Posted so it runs after layout, when the indicator and tab positions and widths have
        // been measured.
        binding.viewIndicator.post(this::updateIndicatorPosition);

        binding.tvTab0.setOnClickListener(this);
        binding.tvTab1.setOnClickListener(this);
        binding.tvTab2.setOnClickListener(this);
        binding.tvTab3.setOnClickListener(this);
        binding.tvDate.setOnClickListener(this);
        binding.tvDevice.setOnClickListener(this);
        binding.btnFilter1.setOnClickListener(this);
        binding.btnFilter2.setOnClickListener(this);
        binding.btnFilter3.setOnClickListener(this);
        binding.btnFilter4.setOnClickListener(this);
        binding.btnFilter5.setOnClickListener(this);
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isFragmentHidden() {
        return hidden;
    }

    //刷新设备视图
    private void refreshDeviceView() {
        // Assumes the host activity is a ComMainAct; the same cast is made in several methods
        // below.
        List<UserDevice> userDevices = ((ComMainAct) getActivity()).getUserDevices();
        // With no devices the placeholder is shown and the method returns early, leaving the
        // filter buttons as they were.
        if (userDevices == null || userDevices.size() == 0) {
            binding.layoutNoDevice.setVisibility(View.VISIBLE);
            return;
        }
        binding.layoutNoDevice.setVisibility(View.GONE);
        // With one device it becomes the fixed selection, so selectedDeviceId leaves -1 and the
        // label cannot be clicked.
        if (userDevices.size() == 1) {
            //只有一个设备，则直接显示设备名，设备不可点击
            UserDevice userDevice = userDevices.get(0);
            selectedDeviceId = userDevice.device.getId();
            binding.tvDevice.setText(userDevice.device.getDevName());
            binding.tvDevice.setClickable(false);
            binding.tvDevice.setEnabled(false);
            binding.tvDevice.setCompoundDrawables(null, null, null, null);
        } else {
            // With several devices and -1 selected, or an id no longer in the list, the label
            // keeps its current text.
            if (selectedDeviceId != -1) {
                //多个设备，则显示上次选中的设备名
                for (UserDevice userDevice : userDevices) {
                    if (userDevice.device.getId() == selectedDeviceId) {
                        binding.tvDevice.setText(userDevice.device.getDevName());
                        break;
                    }
                }
            }
            binding.tvDevice.setClickable(true);
            binding.tvDevice.setEnabled(true);
            // setCompoundDrawables draws with the bounds it is given, so the arrow's bounds are
            // set to its own minimum size first.
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vector_arrow_right_green, null);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            binding.tvDevice.setCompoundDrawables(null, null, drawable, null);
        }

        // Called on every refresh so the filters follow the current selection after the device
        // list changes.
        setButtonsVisible(hasMultiChannel());
    }

    /**
     * Fetches the days that have events for the current user, device and page type, then enables
     * those months and days in dateList for the date dialog.
     */
    private void requestEventDates() {
        HttpObserver<HttpBody> observer = new HttpObserver<HttpBody>(getActivity(), false) {
            @Override
            public boolean shouldShowErrorToast() {
                return false;
            }

            @Override
            public void onNext(HttpBody httpBody) {
                super.onNext(httpBody);
                // A -401 reply is ignored before any parsing.
                if (httpBody.code == -401) {
                    return;
                }
                // English locale so the year, month and day digits always parse with
                // Integer.parseInt.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                // Only a success code with a non-empty string body changes dateList; any other
                // reply leaves it as it was.
                if (httpBody.code == 0 && !TextUtils.isEmpty((String) httpBody.data)) {
                    // The body is a JSON list of timestamps in seconds.
                    List<Long> dates = UtilGson.fromJsonList((String) httpBody.data, Long.class);
                    // reset is called on each existing year entry before this reply's dates are
                    // applied.
                    for (DataWheelDate dataWheelDate : dateList) {
                        dataWheelDate.reset();
                    }

                    for (Long date : dates) {
                        // Seconds are multiplied by 1000 to give the milliseconds SimpleDateFormat
                        // expects; the text is then split on "-" into year, month and day.
                        String formatDate = dateFormat.format(date * 1000);
                        String[] ss = formatDate.split("-");
                        int year = Integer.parseInt(ss[0]);
                        int month = Integer.parseInt(ss[1]);
                        int day = Integer.parseInt(ss[2]);
                        DataWheelDate targetYear = null;
                        for (DataWheelDate dataWheelDate : dateList) {
                            if (year == dataWheelDate.year) {
                                targetYear = dataWheelDate;
                                break;
                            }
                        }
                        // Years not yet in the list are appended at the end; onClick sorts the
                        // list before the dialog shows it.
                        if (targetYear == null) {
                            targetYear = new DataWheelDate(year);
                            dateList.add(targetYear);
                        }

                        // The month is enabled first and then the matching day; if the month or
                        // day is not in the entry, that part is simply not marked.
                        for (DataWheelDate.DataWheelMonth dataWhellMonth : targetYear.months) {
                            if (dataWhellMonth.month == month) {
                                dataWhellMonth.enabled = true;

                                for (DataWheelDate.DataWheelDay dataWheelDay : dataWhellMonth.days) {
                                    if (dataWheelDay.day == day) {
                                        dataWheelDay.enabled = true;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        };
        // The observer is kept in disposables, which the base fragment holds.
        disposables.add(observer);

        // The user id, device id and type are each encrypted with UtilAes before being sent.
        String userId = UtilAes.encrypt(String.valueOf(((ComMainAct) getActivity()).user.getId()));
        String type;
        // Page 0 and any index outside 0 to 3 send "-1"; pages 1, 2 and 3 send 100, 104 and 105.
        if (selectedIndex == 0) {
            type = UtilAes.encrypt("-1");
        } else if (selectedIndex == 1) {
            type = UtilAes.encrypt("100");
        } else if (selectedIndex == 2) {
            type = UtilAes.encrypt("104");
        } else if (selectedIndex == 3) {
            type = UtilAes.encrypt("105");
        } else {
            type = UtilAes.encrypt("-1");
        }
        String deviceId = UtilAes.encrypt(String.valueOf(selectedDeviceId));
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getDeviceMessageDates(userId, deviceId, type), observer, 3);
    }

    //当前选中设备是否为多通道
    private boolean hasMultiChannel() {
        //如果是全部设备，则不是多通道
        if (selectedDeviceId == -1) {
            // The all-devices selection (-1) is never treated as multi-channel, so the filter
            // buttons stay hidden for it.
            return false;
        }
        List<UserDevice> userDevices = ((ComMainAct) getActivity()).getUserDevices();
        if (userDevices == null || userDevices.size() == 0) {
            return false;
        }
        for (UserDevice userDevice : userDevices) {
            if (userDevice.device.getId() == selectedDeviceId) {
                // The answer comes from the matching device's isMoreChanel, given that device's
                // camera count.
                boolean isMoreChanel = userDevice.device.isMoreChanel(userDevice.cameraNum);
                return isMoreChanel;
            }
        }
        // An id that is no longer in the device list counts as single-channel.
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == binding.tvTab0) {
            // A smooth scroll to the tab's page; when the page changes, onPageSelected does the
            // tab styling, filter reset and reloads.
            binding.viewPager.setCurrentItem(0, true);
        } else if (view == binding.tvTab1) {
            binding.viewPager.setCurrentItem(1, true);
        } else if (view == binding.tvTab2) {
            binding.viewPager.setCurrentItem(2, true);
        } else if (view == binding.tvTab3) {
            binding.viewPager.setCurrentItem(3, true);
        } else if (view == binding.tvDate) {
            // The date dialog is created once and reused; its data and click handler are set again
            // on every open.
            if (dateDialog == null) {
                dateDialog = new DialogDate(true);
            }
            // Sorted by year ascending because requestEventDates appends newly seen years at the
            // end.
            Collections.sort(dateList, (a, b) -> {
                return a.year - b.year;
            });
            // The dialog gets the year list and the current day start, presumably to preselect
            // that day.
            dateDialog.setDataAndTimestamp(dateList, startTime);
            dateDialog.setViewClick((v) -> {
                onDateSelected(v);
            });
            // The isAdded check keeps a fast double tap from showing the same dialog twice.
            if (!dateDialog.isAdded()) {
                dateDialog.show(getChildFragmentManager(), DeviceRoleFragment.class.getName());
            }
        } else if (view == binding.tvDevice) {
            List<UserDevice> userDevices = ((ComMainAct) getActivity()).getUserDevices();
            ArrayList<EventSection> list = new ArrayList<>();
            // Rows are a header, one row with null data standing for all devices, a header with
            // owned devices, then a header with shared devices; a row is checked when its id
            // equals selectedDeviceId.
            list.add(new EventSection(true, getString(R.string.all), false, null));
            list.add(new EventSection(false, "", selectedDeviceId == -1, null));

            list.add(new EventSection(true, getString(R.string.mine), false, null));
            for (UserDevice ud : userDevices) {
                if (ud.isHost()) {
                    list.add(new EventSection(false, "", selectedDeviceId == ud.device.getId(), ud));
                }
            }

            list.add(new EventSection(true, getString(R.string.share_from_others), false, null));
            for (UserDevice ud : userDevices) {
                if (!ud.isHost()) {
                    list.add(new EventSection(false, "", selectedDeviceId == ud.device.getId(), ud));
                }
            }

            // Created on first use; later opens pass the rebuilt list to updateEvents.
            if (deviceDialog == null) {
                deviceDialog = new DialogEventOfDevice(list, true);
            } else {
                deviceDialog.updateEvents(list);
            }
            // The handler is set again with the new list so a clicked position indexes the list
            // that is on screen.
            deviceDialog.setViewClick((adapter, v, pos) -> {
                onDeviceSelected(list, adapter, v, pos);
            });
            if (!deviceDialog.isAdded()) {
                deviceDialog.show(getChildFragmentManager(), DeviceRoleFragment.class.getName());
            }
        } else if (view == binding.btnFilter1) {
            // Each filter button clears all five styles, highlights itself, passes its number (1
            // to 5) to the current page and asks it to reload.
            resetButtonStyles();
            binding.btnFilter1.setBackgroundResource(R.drawable.shape_event_button_selected);
            binding.btnFilter1.setTextColor(getResources().getColor(R.color.event_selected_text));
            EventTypeFragment fragment = typeAdapter.getFragmentAt(selectedIndex);
            fragment.setFilterType(1);
            fragment.refreshEvents();
        } else if (view == binding.btnFilter2) {
            resetButtonStyles();
            binding.btnFilter2.setBackgroundResource(R.drawable.shape_event_button_selected);
            binding.btnFilter2.setTextColor(getResources().getColor(R.color.event_selected_text));
            EventTypeFragment fragment = typeAdapter.getFragmentAt(selectedIndex);
            fragment.setFilterType(2);
            fragment.refreshEvents();
        } else if (view == binding.btnFilter3) {
            resetButtonStyles();
            binding.btnFilter3.setBackgroundResource(R.drawable.shape_event_button_selected);
            binding.btnFilter3.setTextColor(getResources().getColor(R.color.event_selected_text));
            EventTypeFragment fragment = typeAdapter.getFragmentAt(selectedIndex);
            fragment.setFilterType(3);
            fragment.refreshEvents();
        } else if (view == binding.btnFilter4) {
            resetButtonStyles();
            binding.btnFilter4.setBackgroundResource(R.drawable.shape_event_button_selected);
            binding.btnFilter4.setTextColor(getResources().getColor(R.color.event_selected_text));
            EventTypeFragment fragment = typeAdapter.getFragmentAt(selectedIndex);
            fragment.setFilterType(4);
            fragment.refreshEvents();
        } else if (view == binding.btnFilter5) {
            resetButtonStyles();
            binding.btnFilter5.setBackgroundResource(R.drawable.shape_event_button_selected);
            binding.btnFilter5.setTextColor(getResources().getColor(R.color.event_selected_text));
            EventTypeFragment fragment = typeAdapter.getFragmentAt(selectedIndex);
            fragment.setFilterType(5);
            fragment.refreshEvents();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses either dialog if it is still showing when the fragment is destroyed.
        if (deviceDialog != null && deviceDialog.isAdded()) {
            deviceDialog.dismiss();
        }

        if (dateDialog != null && dateDialog.isAdded()) {
            dateDialog.dismiss();
        }

    }

    /**
     * Chooses the AutoSize design size from the window shape, called on every onResume.
     */
    private void adjustDensity() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowMetrics windowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(getActivity());   // 获取窗口的大小
            int windowWidth = windowMetrics.getBounds().width(); // 获取当前窗口的宽度
            int windowHeight = windowMetrics.getBounds().height(); // 获取当前窗口的高度
            float ratio = windowHeight * 1.0f / windowWidth;
            // Example: a 1600x1200 portrait window gives a ratio of 1.33, so 736 is used against
            // height; a 2340x1080 one gives 2.17, so 414 is used against width.
            if (ratio < 1.5) {
                AutoSize.autoConvertDensity(getActivity(), 736.0f, false);
            } else {
                AutoSize.autoConvertDensity(getActivity(), 414.0f, true);
            }
        } else {
            // Landscape always uses 736 against width.
            AutoSize.autoConvertDensity(getActivity(), 736.0f, true);
        }
    }

    private void onDeviceSelected(final ArrayList<EventSection> list, BaseQuickAdapter adapter, View v, int pos) {
        EventSection item = list.get(pos);
        // Only a click on the switch view inside a row acts; clicks elsewhere in the row are
        // ignored.
        if (v.getId() == R.id.iv_event_qeuipment_switch) {
            // A row without a device is the all-devices row, which sets -1 and the all-equipment
            // label.
            if (item.dataBean != null) {
                selectedDeviceId = item.dataBean.device.getId();
                binding.tvDevice.setText(item.dataBean.device.getDevName());
            } else {
                selectedDeviceId = -1;
                binding.tvDevice.setText(getString(R.string.all_equipment));
            }
            setButtonsVisible(hasMultiChannel());
            // All four pages are marked stale but only the current one reloads now.
            typeAdapter.getPageZeroFragment().setNeedRefresh(true);
            typeAdapter.getPageOneFragment().setNeedRefresh(true);
            typeAdapter.getPageTwoFragment().setNeedRefresh(true);
            typeAdapter.getPageThreeFragment().setNeedRefresh(true);
            typeAdapter.getFragmentAt(selectedIndex).autoRefresh();
            // The device id is part of the event-date request, so the enabled days are fetched
            // again.
            requestEventDates();
            deviceDialog.dismiss();
        }
    }

    private void onDateSelected(View v) {
        // The dialog's formatted date becomes the label and is parsed into the new day bounds.
        String date = dateDialog.formatDate();
        try {
            binding.tvDate.setText(date);
            ArrayList<Long> list = UtilTime.getDayBounds(date);
            startTime = list.get(0);
            endTime = list.get(1);

            // Same refresh pattern as a device change: mark every page, reload only the current
            // one.
            typeAdapter.getPageZeroFragment().setNeedRefresh(true);
            typeAdapter.getPageOneFragment().setNeedRefresh(true);
            typeAdapter.getPageTwoFragment().setNeedRefresh(true);
            typeAdapter.getPageThreeFragment().setNeedRefresh(true);
            typeAdapter.getFragmentAt(selectedIndex).autoRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dateDialog.dismiss();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        UtilLog.logDebug("hmTest", "event,onHiddenChanged:" + hidden);
        this.hidden = hidden;

        // While hidden, every page is marked stale so it reloads once the fragment is shown again.
        if (hidden) {
            typeAdapter.getPageZeroFragment().setNeedRefresh(true);
            typeAdapter.getPageOneFragment().setNeedRefresh(true);
            typeAdapter.getPageTwoFragment().setNeedRefresh(true);
            typeAdapter.getPageThreeFragment().setNeedRefresh(true);
        } else {
            UtilToolBar.setStatusBarView(binding.toolbar, 255, true);
            // Rereads the device list from the activity, since it may have changed while the
            // fragment was hidden.
            refreshDeviceView();
            // If the current page's binding exists it reloads at once; otherwise after 500 ms the
            // indicator is measured again and the pager goes back to page 0.
            if (typeAdapter.getFragmentAt(selectedIndex).binding != null) {
                typeAdapter.getFragmentAt(selectedIndex).autoRefresh();
            } else {
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    resetTabIndicator();
                }, 500);
            }
        }
    }

    private void resetTabIndicator() {
        indicatorStartX = binding.viewIndicator.getX();
        // Example: tab 1 at x 200 with width 100 gives 251 after the extra 1; indicator at x 40
        // with width 20 has center 50; the step is 201.
        indicatorStep = (binding.tvTab1.getWidth() * 1f / 2 + binding.tvTab1.getX() + 1) - (binding.viewIndicator.getWidth() * 1f / 2 + binding.viewIndicator.getX());

        binding.tvTab0.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        binding.tvTab1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        binding.tvTab2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        binding.tvTab3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // Jumps to page 0 without animation and sets selectedIndex directly as well before
        // reloading page 0.
        binding.viewPager.setCurrentItem(0, false);
        selectedIndex = 0;
        typeAdapter.getFragmentAt(0).autoRefresh();
    }

    /**
     * Year entries for the date dialog: seeded with the current year in initView, grown and marked
     * by requestEventDates, sorted before each show.
     */
    private final ArrayList<DataWheelDate> dateList = new ArrayList<>();

    private void updateIndicatorPosition() {
        // The posted call may run after the view is gone, so a null binding ends it early.
        if (binding == null) return;
        indicatorStartX = binding.viewIndicator.getX();
        indicatorStep = (binding.tvTab1.getWidth() * 1f / 2 + binding.tvTab1.getX() + 1) - (binding.viewIndicator.getWidth() * 1f / 2 + binding.viewIndicator.getX());
    }

    /**
     * Puts all five filter buttons back to the normal background and black text.
     */
    private void resetButtonStyles() {
        final int bgResId = R.drawable.shape_event_button_normal;
        binding.btnFilter1.setBackgroundResource(bgResId);
        binding.btnFilter1.setTextColor(Color.BLACK);
        binding.btnFilter2.setBackgroundResource(bgResId);
        binding.btnFilter2.setTextColor(Color.BLACK);
        binding.btnFilter3.setBackgroundResource(bgResId);
        binding.btnFilter3.setTextColor(Color.BLACK);
        binding.btnFilter4.setBackgroundResource(bgResId);
        binding.btnFilter4.setTextColor(Color.BLACK);
        binding.btnFilter5.setBackgroundResource(bgResId);
        binding.btnFilter5.setTextColor(Color.BLACK);
    }

   /**
    * Hidden buttons use GONE so they take up no space in the layout.
    */
   private void setButtonsVisible(boolean visible) {
        if (visible) {
            binding.btnFilter1.setVisibility(View.VISIBLE);
            binding.btnFilter2.setVisibility(View.VISIBLE);
            binding.btnFilter3.setVisibility(View.VISIBLE);
            binding.btnFilter4.setVisibility(View.VISIBLE);
            binding.btnFilter5.setVisibility(View.VISIBLE);
        } else {
            binding.btnFilter1.setVisibility(View.GONE);
            binding.btnFilter2.setVisibility(View.GONE);
            binding.btnFilter3.setVisibility(View.GONE);
            binding.btnFilter4.setVisibility(View.GONE);
            binding.btnFilter5.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any guide highlight still showing is dismissed and cleared before the screen is used
        // again.
        GuideViewUtils.Companion companion = GuideViewUtils.Companion;
        if (companion.getOrCreateInstance().getHighlight() != null) {
            companion.getOrCreateInstance().getHighlight().dismiss();
            companion.getOrCreateInstance().clearHighlight();
        }

        // Density is reapplied on every resume so a change of orientation or window size since the
        // last one takes effect.
        adjustDensity();
    }
}
