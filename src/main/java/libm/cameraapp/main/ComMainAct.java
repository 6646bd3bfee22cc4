/*
 * Hosts the three tab fragments and switches between them by hiding and showing, so each one keeps
 * its state. initViews reuses the fragments the FragmentManager restored under the tags tab0 to
 * tab2 and creates any that are missing; showTab adds each one, the first time, under that same
 * tag. The dot on the my tab combines two flags: unreadState, which is set from outside, and
 * messageRead, which comes from the IS_READ_MESSAGE preference and is read again whenever the
 * share channel posts. Other screens call the public methods to reach the device fragment, send
 * the FCM token and fetch share invitations.
 */
package libm.cameraapp.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

import libm.cameraapp.main.databinding.MasterActBinding;
import libm.cameraapp.main.device.fragment.DeviceFragment;
import libm.cameraapp.main.event.fragment.EventFragment;
import libm.cameraapp.main.my.fragment.MyFragment;
import libm.cameraapp.main.stream.data.NPlayerRepositoryImpl;

import libp.camera.com.ComBindAct;
import libp.camera.data.data.User;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilLiveDataBus;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.bean.ShareMsgBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: three tabs (devices, events, my) over the signed-in user (EXTRA_USER). Other
 * screens find it as "ComMainAct" to reach the user, the device list and the tabs.
 */
public class ComMainAct extends ComBindAct<MasterActBinding> {

    /** The signed-in user (a field: a getUser() method would clash with ContextWrapper.getUser()). */
    public User user;

    /**
     * Set in initViews, so the methods that hand work to deviceFragment need initViews to have run
     * first. currentFragment stays null until the first showTab.
     */
    private DeviceFragment deviceFragment;
    private EventFragment eventFragment;
    private MyFragment myFragment;
    private Fragment currentFragment;
    // help-desk chat has messages not read yet
    private boolean unreadState;
    // share invitations wait in the message centre (the preference IS_READ_MESSAGE)
    private boolean messageRead;

    @Override
    public String getPageName() {
        return "ComMainAct";
    }

    @Override
    public int getLayoutId() {
        return R.layout.master_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the user is already set for anything that runs from
        // there.
        user = (User) getIntent().getSerializableExtra("EXTRA_USER");
        // FirebaseInitProvider does this at the start of the app's process; hosts that start no
        // providers (Robolectric) get it here, from the same options (it returns the app if it exists)
        FirebaseApp.initializeApp(this);
        super.onCreate(savedInstanceState);
        // registers this user for 2.0 devices' reports (it reads the user from this screen)
        new NPlayerRepositoryImpl(getApplicationContext()).clearSnapshot();
    }

    @Override
    public void initViews() {
        // After recreation the FragmentManager has restored the fragments added earlier. Finding
        // them by the tags that showTab uses avoids adding a second copy.
        FragmentManager fm = getSupportFragmentManager();
        deviceFragment = (DeviceFragment) fm.findFragmentByTag("tab0");
        eventFragment = (EventFragment) fm.findFragmentByTag("tab1");
        myFragment = (MyFragment) fm.findFragmentByTag("tab2");
        if (deviceFragment == null) deviceFragment = new DeviceFragment();
        if (eventFragment == null) eventFragment = new EventFragment();
        if (myFragment == null) myFragment = new MyFragment();

        // This order fixes tab positions 0, 1 and 2, which showTab and getTabAt(2) rely on.
        int[] icons = {R.mipmap.mip_master_tab_equipment, R.drawable.vector_master_event, R.drawable.vector_master_user};
        for (int icon : icons) {
            TabLayout.Tab tab = binding.tlMaster.newTab().setCustomView(R.layout.master_tab_item);
            ((ImageView) tab.getCustomView().findViewById(R.id.iv_master_tab)).setImageResource(icon);
            binding.tlMaster.addTab(tab);
        }
        binding.tlMaster.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first addTab selected tab 0 before the listener was attached, so onTabSelected never
        // fired for it; the content is shown here instead.
        showTab(0);

        // Starts from the stored preference, and the observer below keeps it current.
        messageRead = UtilSharedPre.getBoolean2("IS_READ_MESSAGE", false);
        showMessageDot();
        // a share push sets IS_READ_MESSAGE before it is posted here
        UtilLiveDataBus.getInstance().with("action.custom.local.share.push.broadcast").observe(this, o -> setMessageRead(UtilSharedPre.getBoolean2("IS_READ_MESSAGE", false)));
    }

    private void showTab(int index) {
        Fragment target = index == 0 ? deviceFragment : index == 1 ? eventFragment : myFragment;
        // Selecting the tab that is already showing does nothing.
        if (target == currentFragment) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) ft.hide(currentFragment);
        if (target.isAdded()) {
            ft.show(target);
        } else {
            // Added under the tag tabN so that initViews can find it again after recreation.
            ft.add(R.id.fl_master_content, target, "tab" + index);
        }
        // Commits at once, so isAdded() is already true on the next call, and does not throw if
        // state has already been saved.
        ft.commitNowAllowingStateLoss();
        currentFragment = target;
    }

    // the my tab shows a dot while chat or the message centre has something unread
    private void showMessageDot() {
        TabLayout.Tab tab = binding.tlMaster.getTabAt(2);
        // Guards calls that arrive before the tabs have been built.
        if (tab == null || tab.getCustomView() == null) return;
        tab.getCustomView().findViewById(R.id.iv_master_tab_dot).setVisibility(unreadState || messageRead ? View.VISIBLE : View.GONE);
    }

    public TabLayout getTabLayout() {
        return binding.tlMaster;
    }

    public ArrayList<UserDevice> getUserDevices() {
        return deviceFragment.getUserDevices();
    }

    public boolean hasUnreadMessage() {
        return unreadState;
    }

    public boolean getUnreadState() {
        return unreadState;
    }

    /**
     * Kept in memory only; the dot is redrawn straight away.
     */
    public void setUnreadState(boolean unreadState) {
        this.unreadState = unreadState;
        showMessageDot();
    }

    /**
     * Does not write IS_READ_MESSAGE; that preference is set by fetchShareMessage and by share
     * pushes.
     */
    public void setMessageRead(boolean messageRead) {
        this.messageRead = messageRead;
        showMessageDot();
    }

    /** Back to the device tab, on the page of shared devices, refreshing the list (a share was accepted). */
    public void selectDeviceTab() {
        // Selecting tab 0 goes through the listener to showTab(0) before the device fragment turns
        // to its shared page.
        binding.tlMaster.selectTab(binding.tlMaster.getTabAt(0));
        deviceFragment.showTab(true, 1);
    }

    /** A cloud plan was bought for the device. */
    public void forwardDeviceData(String tid) {
        deviceFragment.applyCloudPurchase(tid);
    }

    public void refreshDeviceFragment() {
        deviceFragment.refreshDeviceList(false);
    }

    /**
     * 1: back from adding a device (the device tab reloads its list when it resumes); 2: the live
     * view answers 3 when the device was renamed or deleted there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            deviceFragment.returnedFromAdd = true;
        } else if (requestCode == 2 && resultCode == 3) {
            deviceFragment.refreshDeviceList(false);
        }
    }

    /** The FCM token (json {"fcm": token}) goes to the user's record, for pushes to this phone. */
    public void pushTokenToServer(String json) {
        // Shows no error toast, so a failed upload stays silent.
        HttpObserver<HttpBody> o = new HttpObserver<HttpBody>(this, false) {
            @Override
            public boolean shouldShowErrorToast() {
                return false;
            }
        };
        disposables.add(o);
        // Both the user id and the token json are encrypted with UtilAes before they are sent.
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().updatePushToken(UtilAes.encrypt(String.valueOf(user.getId())), UtilAes.encrypt(json)), o, 1);
    }

    /**
     * Reads the user's share invitations; one still unanswered marks the message centre and is
     * posted on the share channel, as a share push is.
     */
    public void fetchShareMessage(long uid, int page) {
        HttpObserver<HttpBody> o = new HttpObserver<HttpBody>(this, false) {
            @Override
            public boolean shouldShowErrorToast() {
                return false;
            }

            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                // A reply with a nonzero code or empty data posts nothing and leaves the dot
                // alone.
                if (body.code != 0 || TextUtils.isEmpty((CharSequence) body.data)) return;
                try {
                    JSONArray messages = new JSONArray((String) body.data);
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject message = messages.getJSONObject(i);
                        // Only status 0 counts as unanswered; a message without a status reads as
                        // -1 and is skipped.
                        if (message.optInt("status", -1) != 0) continue;
                        // Written before the post because the observer in initViews reads this
                        // preference again to decide on the dot.
                        UtilSharedPre.putBoolean("IS_READ_MESSAGE", true);
                        ShareMsgBean bean = new ShareMsgBean();
                        bean.setType(0);
                        bean.setContent(message.optString("devName"));
                        UtilLiveDataBus.getInstance().with("action.custom.local.share.push.broadcast").setValue(bean);
                        // Stops at the first unanswered message, so each fetch posts at most once.
                        // Example: [{"status":1},{"status":0,"devName":"Door"}] skips the first
                        // and posts a bean whose content is Door.
                        return;
                    }
                } catch (JSONException e) {
                    // Malformed data is only logged, and nothing is posted.
                    e.printStackTrace();
                }
            }
        };
        disposables.add(o);
        // Requests the given page with a page size of 20; uid, page and size each go through
        // UtilAes first.
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getShareMessages(UtilAes.encrypt(String.valueOf(uid)),
                UtilAes.encrypt(String.valueOf(page)), UtilAes.encrypt("20")), o, 1);
    }
}
