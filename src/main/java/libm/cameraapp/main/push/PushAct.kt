/*
 * A full-screen incoming-call page opened from a push for a device: it takes the notification id,
 * device and event image from the launch intent or saved state, shows the image and device name,
 * wakes the screen, and one second later starts a looping ring and vibration while a 15-second
 * countdown runs. Accepting cancels the notification and either opens the stream (asking for the
 * device password when one is set) or, when no main activity is found, starts the splash route
 * with playback extras. Declining, timeout, back press, screen off, or leaving while unlocked stop
 * the ring through releaseResources and leave through exitToSplash. The handled flag records that
 * the user acted, so the stop that follows finish does not route again.
 */
package libm.cameraapp.main.push

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import androidx.compose.runtime.internal.StabilityInferred

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.Locale
import java.util.concurrent.TimeUnit

import libm.cameraapp.main.ComMainAct
import libm.cameraapp.main.R
import libm.cameraapp.main.databinding.MasterActPushBinding
import libm.cameraapp.main.stream.compose.presentation.Stream2Activity
import libm.cameraapp.main.ui.dialog.DialogDevicePass

import libp.camera.com.ComBindAct
import libp.camera.data.data.Device
import libp.camera.data.data.UserDevice
import libp.camera.tool.UtilARouter
import libp.camera.tool.UtilActivity
import libp.camera.tool.UtilSSLValue
import libp.camera.tool.UtilToast
import libp.camera.tool.UtilToolBar
import libp.camera.tool.glide.GlideApp
import libp.camera.ui.verify.ViewVerifyCode

/**
 * 推送--来电界面
 */
@StabilityInferred(parameters = 0)
class PushAct : ComBindAct<MasterActPushBinding>() {
    /**
     * Notification cancelled on accept; stays -1 when the launch intent lacks the extra.
     */
    private var notificationId = 0
    private var soundPool: SoundPool? = null
    /**
     * Set once the call is accepted or dismissAndFinish runs; while false, a screen-off or an
     * unlocked stop also calls exitToSplash.
     */
    private var handled = false
    private var vibrator: Vibrator? = null
    /**
     * Lock disabled in wakeScreen and re-enabled in onDestroy.
     */
    private var keyguardLock: KeyguardManager.KeyguardLock? = null
    private lateinit var screenReceiver: ScreenBroadcastReceiver

    /**
     * Registered in onCreate and unregistered in onDestroy; turning the screen off silences the
     * call and, unless it was handled, leaves the page.
     */
    private inner class ScreenBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_SCREEN_OFF == intent.action) {
                releaseResources()
                if (!handled) {
                    exitToSplash()
                }
            }
        }
    }

    private var countdownDisposable: Disposable? = null
    private var device: Device? = null
    private var userDevice: UserDevice? = null
    private var eventImage: String? = null
    private var passDialog: DialogDevicePass? = null
    /**
     * Read by wakeScreen before startCountdown begins lowering it, so the wake lock timeout is 15
     * + 1.
     */
    private var countdownSeconds = 15

    override fun isStatusBarInsetEnabled(): Boolean = false

    override fun getPageName(): String = "PushAct"

    override fun getLayoutId(): Int = R.layout.master_act_push

    override fun initStatusBar() {
        UtilToolBar.setStatusBarAlpha(this, 0, true)
    }

    /**
     * handled is set before finish so the onStop that follows skips exitToSplash.
     */
    fun dismissAndFinish() {
        releaseResources()
        handled = true
        finish()
    }

    /**
     * Stops the countdown so no later tick calls exitToSplash a second time.
     */
    override fun onBackPressedRequested() {
        countdownDisposable!!.dispose()
        exitToSplash()
        super.onBackPressedRequested()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_push_equipment_open -> {
                // Set first so the onStop caused by finish or the next activity does not also
                // route to splash.
                handled = true
                val manager =
                    applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.cancel(notificationId)
                // The as? cast treats a missing activity and one of another type alike, as null.
                val main = UtilActivity.getInstance().getActivity("ComMainAct") as? ComMainAct

                if (main == null) {
                    finish()
                    // The extras ask the splash route to open playback for this device's tid.
                    UtilARouter.build("/app/SplashActivity", false, -1, -1)
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .withSerializable("EXTRA_START_ACT_PLAY", true)
                        .withSerializable("EXTRA_TENCENT_ID", device!!.tid).navigation()
                } else {
                    val strPass = userDevice?.device?.password
                    // isEmpty is true for null and for "", so a device without a password streams
                    // at once.
                    if (TextUtils.isEmpty(strPass)) {
                        Stream2Activity.startAt(
                            this@PushAct,
                            userDevice!!,
                            main.user.id,
                            main.user.tAccessId
                        )
                        finish()
                    } else {
                        // The ring, vibration and countdown stop here, so the page neither rings
                        // nor times out while the code is typed.
                        releaseResources()
                        passDialog = DialogDevicePass(true)
                        passDialog!!.setOnCodeFinishListener(object :
                            ViewVerifyCode.OnCodeFinishListener {
                            override fun onTextChange(view: View, content: String) {}
                            override fun onComplete(view: View, code: String) {
                                // The entered code is compared with the password held in the
                                // UserDevice built in onCreate.
                                if (code == userDevice!!.device.password) {
                                    finish()
                                    Stream2Activity.startAt(
                                        this@PushAct,
                                        userDevice!!,
                                        main.user.id,
                                        main.user.tAccessId
                                    )
                                    passDialog!!.dismiss()
                                } else {
                                    // A wrong code clears the input and shows an error, leaving
                                    // the dialog open for another try.
                                    passDialog!!.clearCodeLater()
                                    UtilToast.show(main.getString(R.string.device_play_pass_dialog_error))
                                }
                            }
                        })
                        // Cancel dismisses the dialog only if it is still attached, then closes
                        // the page.
                        passDialog!!.setCancelClick { passDialog?.let { if (it.isAdded) it.dismiss() }
                            finish()}
                        // fastBlur scales the main window snapshot to a tenth and blurs it with
                        // radius 25 for the dialog background.
                        passDialog!!.setBackgroundImage(
                            ConvertUtils.bitmap2Drawable(
                                ImageUtils.fastBlur(
                                    ImageUtils.view2Bitmap(main.window.decorView.rootView),
                                    0.1f,
                                    25f
                                )
                            )
                        )

                        // The isAdded check keeps a second tap from showing the dialog twice.
                        if (!passDialog!!.isAdded) {
                            passDialog!!.show(supportFragmentManager, PushAct::class.java.name)
                        }
                    }
                }
            }
            // Declining leaves without setting handled.
            R.id.iv_push_equipment_close -> exitToSplash()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(this, 0)
        // Keeps the screen on while the call shows; cleared in onDestroy.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Saved state wins over the intent, so a recreated page keeps the same call.
        if (savedInstanceState != null) {
            notificationId = savedInstanceState.getInt("EXTRA_NOTIFI_ID")
            device = savedInstanceState.getSerializable("EXTRA_DEVICE_ID") as Device
            eventImage = savedInstanceState.getString("EXTRA_EVENT_IMAGE")
        } else {
            notificationId = intent.getIntExtra("EXTRA_NOTIFI_ID", -1)
            // API 33 and later use the typed lookup; older versions cast with as?, giving null for
            // another type.
            device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra("EXTRA_DEVICE_ID", Device::class.java) else (intent.getSerializableExtra("EXTRA_DEVICE_ID") as? Device)
            eventImage = intent.getStringExtra("EXTRA_EVENT_IMAGE")
        }

        // The UserDevice copies role and authConfig from the device; device!! requires that the
        // extra was present.
        userDevice = UserDevice()
        userDevice!!.device = device
        userDevice!!.role = device!!.role
        userDevice!!.authConfig = device!!.authConfig

        if (!eventImage.isNullOrEmpty()) {
            // The signature adds UtilSSLValue's value to Glide's cache key, so a new value forces
            // a reload; corners are rounded with radius 30.
            GlideApp.with(Utils.getApp().applicationContext).load(GlideUrl(eventImage))
                .signature(ObjectKey(UtilSSLValue.getValue())).apply(
                    RequestOptions.bitmapTransform(RoundedCorners(30))
                ).transition(DrawableTransitionOptions.withCrossFade()).into(binding!!.ivPushEventImage)
        }
        // Two lines: the device name, then the incoming-call text.
        binding!!.tvPushDeviceName.text = String.format(
            Locale.ENGLISH,
            "%s\n%s",
            device!!.devName,
            getString(R.string.doorbell_incoming_cal)
        )
        setClickListeners(binding!!.ivPushEquipmentOpen, binding!!.ivPushEquipmentClose)
        wakeScreen()

        // Sound and vibration start 1000 ms after creation.
        ThreadUtils.runOnUiThreadDelayed(Runnable {
            // The page may already be closed when the delay ends
            if (!isFinishing && !isDestroyed) {
                initSoundPool()
                startVibration()
            }
        }, 1000)

        // Only ACTION_SCREEN_OFF is filtered, so the receiver sees nothing else.
        screenReceiver = ScreenBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(screenReceiver, intentFilter)

        // The countdown starts last, after wakeScreen has read countdownSeconds.
        startCountdown()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialog is dismissed only if attached, so a page closed without it showing skips
        // this.
        if (passDialog != null) {
            if (passDialog!!.isAdded) {
                passDialog!!.dismiss()
            }
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Restores the keyguard that wakeScreen disabled.
        keyguardLock?.reenableKeyguard()
        keyguardLock = null
        releaseResources()
        unregisterReceiver(screenReceiver)
    }

    /**
     * Holds the value load returned; -1 until initSoundPool runs, and releaseResources skips stop
     * while it is -1.
     */
    private var soundStreamId = -1

    private fun initSoundPool() {
        val attrBuilder = AudioAttributes.Builder()
        // The music stream type matches the stream whose volume the load callback reads.
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
        soundPool =
            SoundPool.Builder().setAudioAttributes(attrBuilder.build()).setMaxStreams(16).build()
        // Play waits for the load-complete callback, since a sample cannot play before it loads;
        // loop -1 repeats until stopped.
        soundPool!!.setOnLoadCompleteListener { _, _, _ ->
            val audioManager =
                applicationContext.getSystemService(AUDIO_SERVICE) as AudioManager
            val maxVolum = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
            val currVolum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
            // Current over max gives the play volume, e.g. 6 of 15 is 0.4 for both channels.
            val volume = currVolum / maxVolum
            // releaseResources may have cleared the pool before loading finished.
            if (soundPool != null) {
                soundPool!!.play(soundStreamId, volume, volume, 1, -1, 1f)
            }
        }
        soundStreamId = soundPool!!.load(applicationContext, R.raw.push_key, 1)
    }

    /**
     * Writes the same three keys onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("EXTRA_NOTIFI_ID", notificationId)
        outState.putSerializable("EXTRA_DEVICE_ID", device)
        outState.putString("EXTRA_EVENT_IMAGE", eventImage)
    }

    override fun onStop() {
        super.onStop()
        // Only a stop while the phone is unlocked (the user left the page) stops the ring and
        // leaves; behind the lock screen it rings on until the countdown ends or the screen is off.
        if (!isScreenLocked) {
            releaseResources()
            if (!handled) {
                exitToSplash()
            }
        }
    }

    /**
     * Without a main activity, splash starts in a cleared new task; either way this page finishes.
     */
    private fun exitToSplash() {
        val main = UtilActivity.getInstance().getActivity("ComMainAct")
        if (main == null) {
            UtilARouter.build("/app/SplashActivity", false, -1, -1)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .navigation()
        }
        finish()
    }

    /**
     * The keyguard is disabled, and a wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on as
     * it is acquired.
     */
    private fun wakeScreen() {
        try {
            val keyguardManager =
                applicationContext.getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            keyguardLock = keyguardManager.newKeyguardLock("unLock")
            keyguardLock!!.disableKeyguard()

            val powerManager =
                applicationContext.getSystemService(POWER_SERVICE) as PowerManager
            val wakeLock = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.SCREEN_DIM_WAKE_LOCK,
                "bright"
            )
            // acquire takes milliseconds, here 15 + 1 = 16, and the lock is released straight
            // after.
            wakeLock.acquire((countdownSeconds + 1).toLong())
            wakeLock.release()
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    private fun startVibration() {
        // vibrate with repeat index 0 loops the whole pattern until cancel.
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator?
        val pattern = longArrayOf(99, 399, 99, 399) // 停止 开启 停止 开启
        // Below O the long-array call is used; O and later use a waveform VibrationEffect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (vibrator != null) vibrator!!.vibrate(pattern, 0)
        } else {
            if (vibrator != null) vibrator!!.vibrate(
                VibrationEffect.createWaveform(
                    pattern,
                    0
                )
            )
        }
    }

    /**
     * The first tick comes after one second: 15 becomes 14 and shows 00:14, 9 shows 00:09, and the
     * fifteenth tick reaches 0, stops the timer and leaves.
     */
    private fun startCountdown() {
        countdownDisposable =
            Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                countdownSeconds--
                if (countdownSeconds <= 0) {
                    countdownDisposable!!.dispose()
                    exitToSplash()
                } else {
                    val text = if (countdownSeconds < 10) {
                        String.format(Locale.ENGLISH, "00:0%d", countdownSeconds)
                    } else {
                        String.format(Locale.ENGLISH, "00:%d", countdownSeconds)
                    }
                    binding!!.tvPushTime.text = text
                }
            }
    }

    /**
     * The pool and vibrator are nulled after release, so a second call skips them; the countdown
     * is disposed each time.
     */
    private fun releaseResources() {
        if (soundPool != null) {
            if (soundStreamId != -1) soundPool!!.stop(soundStreamId)
            soundPool!!.release()
            soundPool = null
        }
        if (vibrator != null) {
            vibrator!!.cancel()
            vibrator = null
        }
        countdownDisposable!!.dispose()
    }

    private val isScreenLocked: Boolean
        get() {
            val keyguardManager =
                applicationContext.getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            // True while the keyguard is shown, i.e. the phone is locked.
            return keyguardManager.inKeyguardRestrictedInputMode()
        }
}
