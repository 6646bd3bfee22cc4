/*
 * Sets up process-wide services when the application starts. MultiDex is installed at attach, and
 * screen adaptation runs in every process. Routing, a network callback, the players, the chat
 * client, a global RxJava error handler, logging and album migration start only when
 * currentProcessName equals mainProcessName. This class only declares those two names and never
 * assigns them. Old logs are deleted on a thread pool while new logs go to a timestamped file.
 * Memory callbacks clear Glide's in-memory cache.
 */
package libp.camera.com

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest

import androidx.multidex.MultiDex
import androidx.window.layout.WindowMetricsCalculator

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.hyphenate.chat.ChatClient

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import java.io.File

import libp.camera.com.hyphenate.UIProvider
import libp.camera.com.network.CallbackNetwork
import libp.camera.http.UtilHttp
import libp.camera.player.NCloud
import libp.camera.player.NIot
import libp.camera.tool.UtilFile
import libp.camera.tool.UtilLog
import libp.camera.tool.UtilThreadPool
import libp.camera.tool.glide.GlideApp

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.onAdaptListener

/**
 * 1.初始化阿里ARouter 路由
 * 2.屏幕宽高比检测，并适配UI
 * 3.初始化日志
 * 4.初始化播放器
 * 5.解决RxJava当取消订阅，出现UndeliverableException
 */
open class ComApp : Application() {

    /** 当前进程名,方法在不同的进程要部分逻辑不进行初始化 */
    var currentProcessName: String = ""

    /* 主进程名 */
    var mainProcessName = ""
    /* 进程别称 */
    private var processAlias: String = ""

    override fun attachBaseContext(base: Context) { //当MultiDex介入的需要再此重载此方法
        super.attachBaseContext(base)
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load during onCreate.
        MultiDex.install(this) //当MultiDex介入
    }

    /**
     * 屏幕适配
     */
    private fun initAutoSize() {
        AutoSize.checkAndInit(this)
        // These are defaults for a 414 by 736 dp design. onAdaptBefore overrides the base and the
        // screen size for each activity.
        AutoSizeConfig.getInstance()
                .setBaseOnWidth(true) // 控制基准
                .setUseDeviceSize(true)//使用设备的屏幕大小
                .setCustomFragment(true) // 支持Fragment


                // 设计图尺寸
                .setDesignWidthInDp(414).setDesignHeightInDp(736)

                .setExcludeFontScale(true) //排除字体缩放
                .setOnAdaptListener(object : onAdaptListener {
                    override fun onAdaptBefore(target: Any, activity: Activity) {
                        // These are the current window's bounds, which in split screen can be
                        // smaller than the physical display.
                        val metrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity)
                        val displayMetrics = activity.resources.displayMetrics

                        val screenWidth = metrics.bounds.width()
                        val screenHeight = metrics.bounds.height()

                        // 根据手机屏幕宽高比例控制基准设定尺寸
                        val value = (screenHeight * 1f / screenWidth).toDouble()
                        // A ratio above 1.5 (a tall portrait phone) adapts on width, and 1.5 or
                        // less adapts on height. For example, 1920 high by 1080 wide gives 1.78,
                        // so width is used.
                        AutoSizeConfig.getInstance()
                                .setBaseOnWidth(value > 1.5)
                        //以宽度为基准

                        AutoSizeConfig.getInstance().screenWidth = screenWidth
                        // On tablets the width is reduced by 260 and the
                        // height by 100 before adapting.
                        if (DeviceUtils.isTablet()) AutoSizeConfig.getInstance().setScreenWidth(AutoSizeConfig.getInstance().getScreenWidth() - 260)
                        // Width and height are reassigned from the fresh bounds before each
                        // subtraction, so the reductions never pile up across activities.
                        AutoSizeConfig.getInstance().screenHeight = screenHeight
                        if (DeviceUtils.isTablet()) AutoSizeConfig.getInstance().setScreenHeight(AutoSizeConfig.getInstance().getScreenHeight() - 100)
                        // Example: a tablet window 1920 wide and 1200 high gives a ratio of 0.625.
                        // Width becomes 1660, height becomes 1100, and then 1000 because the ratio
                        // is under 1.5. A ratio of exactly 1.5 adapts on height but skips this
                        // extra cut.
                        if (value < 1.5) AutoSizeConfig.getInstance().setScreenHeight(AutoSizeConfig.getInstance().getScreenHeight() - 100)
                    }

                    override fun onAdaptAfter(target: Any, activity: Activity) {}
                })
    }

    override fun onCreate() {
        super.onCreate()

        // This line and initAutoSize run in every process. Everything inside the check below runs
        // in the main process only.
        UtilHttp.getInstance().setAppName("niview")
        initAutoSize()
        // 不同进程，不同的初始化操作
        if (currentProcessName == mainProcessName) {
            initRouter()
            registerNetworkCallback2()
            initPlayers()
            initChatClient()
            // Without a handler, RxJava sends errors it cannot deliver, such as those after
            // disposal, to the thread's uncaught-exception handler. Here they are only logged.
            RxJavaPlugins.setErrorHandler { throwable ->
                handleRxError(this, throwable)
            }
            initLogging()
            UtilFile.migrateAlbumFiles()
        }
    }

    /**
     * This drops only Glide's in-memory cache; the disk cache stays.
     */
    override fun onLowMemory() {
        // 低内存
        GlideApp.get(Utils.getApp().getApplicationContext()).clearMemory()
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only the level at which all of the app's UI is hidden clears the cache. Glide exceptions
        // are caught so trimming never crashes.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            try {
                GlideApp.get(Utils.getApp().getApplicationContext()).clearMemory()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onTerminate() {
        // 程序终止的时候执行
        if (currentProcessName == mainProcessName) {
            // Only the main process called initRouter, so only it destroys the router.
            ARouter.getInstance().destroy()
        }
        super.onTerminate()
    }

    private fun initRouter() {
        ARouter.init(this)
    }

    private fun initPlayers() {
        // exelocal cleans this same jw_iot directory of xlog files older than three days.
        val dir = String.format("%s%sjw_iot", libp.camera.tool.UtilConst.logsDir, File.separator)
        NIot.init(this, dir)
        NCloud.init()
    }

    /**
     * Cleanup is subscribed with no observers, and configuration below goes on without waiting for
     * it. Any error from the cleanup reaches the RxJava handler set earlier in onCreate.
     */
    private fun initLogging() {
        // 在线程池中清理旧日志
        Observable.create(ObservableOnSubscribe<Any> { emitter -> exelocal(emitter) }) //被观察者
                .subscribeOn(Schedulers.from(UtilThreadPool.getExecutor()))
                .observeOn(AndroidSchedulers.mainThread()) //android主线程
                .subscribe()

        // 初始化日志
        val config = LogUtils.getConfig()
        config!!.setLogSwitch(true)
        // Logs are written to file only, not to the console. The three saved days match the window
        // that exelocal uses.
        config.setConsoleSwitch(false)
        config.setLog2FileSwitch(true)
        config.setSaveDays(3)
        // The prefix is the startup time in seconds, so each process start gets its own file-name
        // prefix.
        val startTime = (System.currentTimeMillis() / 1000).toString()
        config.setFilePrefix(startTime) // 时间戳
        val path = String.format("%s%sniview", libp.camera.tool.UtilConst.logsDir, File.separator)
        // The log directory is created before being set as the log path.
        FileUtils.createOrExistsDir(path)
        config.setDir(path)
    }

    /** 删除部分名字的日志，保留最近三天 */
    private fun exelocal(emitter: ObservableEmitter<*>?) {
        // Four passes, one per directory: 0 is crash, 1 is jw_iot, 2 is niview and 3 is p2p_logs.
        // Each pass has its own name filter.
        for (i in 0..3) {
            var filePath: String
            var suffix: String //后缀
            when (i) {
                0 -> {
                    filePath =
                        String.format("%s%scrash", libp.camera.tool.UtilConst.logsDir, File.separator)
                    suffix = "xcrash"
                }

                1 -> {
                    filePath = String.format("%s%sjw_iot", libp.camera.tool.UtilConst.logsDir, File.separator)
                    suffix = "xlog"
                }

                2 -> {
                    filePath = String.format("%s%sniview", libp.camera.tool.UtilConst.logsDir, File.separator)
                    suffix = "txt"
                }

                else -> {
                    filePath = String.format("%s%sp2p_logs", libp.camera.tool.UtilConst.logsDir, File.separator)
                    suffix = "log"
                }
            }
            val f = File(filePath)
            if (f.exists()) {
                // listFiles returns null when the path cannot be listed as a directory. The next
                // line skips both that case and an empty directory.
                val files = f.listFiles { file: File -> acceptLogFile(suffix, file) }
                if (files == null || files.size == 0) continue
                for (file in files) {
                    // 1000*60*60*24*3 is 259,200,000 ms, which fits in an Int before widening to
                    // Long. A file last changed four days ago is deleted, and one changed two days
                    // ago is kept.
                    if (file.lastModified() < System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 3).toLong()) {
                        file.delete()
                    }
                }
            }
        }
        // onComplete ends the Observable only after all four directories are done.
        if (emitter != null) emitter.onComplete()
    }

    private fun acceptLogFile(suffix: String, pathname: File): Boolean {
        // The filter uses contains rather than a suffix match, so in niview a name like a.txt.bak
        // also matches "txt".
        return !pathname.isDirectory && pathname.name.contains(suffix)
    }

    /** 初始化客服 ChatClient */
    private fun initChatClient() {
        val options = ChatClient.Options()
        options.setAppkey("YOUR_APP_KEY")
        options.setTenantId("YOUR_TENANT_ID")
        options.setConsoleLog(false)
        // If init fails, UIProvider is left uninitialized and the method returns without any
        // notice.
        if (!ChatClient.getInstance().init(this, options)) return
        UIProvider.getInstance().init(this)
    }

    private fun handleRxError(app: ComApp, throwable: Throwable) {
        // Only the message is logged, under the application class name; the stack trace is not
        // recorded.
        UtilLog.logError(
            app.javaClass.name,
            " RxJava error handler: " + throwable.message
        )
    }

    private fun registerNetworkCallback2() {
        // 注册网络回调
        val callbackNetwork = CallbackNetwork()
        // The request adds no capabilities of its own. CallbackNetwork receives changes for every
        // network that matches it.
        val networkRequest = NetworkRequest.Builder().build()
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.registerNetworkCallback(networkRequest, callbackNetwork)
    }
}
