/*
 * Robolectric tests of KefuActivity. Each chat is built with a User, a queue name, an empty
 * identity and an optional UserDevice extra. Sent messages reach the help-desk ChatClient, whose
 * deliveredMessages for the channel list what was sent. history renders every list row through the
 * adapter and joins its texts, so tests can compare what the user sees with what was delivered.
 * tearDown ends every tracked activity, clears the registered cameras and logs the chat client
 * out, so no state carries into the next test.
 */
package libm.cameraapp.kefu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.fenrevo.iotvideo.StandInCamera;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.widget.EaseChatInputMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import libm.cameraapp.kefu.act.KefuActivity;

import libp.camera.data.data.Device;
import libp.camera.data.data.User;
import libp.camera.data.data.UserDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The customer-service chat, opened with the extras the my tab gives it (the way in from the my
 * tab is in MyPagesTest): what is sent goes through the help-desk SDK stand-in, which keeps the
 * conversation in memory and records what the service received.
 */
@RunWith(RobolectricTestRunner.class)
public class KefuChatTest {

    // the chat's service channel (KefuActivity's IM number)
    private static final String CHANNEL = "YOUR_KEFU_IM_NUMBER";

    private Application app;
    /**
     * Every activity built here is tracked, so tearDown can take each one through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        // Cameras with these tids are registered for the device info the chat reads; device()
        // builds UserDevices with tid-yard to match.
        StandInCamera.add("tid-door");
        StandInCamera.add("tid-yard");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        StandInCamera.clear();
        ChatClient.getInstance().logout(true, null);
    }

    @Test
    public void theDeviceInfoIsSentToTheServiceAndNotShownInTheHistory() {
        KefuActivity chat = open(chatIntent(device(2, "tid-yard", "Yard")));
        // read from the camera through NIot and sent once it answers
        String info = ((EMTextMessageBody) lastDelivered().body()).getMessage();
        // The info sent on opening must name the device, its tid and a software version of 1.0.0,
        // yet no history row may show it.
        assertTrue(info, info.contains("Device：Yard") && info.contains("TID：tid-yard") && info.contains("swVer：1.0.0"));
        assertFalse(history(chat).contains(info));

        int before = delivered().size();
        // Tapping the robot's device-info choice sends exactly one more message with the same text
        // and shows only the has-been-sent notice.
        tap(chat, chat.getString(R.string.kefu_rebot_send_device_info));
        assertEquals(before + 1, delivered().size());
        assertEquals(info, ((EMTextMessageBody) lastDelivered().body()).getMessage());
        assertTrue(history(chat).contains(chat.getString(R.string.kefu_rebot_device_info_has_been_send)));
        assertFalse(history(chat).contains(info));
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        KefuActivity chat = open(chatIntent(null));
        List<String> shown = history(chat);
        // Three spaces count as empty: neither the history nor the delivered list may change.
        send(chat, "   ");
        assertEquals(shown, history(chat));
        assertTrue(delivered().isEmpty());
    }

    @Test
    public void theLocalFaqAnswersAChoiceAndOffersMatchesForATypedQuestion() {
        KefuActivity chat = open(chatIntent(null));
        // no device: no device-info choice
        assertFalse(history(chat).contains(chat.getString(R.string.kefu_rebot_send_device_info)));
        tap(chat, chat.getString(R.string.kefu_rebot_title_6));
        List<String> shown = history(chat);
        // A menu choice is answered locally: the last row is the matching content, and nothing
        // goes to the service.
        assertEquals(chat.getString(R.string.kefu_rebot_content_6), shown.get(shown.size() - 1));
        assertTrue(delivered().isEmpty());

        send(chat, "how do I");
        // The matches for a typed question appear only after the looper moves 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        shown = history(chat);
        String offered = shown.get(shown.size() - 1);
        // The offered row's texts, joined by |, must be the title_may heading followed by titles
        // 2, 3, 7 and 10, in that order.
        assertEquals(chat.getString(R.string.kefu_rebot_title_may) + "|" + chat.getString(R.string.kefu_rebot_title_2)
                + "|" + chat.getString(R.string.kefu_rebot_title_3) + "|" + chat.getString(R.string.kefu_rebot_title_7)
                + "|" + chat.getString(R.string.kefu_rebot_title_10), offered);
    }

    @Test
    public void clearingTheChatEmptiesTheHistory() {
        KefuActivity chat = open(chatIntent(null));
        send(chat, "Please call me back");
        chat.binding.clearButton.performClick();
        idle();
        // The confirm dialog is the first fragment in the activity's manager; clicking its
        // btn_countdown clears the chat.
        DialogFragment confirm = (DialogFragment) chat.getSupportFragmentManager().getFragments().get(0);
        confirm.requireView().findViewById(libp.camera.com.R.id.btn_countdown).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertTrue(history(chat).isEmpty());
        // Clearing must also empty the conversation held by the chat manager, not only the list.
        assertEquals(0, ChatClient.getInstance().chatManager().getConversation(CHANNEL).getAllMsgCount());
    }

    @Test
    public void twoTextsAndAPictureFromTheAlbumShowInTheList() throws Exception {
        KefuActivity chat = open(chatIntent(device(2, "tid-yard", "Yard")));
        send(chat, "Hello there");
        send(chat, "The night view is dark");
        File jpeg = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // An 800 by 600 JPEG is written to the cache, so the picked picture has a known width
            // to check in its row.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        chat.binding.inputMenu.findViewById(R.id.chat_menu_pic).performClick();
        idle();
        // the album hands the picked picture back to the chat
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The picker's intent is answered with RESULT_OK and the file's URI, the way the album
        // returns a choice.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        idle();

        List<String> shown = history(chat);
        assertTrue(shown.toString(), shown.contains("Hello there") && shown.contains("The night view is dark"));
        ListView list = chat.binding.messageList.getListView();
        int last = list.getAdapter().getCount() - 1;
        assertEquals(Message.Type.IMAGE, chat.binding.messageList.getItem(last).getType());
        // a sent row, the bubble first: the picked picture's bitmap
        ViewGroup row = (ViewGroup) list.getAdapter().getView(last, null, list);
        // The first child of the sent row must show a bitmap 800 pixels wide, the picked picture's
        // width.
        assertEquals(800, ((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        assertFalse(chat.isFinishing() || chat.isDestroyed());
    }

    @Test
    public void turningThePhoneKeepsTheChatOpen() {
        ActivityController<KefuActivity> c = track(Robolectric.buildActivity(KefuActivity.class, chatIntent(null)).setup());
        idle();
        // recreate rebuilds the activity; sending from the new instance must still reach the
        // service.
        KefuActivity turned = c.recreate().get();
        idle();
        send(turned, "Still there?");
        assertEquals("Still there?", ((EMTextMessageBody) lastDelivered().body()).getMessage());
    }

    private KefuActivity open(Intent intent) {
        // setClass makes the intent target KefuActivity whatever component the caller set.
        intent.setClass(app, KefuActivity.class);
        KefuActivity chat = track(Robolectric.buildActivity(KefuActivity.class, intent).setup()).get();
        idle();
        return chat;
    }

    private <T extends android.app.Activity> ActivityController<T> track(ActivityController<T> c) {
        controllers.add(c);
        return c;
    }

    private Intent chatIntent(UserDevice device) {
        return new Intent(app, KefuActivity.class)
                .putExtra("EXTRA_USER", user())
                .putExtra("EXTRA_KEFU_QUEUENAME", "n_nice")
                .putExtra("EXTRA_KEFU_IDENTITY", "")
                .putExtra("EXTRA_USER_DEVICE", device);
    }

    private static void send(KefuActivity chat, String text) {
        EaseChatInputMenu menu = chat.binding.inputMenu;
        // Sends the way a user does: text in the input menu's field, then its send button.
        menu.getEditText().setText(text);
        menu.getSendButton().performClick();
        idle();
    }

    // taps a choice of the robot menus shown in the history
    private static void tap(KefuActivity chat, String choice) {
        ListView list = chat.binding.messageList.getListView();
        // Rows are searched from the newest back, so the latest menu offering the choice is the
        // one tapped; if no row has it, an AssertionError is thrown.
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            View hit = find(list.getAdapter().getView(i, null, list), choice);
            if (hit != null) {
                hit.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    private static View find(View v, String text) {
        // A depth-first search for a TextView with exactly this text; the first hit wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    // the rows of the history, each as its texts joined with "|"
    private static List<String> history(KefuActivity chat) {
        ListView list = chat.binding.messageList.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    private static void collect(View v, List<String> texts) {
        // A TextView's text is collected even when empty, in layout order, so a row with a title
        // and a body gives "title|body".
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    private static List<Message> delivered() {
        return ChatClient.getInstance().chatManager().deliveredMessages(CHANNEL);
    }

    private static Message lastDelivered() {
        List<Message> list = delivered();
        // Fails with a clear message when nothing was delivered, instead of an index error.
        assertFalse("nothing was sent", list.isEmpty());
        return list.get(list.size() - 1);
    }

    private static UserDevice device(long id, String tid, String name) {
        Device d = new Device();
        d.setId(id);
        d.setTid(tid);
        d.setDevName(name);
        d.setDevType("T1");
        d.setNid(id);
        d.setTVersion(1);
        UserDevice ud = new UserDevice();
        ud.device = d;
        return ud;
    }

    private static User user() {
        User u = new User();
        u.setId(7);
        u.setEmail("seven@example.org");
        return u;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
