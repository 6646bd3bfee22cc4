/*
 * Runs a customer-service chat screen on the hyphenate helpdesk ChatClient, where visitors send
 * text, voice, emoji and images to the channelId conversation and get a locally built robot FAQ
 * menu. onCreate reads the user, device, queue and agent extras, builds the identity contents that
 * addExtraContents attaches to every outgoing message, and then calls initView and
 * initRobotQuestions in that order. initView loads the conversation that the robot menu and the
 * message list depend on. SDK callbacks for incoming messages, wait count, agent typing and
 * connection state update the bound views. Listeners added in onCreate and onResume are removed in
 * onDestroy and onStop.
 */
package libm.cameraapp.kefu.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.hyphenate.chat.AgoraMessage;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.provider.CustomChatRowProvider;
import com.hyphenate.helpdesk.easeui.provider.DemoCustomChatRowProvider;
import com.hyphenate.helpdesk.easeui.provider.EaseChatFragmentListener;
import com.hyphenate.helpdesk.easeui.recorder.MediaManager;
import com.hyphenate.helpdesk.easeui.util.CommonUtils;
import com.hyphenate.helpdesk.easeui.widget.EaseChatInputMenu;
import com.hyphenate.helpdesk.easeui.widget.ExtendMenu;
import com.hyphenate.helpdesk.easeui.widget.MessageList;
import com.hyphenate.helpdesk.easeui.widget.ToastHelper;
import com.hyphenate.helpdesk.emojicon.Emojicon;
import com.hyphenate.helpdesk.manager.EmojiconManager;
import com.hyphenate.helpdesk.model.AgentIdentityInfo;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.hyphenate.helpdesk.model.QueueIdentityInfo;
import com.hyphenate.helpdesk.model.RobotMenuInfo;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.hyphenate.util.PathUtil;
import com.hyphenate.util.VersionUtils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import libm.cameraapp.kefu.R;
import libm.cameraapp.kefu.databinding.ActivityKefuBinding;

import libp.camera.com.ComBindAct;
import libp.camera.com.hyphenate.UIProvider;
import libp.camera.com.ui.DialogDes_1;
import libp.camera.com.util.UtilPermissionRequests;
import libp.camera.data.data.User;
import libp.camera.data.data.UserDevice;
import libp.camera.player.NIot;
import libp.camera.player.data.PropertyData;
import libp.camera.player.listener.OnResult1Listener;
import libp.camera.tool.UtilARouter;
import libp.camera.tool.UtilActivity;
import libp.camera.tool.UtilLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/kefu/KefuActivity")
public class KefuActivity extends ComBindAct<ActivityKefuBinding> implements ChatManager.MessageListener, EmojiconManager.EmojiconManagerDelegate {

    @Override
    public String getPageName() {
        return "KefuActivity";
    }


    @Override
    protected View getNavigationBarInsetView() {
        return binding.inputMenu;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_kefu;
    }

    /**
     * Text report of the device, built in initRobotQuestions only when a userDevice is present. It
     * stays null otherwise, and reportDeviceInfo then does nothing.
     */
    private StringBuilder deviceInfo;
    /**
     * Raw map from robot question title to answer text. LinkedHashMap keeps insertion order, so
     * menu ids follow the order of the puts. A duplicate title overwrites the earlier answer.
     */
    LinkedHashMap robotQuestions = new LinkedHashMap();

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_slide_no_move,R.anim.anim_slide_right_out);
    }

    protected Conversation conversation;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected InputMethodManager inputMethodManager;

    /**
     *  menu
     * */
    protected int[] menuTitleIds = {
            R.string.attach_picture,
            R.string.attach_take_pic

    };
    /**
     * Parallel arrays: index i of menuTitleIds, menuIconIds, menuItemIds and menuViewIds describe
     * one extend-menu item, so all four must stay the same length for registerMenuItems.
     */
    protected int[] menuIconIds = {
            R.drawable.hd_chat_image_selector,
            R.drawable.hd_chat_takepic_selector

    };
    /**
     * These ids are the values onExtendMenuItemClick switches on. 2 (picture) matches
     * REQUEST_CODE_LOCAL and 1 (take picture) matches REQUEST_CODE_CAMERA.
     */
    protected int[] menuItemIds = {
            2,
            1
    };
    protected int[] menuViewIds = {
            R.id.chat_menu_pic,
            R.id.chat_menu_take_pic
    };
    /**
     * Set only after initMessageList has run, so onResume refreshes the list only once it has been
     * initialised.
     */
    private boolean refreshOnResume;

    private User user;
    private UserDevice userDevice;
    private String queueName;
    private String agentIdentity;
    /**
     * 访客信息
     */
    private VisitorInfo visitorInfo;
    /**
     * 排队身份
     */
    private QueueIdentityInfo queueIdentityInfo;
    /**
     * 坐席身份
     */
    private AgentIdentityInfo agentIdentityInfo;

    protected ListView listView;

    protected ClipboardManager clipboardManager;
    protected Message selectedMessage;

    private final String channelId = "YOUR_KEFU_IM_NUMBER";

    /**
     * 照相获取图片
     */
    public static final int REQUEST_CODE_CAMERA = 1;
    /**
     * 本地图库
     */
    public static final int REQUEST_CODE_LOCAL = 2;
    /**
     * 是否正在加载更多
     */
    protected boolean loadingMore;
    /**
     * 相机路径
     */
    protected String cameraImagePath = null;

    /**
     * 每次加载更多的个数
     */
    protected int pageSize = 20;

    /**
     * 是否还有更多消息
     */
    protected boolean hasMoreHistory = true;

    /**
     * 扩展菜单点击监听
     */
    protected MyMenuItemClickListener menuItemClickListener;

    /**
     * Routes extend-menu clicks to the camera or album picker after a permission request.
     * chatFragmentListener gets the first chance to consume the click.
     */
    class MyMenuItemClickListener implements ExtendMenu.EaseChatExtendMenuItemClickListener {

        @Override
        public void onExtendMenuItemClick(int itemId, View view) {
            if (chatFragmentListener != null) {
                // A true return means the listener handled the item, so the built-in camera/album
                // handling is skipped.
                if (chatFragmentListener.onExtendMenuItemClick(itemId, view)) {

                    return;
                }
            }
            switch (itemId) {
                case REQUEST_CODE_CAMERA:
                    String string = getString(R.string.uploading_avatar_permission_camera);
                    // Launches selectPicFromCamera as the callback, which runs only once the
                    // permission flow succeeds.
                    UtilPermissionRequests.requestCameraPermission(KefuActivity.this, string, albumPermissionSlot, binding.getRoot(), KefuActivity.this::selectPicFromCamera);// 检查权限 相机权限
                    break;
                case REQUEST_CODE_LOCAL:
                    string = getString(libp.camera.res.R.string.permission_album_for_select_media);
                    UtilPermissionRequests.requestAlbumPermissionFromActivity(KefuActivity.this, string, cameraPermissionSlot, binding.getRoot(), KefuActivity.this::selectPicFromAlbum);// 检查权限 相册权限
                    break;
            }
        }
    }

    private final UtilPermissionRequests.DialogDes1Slot cameraPermissionSlot = new UtilPermissionRequests.DialogDes1Slot();
    private final UtilPermissionRequests.DialogDes1Slot albumPermissionSlot = new UtilPermissionRequests.DialogDes1Slot();


    /**
     * Default fragment-style listener. It consumes no clicks (bubble and menu hooks return false)
     * and supplies the custom chat row provider used by initMessageList.
     */
    protected EaseChatFragmentListener chatFragmentListener = new EaseChatFragmentListener() {

        @Override
        public void onAvatarClick(String userName) {

        }

        @Override
        public boolean onMessageBubbleClick(Message message) {
            return false;
        }

        @Override
        public void onMessageBubbleLongClick(Message message) {

        }

        @Override
        public boolean onExtendMenuItemClick(int itemId, View view) {

            return false;
        }

        @Override
        public CustomChatRowProvider onSetCustomChatRowProvider() {

            return new DemoCustomChatRowProvider(KefuActivity.this);
        }

        @Override
        public void onMessageItemClick(Message message, MessageList.ItemAction action) {

        }
    };

    /**
     * Sends a custom emoji by its remote url and stamps the current time on it. Empty or null urls
     * are ignored.
     */
    protected void sendCustomEmoji(String url) {
        if(TextUtils.isEmpty(url)){
            return;
        }
        Message message = Message.createCustomEmojiSendMessage(url, channelId); // url = 表情地址
        message.setMessageTime(System.currentTimeMillis());
        addExtraContents(message);
        ChatClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * 发送图片
     *
     * @param uri
     */
    protected void sendImageUri(Uri uri) {
        // The null check covers the case where the SDK cannot build an image message from the uri;
        // nothing is sent then.
        Message message = Message.createImageSendMessage(uri, false, channelId);
        if (message != null) {
            addExtraContents(message);
            ChatClient.getInstance().chatManager().sendMessage(message);
        }
    }

    /**
     * 发送图片
     *
     * @param filePath
     */
    protected void sendImagePath(String filePath) {
        // Returns silently for an empty path or a file that does not exist. This covers a camera
        // capture that was cancelled after cameraImagePath was set.
        if(TextUtils.isEmpty(filePath)){
            return;
        }
        File file=new File(filePath);
        if(!file.exists()){
            return;
        }
        Message message = Message.createImageSendMessage(filePath, false, channelId);
        addExtraContents(message);
        ChatClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * 发送文本消息
     *
     * @param content message content
     */
    protected Message sendTextMessage(String content) {
        // Content over 1500 characters is rejected with a toast and a null return, so callers such
        // as reportDeviceInfo must check for null. Null content passes this check.
        if (content != null && content.length() > 1500) {
            ToastHelper.show(this, R.string.message_content_beyond_limit);
            return null;
        }
        Message message = Message.createTxtSendMessage(content, channelId);
        addExtraContents(message);
        ChatClient.getInstance().chatManager().sendMessage(message);
        return message;
    }

    /**
     * 录音完毕
     */
    protected void sendVoice(String filePath, int length) {
        // Sends a recorded voice file with its whole-second length, as computed by
        // onRecorderCompleted. An empty path is ignored.
        if(TextUtils.isEmpty(filePath)){
            return;
        }
        Message message = Message.createVoiceSendMessage(filePath, length, channelId);
        addExtraContents(message);
        ChatClient.getInstance().chatManager().sendMessage(message);
    }

    protected void initMessageItemListener() {
        binding.messageList.setItemClickListener(new MessageList.MessageListItemClickListener() {
            @Override
            public boolean onBubbleClick(Message message) {
                //消息框点击事件
                if (chatFragmentListener != null) {
                    return chatFragmentListener.onMessageBubbleClick(message);
                }
                return false;
            }

            @Override
            public void onResendClick(Message message) {
                ChatClient.getInstance().chatManager().resendMessage(message);
            }

            @Override
            public void onBubbleLongClick(Message message) {
                // Remembers the long-pressed message in selectedMessage before delegating.
                selectedMessage = message;
                if (chatFragmentListener != null) {
                    chatFragmentListener.onMessageBubbleLongClick(message);
                }
            }

            @Override
            public void onUserAvatarClick(String username) {
                if (chatFragmentListener != null) {
                    chatFragmentListener.onAvatarClick(username);
                }
            }

            @Override
            public void onMessageItemClick(Message message, MessageList.ItemAction action) {
                selectedMessage = message;
                if (chatFragmentListener != null) {
                    chatFragmentListener.onMessageItemClick(message, action);
                }
            }

            @Override
            public void onRobotItemClick(RobotMenuInfo.Item item) {
                String name = item.getName();
                // The device-info entry is matched by its display title and sends the device
                // report instead of a canned answer.
                if(name.equals(getString(R.string.kefu_rebot_send_device_info))){
                    reportDeviceInfo(true);
                    return;
                }
                // 发送问题
                Message askMessage = Message.createTxtSendMessage(name, channelId);
                // The question is only added to the local conversation, never sent. Marking it
                // SUCCESS makes it show as delivered.
                askMessage.setStatus(Message.Status.SUCCESS);
                conversation.addMessage(askMessage);

                // The answer is a local fake received message with a fresh random id, whose body
                // is the text stored under the clicked title.
                Message message = Message.createReceiveMessage(Message.Type.TXT);
                message.setMsgId(UUID.randomUUID().toString());
                EMTextMessageBody value = new EMTextMessageBody((String) robotQuestions.get(name));
                message.setBody(value);

                conversation.addMessage(message);
                binding.messageList.refreshSelectLast();
            }

        });
    }

    protected void initRefreshListener() {
        // Pull-to-refresh loads older history in pages of pageSize, anchored at the id of the
        // first message currently in the list.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            new Handler().postDelayed(() -> {
                if(binding==null){
                    return;
                }
                // Paging runs only when the list is scrolled to the top and more history is
                // expected. Otherwise the user is told there is no more.
                if (listView.getFirstVisiblePosition() == 0 && !loadingMore && hasMoreHistory) {
                    List<Message> messages;
                    try {
                        // getItem(0) or loadMessages can throw, for example on an empty list. The
                        // spinner is then stopped and paging is abandoned for this pull.
                        messages = conversation.loadMessages(binding.messageList.getItem(0).messageId(), pageSize);
                    } catch (Exception e) {
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    if (messages != null && messages.size() > 0) {
                        // Seeks to the last newly loaded message so the view stays near where the
                        // user was.
                        binding.messageList.refreshSeekTo(messages.size() - 1);
                        // A short page marks the end of history. With pageSize 20, a result of 12
                        // sets hasMoreHistory to false, so later pulls only show the no-more
                        // toast.
                        if (messages.size() != pageSize) {
                            hasMoreHistory = false;
                        }
                    } else {
                        hasMoreHistory = false;
                    }
                    loadingMore = false;
                } else {
                    ToastHelper.show(this, R.string.no_more);
                }
                swipeRefreshLayout.setRefreshing(false);
            }, 0x258);
        });
    }

    /**
     * Wires the input menu, the message list and the refresh behaviour. It must run after binding
     * exists, because loadConversation sets conversation, which initRobotQuestions later uses.
     */
    protected void initView() {
        binding.messageList.setShowUserNick(true);
        listView = binding.messageList.getListView();
        menuItemClickListener = new MyMenuItemClickListener();
        // Registers the extend-menu items; menuItemClickListener must be created before this call.
        registerMenuItems();

        //init input menu
        binding.inputMenu.init();
        binding.inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {

            @Override
            public void onSendMessage(String content) {
                // The trimmed text is sent first, and the FAQ suggestion is computed afterwards
                // even if sendTextMessage rejected an over-long text.
                String trim = content.trim();
                sendTextMessage(trim);
                // Minimum input length for suggestions depends on the resolved text of
                // R.string.save. When it is the Chinese label the threshold is 2, otherwise 5. For
                // example, "wifi" (4 characters) triggers suggestions only in the first case.
                int minLength = getString(R.string.save).equals("保存") ? 2 : 5;
                if (trim.length() > minLength) {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        Iterator iterator = robotQuestions.entrySet().iterator();
                        int i = 0;
                        while (iterator.hasNext()) {
                            Map.Entry next = (Map.Entry) iterator.next();
                            String key = (String) next.getKey();
                            // Case-insensitive substring match of the input against each FAQ
                            // title. Matches are numbered 1, 2, ... in map order, independent of
                            // their position in the full menu.
                            if (key.toLowerCase().contains(trim.toLowerCase())) {
                                JSONObject jsonItem = new JSONObject();
                                jsonItem.put("id", ++i);
                                jsonItem.put("name", key);
                                jsonArray.put(jsonItem);
                            }
                        }
                        if (jsonArray.length() > 0) {
                            JSONObject robotContent = new JSONObject();
                            robotContent.put("items", jsonArray);
                            robotContent.put("title", getString(R.string.kefu_rebot_title_may));
                            JSONObject ext = new JSONObject();
                            ext.put("choice", robotContent);
                            // 0x12c is a 300 ms delay, so the suggestion appears after the sent
                            // message. It is added as a local received message whose ext msgtype
                            // holds {"choice":{"items":[...],"title":...}}.
                            binding.messageList.postDelayed(() -> {
                                if (binding == null) {
                                    return;
                                }
                                Message message = Message.createReceiveMessage(Message.Type.TXT);
                                message.setMsgId(UUID.randomUUID().toString());
                                message.ext().put("msgtype", ext.toString());
                                conversation.addMessage(message);
                                binding.messageList.refreshSelectLast();
                            }, 0x12c);
                        }
                    } catch (JSONException e) {
                        UtilLog.logError(KefuActivity.class.getSimpleName(), " onSendMessage e : " + e);
                    }
                }

            }

            @Override
            public void onRecorderCompleted(float lengthSecond, String filePath) {
                // Clamps the recorded length to at least one whole second. 0.4 s becomes 1, and
                // 3.7 s is truncated to 3.
                int length = lengthSecond > 1 ? (int) lengthSecond : 1;
                sendVoice(filePath, length);
            }

            @Override
            public void onBigExpressionClicked(Emojicon emojicon) {
                // Source priority: big remote url, small remote url, then big local file, then
                // small local file. The remote ones go as custom emoji; the local ones go as
                // images.
                if (!TextUtils.isEmpty(emojicon.getBigIconRemotePath())) {
                    sendCustomEmoji(emojicon.getBigIconRemotePath());
                } else if (!TextUtils.isEmpty(emojicon.getIconRemotePath())) {
                    sendCustomEmoji(emojicon.getIconRemotePath());
                } else if (!TextUtils.isEmpty(emojicon.getBigIconPath())) {
                    sendImagePath(emojicon.getBigIconPath());
                } else if (!TextUtils.isEmpty(emojicon.getIconPath())) {
                    sendImagePath(emojicon.getIconPath());
                }
            }
        });
        binding.inputMenu.setHasSendButton(true);
        swipeRefreshLayout = binding.messageList.getSwipeRefreshLayout();
        // Pull-to-refresh spinner colours; the refresh logic itself is installed by
        // initRefreshListener.
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Paired with removeVisitorWaitListener in onDestroy.
        ChatClient.getInstance().chatManager().addVisitorWaitListener(visitorWaitListener);

        // Order matters: the conversation must be loaded before the message list is initialised
        // and before refresh paging can read from it.
        loadConversation();
        initMessageList();
        initRefreshListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:// 调用相机拍摄
                    // Relies on cameraImagePath set by selectPicFromCamera before the capture was
                    // launched; sendImagePath skips it if no file was written.
                    sendImagePath(cameraImagePath);
                    break;
                case REQUEST_CODE_LOCAL:// 从相册选择
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            sendImageUri(uri);
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    protected void onBackPressedRequested() {
        binding.inputMenu.onBackPressed();
        super.onBackPressedRequested();
    }

    /**
     * Queue wait count from the SDK. Positive counts show the formatted text and zero or less
     * hides it; the view update is posted to the UI thread.
     */
    ChatManager.VisitorWaitListener visitorWaitListener = new ChatManager.VisitorWaitListener() {
        @Override
        public void onWaitCountChanged(final int count) {
            if (binding == null) {
                return;
            }
            runOnUiThread(() -> {
                if (count > 0) {
                    binding.waitCountText.setVisibility(View.VISIBLE);
                    binding.waitCountText
                            .setText(getString(R.string.current_wait_count, count));
                } else {
                    binding.waitCountText.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Shows the agent's typing text in the title, or a fixed title when input is null. It is
     * posted to the UI thread because the SDK calls back off it.
     */
    ChatManager.AgentInputListener agentInputListener = new ChatManager.AgentInputListener() {
        @Override
        public void onAgentInputting(final String input) {
            runOnUiThread(() -> {
                UtilLog.logDebug(KefuActivity.class.getSimpleName(), " input : " + input);
                if (input != null) {
                    binding.titleText.setText(input);
                } else {
                    binding.titleText.setText("客服");
                }
            });
        }
    };

    /**
     * Loads the channelId conversation, marks it read locally and per session on the server side,
     * and tops it up to one page of messages.
     */
    protected void loadConversation() {
        conversation = ChatClient.getInstance().chatManager().getConversation(channelId);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            List<Message> allMessages = conversation.getAllMessages();
            int msgCount = allMessages != null ? allMessages.size() : 0;
            if (msgCount > 0) {
                for (Message msg : allMessages) {
                    // Each message's session id is marked read; messages sharing a session trigger
                    // the same call again.
                    String cs = AgoraMessage.getSessionIdFromMessage(msg);
                    ChatClient.getInstance().chatManager().asyncMarkAllMessagesAsRead("YOUR_KEFU_APP_ID", cs, null);

                }
            }
            // Tops up only when storage holds more than memory and memory holds less than a page.
            // With 5 in memory and 40 stored, 15 older messages are loaded before the first one.
            // msgId stays null when memory is empty.
            if (msgCount < conversation.getAllMsgCount() && msgCount < pageSize) {
                String msgId = null;
                if (msgCount > 0) {
                    msgId = allMessages.get(0).messageId();
                }
                conversation.loadMessages(msgId, pageSize - msgCount);
            }
        }
    }

    protected void initMessageList() {
        // Passes the custom row provider from chatFragmentListener, or null when no listener is
        // set.
        binding.messageList.init(
                channelId,
                chatFragmentListener != null ? chatFragmentListener.onSetCustomChatRowProvider() : null);
        initMessageItemListener();

        // Touching the list hides the keyboard and extend menu unless a voice recording is in
        // progress. Returning false lets the list still scroll.
        binding.messageList.getListView().setOnTouchListener((v, event) -> {
            if (!binding.inputMenu.isVoiceRecording()) {
                hideSoftKeyboard();
                binding.inputMenu.hideExtendMenuContainer();
            }
            return false;
        });
        refreshOnResume = true;
    }

    protected void registerMenuItems() {
        for (int i = 0; i < menuTitleIds.length; i++) {
            binding.inputMenu.registerExtendMenuItem(menuTitleIds[i], menuIconIds[i], menuItemIds[i], menuViewIds[i],
                    menuItemClickListener);
        }
    }

    /**
     * Requires external storage. The output file is named after the current chat user plus the
     * current milliseconds, and its path is saved before launch so onActivityResult can send it.
     */
    protected void selectPicFromCamera() {
        if (!CommonUtils.isExitsSdcard()) {
            ToastHelper.show(this, R.string.sd_card_does_not_exist);
            return;
        }

        try {
            File cameraOutputFile = new File(PathUtil.getInstance().getImagePath(), ChatClient.getInstance().currentUserName() + System.currentTimeMillis() + ".jpg");
            cameraImagePath = cameraOutputFile.getAbsolutePath();

            if (!cameraOutputFile.getParentFile().exists()) {
                cameraOutputFile.getParentFile().mkdirs();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".easefileprovider" and must match a
            // FileProvider declared for the app, or getUriForFile throws and the error is only
            // logged.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                    getPackageName() + ".easefileprovider",
                    cameraOutputFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            UtilLog.logError(KefuActivity.class.getSimpleName(), " selectPicFromCamera e : " + e);
        }
    }

    protected void selectPicFromAlbum() {
        Intent intent;
        // Apps targeting Android Q use the document picker with openable content; older targets
        // use the media-store pick intent. Both are limited to image types.
        if (VersionUtils.isTargetQ(this)) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    protected void hideSoftKeyboard() {
        // Only tries to hide when the window is not already set to the hidden state and some view
        // holds focus.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            View view = getCurrentFocus();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Only logs connection changes; added in onCreate and removed in onDestroy.
     */
    ChatClient.ConnectionListener connectionListener = new ChatClient.ConnectionListener() {

        @Override
        public void onConnected() {
            UtilLog.logDebug(KefuActivity.class.getSimpleName(), "addConnectionListener onConnected");
        }

        @Override
        public void onDisconnected(int errorCode) {
            UtilLog.logError(KefuActivity.class.getSimpleName(), "addConnectionListener errorcode : " + errorCode);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(R.id.toolbar, true);
        // A restored state takes precedence over the launching intent. Both use the same keys that
        // onSaveInstanceState writes.
        if(savedInstanceState!=null){

            user = (User) savedInstanceState.getSerializable("EXTRA_USER");
            userDevice = (UserDevice) savedInstanceState.getSerializable("EXTRA_USER_DEVICE");
            queueName = savedInstanceState.getString("EXTRA_KEFU_QUEUENAME");
            agentIdentity = savedInstanceState.getString("EXTRA_KEFU_IDENTITY");
        }else{
            user = (User) getIntent().getSerializableExtra("EXTRA_USER");
            userDevice = (UserDevice) getIntent().getSerializableExtra("EXTRA_USER_DEVICE");

            queueName = getIntent().getStringExtra("EXTRA_KEFU_QUEUENAME");
            agentIdentity = getIntent().getStringExtra("EXTRA_KEFU_IDENTITY");
        }

        UtilLog.logDebug(KefuActivity.class.getSimpleName(), " getStringExtra identity : " + agentIdentity + " , queueName : " + queueName);

        String flag;
        // user must be non-null here. The visitor identifier is the phone, or the email when the
        // phone is empty, and null becomes "".
        if(TextUtils.isEmpty(user.getPhone())){
            flag=user.getEmail();
        }else{
            flag=user.getPhone();
        }
        if(flag==null){
            flag="";
        }

        (visitorInfo = ContentFactory.createVisitorInfo(null)).nickName(flag).name(flag);
        // The same choice decides whether the identifier is filed as email or as phone on the
        // visitor info.
        if(TextUtils.isEmpty(user.getPhone())){
            visitorInfo.email(flag);
        }else{
            visitorInfo.phone(flag);
        }
		// Queue and agent identity contents are created only for non-empty extras. Otherwise they
		// stay null and addExtraContents skips them.
		if (!TextUtils.isEmpty(queueName)){
            /**
             * 排队身份
             */
            (queueIdentityInfo = ContentFactory.createQueueIdentityInfo(null)).queueName(queueName);
        }
        /**
         * 坐席身份
         */
        if (!TextUtils.isEmpty(agentIdentity)){
            (agentIdentityInfo = ContentFactory.createAgentIdentityInfo(null)).agentName(agentIdentity);
        }

        ChatClient.getInstance().chatManager().addAgentInputListener(agentInputListener);
        ChatClient.getInstance().addConnectionListener(connectionListener);
        // initView loads the conversation first, because initRobotQuestions adds its menu message
        // to it.
        initView();
        initRobotQuestions();
        setClickListeners(binding.clearButton);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the clear-chat dialog if it is still attached, so it does not outlive the
        // activity.
        if(clearChatDialog!=null&&clearChatDialog.isAdded()){
            clearChatDialog.dismiss();
        }
        UtilLog.logDebug(KefuActivity.class.getSimpleName(), " onDestroy ");
        ChatClient.getInstance().chatManager().removeAgentInputListener(agentInputListener);
        ChatClient.getInstance().chatManager().removeVisitorWaitListener(visitorWaitListener);
        ChatClient.getInstance().removeConnectionListener(connectionListener);
        ChatClient.getInstance().emojiconManager().removeDelegate(this);

        // If no main activity is tracked any more, the splash screen is started in a fresh task
        // that clears the current one.
        if (UtilActivity.getInstance().getActivity("ComMainAct") == null) {
            UtilARouter.build("/app/SplashActivity", false, -1, -1).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
        }
    }


    /**
     * Called when the emoji set is updated; the toast and menu refresh run on the UI thread.
     */
    @Override
    public void onEmojiconChanged() {
        runOnUiThread(() -> {
            ToastHelper.show(KefuActivity.this, R.string.emoji_icon_update);
            if (binding != null) {
                binding.inputMenu.onEmojiconChanged();
            }
        });
    }

    @Override
    public void onCmdMessage(List list) {

    }

    @Override
    public void onMessage(List list) {
        // Only messages from channelId refresh the list, raise a notification and mark their
        // session read; messages from other senders are ignored.
        for (Message message : (List<Message>) list) {
            String from = message.from();
            if(from!=null&&from.equals(channelId)){
                binding.messageList.refreshSelectLast();
                UIProvider.getInstance().getNotifier().notifyMessage(message);
                String sessionId = AgoraMessage.getSessionIdFromMessage(message);
                ChatClient.getInstance().chatManager().asyncMarkAllMessagesAsRead("YOUR_KEFU_APP_ID", sessionId, null);
            }
        }
    }

    @Override
    public void onMessageSent() {
        binding.messageList.refreshSelectLast();
    }

    @Override
    public void onMessageStatusUpdate() {
        binding.messageList.refreshSelectLast();
    }

    @Override
    public void onPause() {
        super.onPause();
        MediaManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh is skipped until initMessageList has set refreshOnResume.
        if (refreshOnResume) {
            binding.messageList.refresh();
        }
        MediaManager.resume();
        UIProvider.getInstance().pushActivity(this);
        // The message listener and UIProvider's activity tracking live only between onResume and
        // onStop, so messages arriving while stopped are not handled here.
        ChatClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_USER", user);
        outState.putSerializable("EXTRA_USER_DEVICE", userDevice);
        outState.putString("EXTRA_KEFU_QUEUENAME", queueName);
        outState.putString("EXTRA_KEFU_IDENTITY", agentIdentity);
    }

    @Override
    public void onStop() {
        super.onStop();
        ChatClient.getInstance().chatManager().removeMessageListener(this);
        UIProvider.getInstance().popActivity(this);
    }


    /**
     * Attaches whichever of visitor, queue and agent identity exist to a message. Every send path
     * calls this before sendMessage.
     */
    public void addExtraContents(Message message) {
        if (visitorInfo != null) {
            message.addContent(visitorInfo);
        }
        if (queueIdentityInfo != null) {
            message.addContent(queueIdentityInfo);
        }
        if (agentIdentityInfo != null) {
            message.addContent(agentIdentityInfo);
        }
    }

    public User getCurrentUser() {
        return user;
    }
    /**
     * Sends the device report as a text message, then removes it from the local conversation so
     * the long text is not shown. With hasRule, a local-only confirmation line is added first. If
     * sendTextMessage rejects the text (over 1500 characters), nothing is removed.
     */
    private void reportDeviceInfo(boolean hasRule){
        if (deviceInfo==null){
            return;
        }
        if(hasRule){
            Message askMessage = Message.createTxtSendMessage(getString(R.string.kefu_rebot_device_info_has_been_send), channelId);
            askMessage.setStatus(Message.Status.SUCCESS);
            conversation.addMessage(askMessage);
        }
        Message message=sendTextMessage(deviceInfo.toString());
        UtilLog.logDebug(KefuActivity.class.getSimpleName(), "sb len : "+deviceInfo.toString().length()+" , deviceInfoMess : " + message);
        if(message!=null){
            conversation.removeMessage(message.messageId());
        }
    }
    private void initRobotQuestions() {
        // robot questions
        robotQuestions.put(getString(R.string.kefu_rebot_title_1), getString(R.string.kefu_rebot_content_1));
        robotQuestions.put(getString(R.string.kefu_rebot_title_2), getString(R.string.kefu_rebot_content_2));
        robotQuestions.put(getString(R.string.kefu_rebot_title_3), getString(R.string.kefu_rebot_content_3));
        robotQuestions.put(getString(R.string.kefu_rebot_title_4), getString(R.string.kefu_rebot_content_4));
        robotQuestions.put(getString(R.string.kefu_rebot_title_5), getString(R.string.kefu_rebot_content_5));
        robotQuestions.put(getString(R.string.kefu_rebot_title_6), getString(R.string.kefu_rebot_content_6));
        robotQuestions.put(getString(R.string.kefu_rebot_title_7), getString(R.string.kefu_rebot_content_7));
        robotQuestions.put(getString(R.string.kefu_rebot_title_8), getString(R.string.kefu_rebot_content_8));
        robotQuestions.put(getString(R.string.kefu_rebot_title_9), getString(R.string.kefu_rebot_content_9));
        robotQuestions.put(getString(R.string.kefu_rebot_title_10), getString(R.string.kefu_rebot_content_10));

        if(userDevice!=null){
            // The device-info entry has an empty answer because onRobotItemClick handles it by its
            // title.
            robotQuestions.put(getString(R.string.kefu_rebot_send_device_info), "");
            deviceInfo=new StringBuilder();
            deviceInfo.append("Device：").append(userDevice.device.getDevName()).append("\n");
            deviceInfo.append("Type：").append(userDevice.device.getDevType()).append("\n");
            deviceInfo.append("DID：").append(userDevice.device.getId()).append("\n");
            deviceInfo.append("NID ID：").append(userDevice.device.getNid()).append("\n");
            deviceInfo.append("TID：").append(userDevice.device.getTid());
            // Asynchronous property read. On success the live values are appended to deviceInfo
            // and the full report is sent once without the confirmation line. Errors leave the
            // basic report unchanged.
            NIot.readProperty2(userDevice.device.getTid(), "", new OnResult1Listener<PropertyData>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(PropertyData t) {
                    // Skips appending and sending when the activity's binding is gone.
                    if (binding == null) {
                        return;
                    }

                    deviceInfo.append("\n").append("swVer：").append(t.getSwVer());
                    deviceInfo.append("\n").append("_online：").append(t.getOnline());
                    deviceInfo.append("\n").append("timezone：").append(t.getTimezone());
                    deviceInfo.append("\n").append("NID：").append(t.getNid());
                    deviceInfo.append("\n").append("rssi4g：").append(t.getRssi4g());
                    deviceInfo.append("\n").append("rssiWifi：").append(t.getRssiWifi());
                    deviceInfo.append("\n").append("mac：").append(t.getWirelessMac());
                    deviceInfo.append("\n").append("current_ip：").append(t.getWirelessIp());
                    deviceInfo.append("\n").append("mod4g：").append(t.getMod4g());
                    deviceInfo.append("\n").append("modWifi：").append(t.getModWifi());
                    deviceInfo.append("\n").append("mcuVersion：").append(t.getMcuVersion());
                    deviceInfo.append("\n").append("current_ap：").append(t.getWifiName());
                    deviceInfo.append("\n").append("imei：").append(t.getImei());
                    deviceInfo.append("\n").append("iccid：").append(t.getIccid());
                    deviceInfo.append("\n").append("operator：").append(t.getOperator());
                    deviceInfo.append("\n").append("EthInforMation mac：").append(t.getEthInforMac());
                    deviceInfo.append("\n").append("EthInforMation ip：").append(t.getEthInforIp());
                    deviceInfo.append("\n").append("state：").append(t.getSdState());
                    deviceInfo.append("\n").append("total：").append(t.getSdTotal());
                    deviceInfo.append("\n").append("remain：").append(t.getSdRemain());
                    reportDeviceInfo(false);
                }

                @Override
                public void onError(int code, String errMsg) {

                }



            }, userDevice.device.getTVersion());
        }



        // Builds the full FAQ menu, numbered 1..n in map order, and adds it to the conversation as
        // a local received message in the same choice format the typed-input suggestions use. A
        // new menu message is added on each onCreate.
        try {
            JSONArray jsonArray = new JSONArray();
            Iterator iterator = robotQuestions.entrySet().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                Map.Entry next = (Map.Entry) iterator.next();
                Object key = next.getKey();
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("id", ++i);
                jsonItem.put("name", key);
                jsonArray.put(jsonItem);
            }
            JSONObject robotContent = new JSONObject();
            robotContent.put("items", jsonArray);
            JSONObject ext = new JSONObject();
            ext.put("choice", robotContent);
            Message message = Message.createReceiveMessage(Message.Type.TXT);
            message.setMsgId(UUID.randomUUID().toString());
            message.ext().put("msgtype", ext.toString());
            conversation.addMessage(message);
        } catch (JSONException e) {
            UtilLog.logError(KefuActivity.class.getSimpleName(), " initPopularIssues e : " + e);
        }

    }

    /**
     * Created lazily on the first clear-button tap and reused afterwards.
     */
    private DialogDes_1 clearChatDialog;
    @Override
    public void onClick(View v) {
        if (v == binding.clearButton) {
            if(clearChatDialog==null){
                clearChatDialog = new DialogDes_1(getString(R.string.kefu_clear_all_chats),"",true);
                clearChatDialog.setLabel(getString(R.string.yes));
                clearChatDialog.setConfirmText(getString(R.string.no));
            }
            // The confirm listener is reset on each tap. It clears the SDK conversation, releases
            // voice playback, dismisses the dialog, and clears the list 100 ms later if the
            // binding still exists.
            clearChatDialog.setClickListeners(null,view -> {
                ChatClient.getInstance().chatManager().clearConversation(channelId);
                MediaManager.release();
                clearChatDialog.dismiss();
                binding.clearButton.postDelayed(() -> {
                    if(binding!=null){
                        binding.messageList.clear();
                    }
                }, 100);
            });
            // The isAdded check prevents showing the same dialog fragment twice on repeated taps.
            if(!clearChatDialog.isAdded()){
                clearChatDialog.show(getSupportFragmentManager(), KefuActivity.class.getName());
            }
        }
    }
}
