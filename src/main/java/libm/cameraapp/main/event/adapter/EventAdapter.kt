/*
 * Binds one device event to a row of the event list. It finds the event's device in the main
 * activity's device list to get the name and the SD-playback button state, and formats the event
 * time. It reads flag characters from the message type to fill up to three category icon slots.
 * The low byte of the message type picks a type icon and a description text, and Glide loads the
 * snapshot image. Every bind reads only the item and the activity's device list.
 */
package libm.cameraapp.main.event.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Locale
import libm.cameraapp.main.ComMainAct
import libm.cameraapp.main.R
import libp.camera.com.ComAdp
import libp.camera.data.data.DeviceEvent
import libp.camera.tool.UtilLog
import libp.camera.tool.UtilOther
import libp.camera.tool.UtilSSLValue
import libp.camera.tool.glide.GlideApp

/**
 * Rows use the master_recycle_event layout. comMasterAct supplies the device list that every bind
 * searches, so it must return non-null whenever rows are bound.
 */
class EventAdapter(
    data: MutableList<DeviceEvent>?,
    private val comMasterAct: ComMainAct) : ComAdp<DeviceEvent, BaseViewHolder>(R.layout.master_recycle_event, data)
{
    // Arabic UI keeps the default locale for the time format, all others use English
    private var dateFormat: SimpleDateFormat? = if (Utils.getApp().getString(R.string.save) == "حفظ") {
        SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    } else {
        SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
    }

    override fun convert(holder: BaseViewHolder, item: DeviceEvent?) {
        super.convert(holder, item)
        // Linear search by device id. The item must be non-null: a null item matches nothing here
        // and then fails on item!! just below.
        val userDevice = comMasterAct.getUserDevices()!!
            .firstOrNull { item != null && it.device.id == item.did }
        holder.setText(R.id.tv_rv_event_equipment_name, userDevice?.device?.devName)
        // createDate is in seconds and is scaled to milliseconds, e.g. 3600 becomes 3600000 ms,
        // and only the time of day is shown.
        holder.setText(R.id.tv_rv_event_time, dateFormat!!.format(item!!.createDate * 1000L))

        // The SD playback button shows only for a known device whose sdState is positive. A
        // low-power event hides it again further down.
        if (userDevice == null) {
            holder.setGone(R.id.iv_rv_event_sd_play, true)
        } else {
            holder.setGone(R.id.iv_rv_event_sd_play, userDevice.sdState <= 0)
        }
        var messType = item.messType
        // The low byte selects the event kind, e.g. messType 356 (0x164) gives 0x64 = 100, the PIR
        // case below.
        val messType1 = messType and 0xff

        // each character of the returned string is one detection flag
        val messType70 = UtilOther.intToBinaryString(messType)!!
        val Detection = 1

        // Characters at indices 2 to 7 are read, so the string needs at least eight digit
        // characters or substring/toInt throws. Index 7 is people, 4 to 6 are cars, 3 is dog and 2
        // is cat.
        val sDetection_PeopleType = messType70.substring(7, 8).toInt()
        val sDetection_CarType6 = messType70.substring(6, 7).toInt()
        val sDetection_CarType5 = messType70.substring(5, 6).toInt()
        val sDetection_CarType4 = messType70.substring(4, 5).toInt()
        val sDetection_DogType = messType70.substring(3, 4).toInt()
        val sDetection_CatType = messType70.substring(2, 3).toInt()
        val bDetection_car =
            (sDetection_CarType6 == Detection ||
                    sDetection_CarType5 == Detection ||
                    sDetection_CarType4 == Detection)
        val bDetection_pet = (sDetection_DogType == Detection || sDetection_CatType == Detection)

        UtilLog.logDebug("hmTest", "messType = " + item.messType + ", messType1 = " + messType1 + ",people = " + sDetection_PeopleType + ", car = " + bDetection_car + ", petDog = " + sDetection_DogType + ", petCat = " + sDetection_CatType)

        // -1 marks an empty slot. The three views act as ordered slots, so icons shift left when a
        // category is missing, e.g. car and pet without people put the car icon in the first view
        // and the pet icon in the second.
        var personResId = -1
        var carResId = -1
        var petResId = -1
        // No branch matches when nothing is detected, which leaves all three slots empty. The
        // third view gets an icon only when people, car and pet are all present.
        when {
            sDetection_PeopleType > 0 && bDetection_car && bDetection_pet -> {
                personResId = R.mipmap.mip_ic_event_people
                carResId = R.mipmap.mip_ic_event_car
                petResId = R.mipmap.mip_ic_event_pet
            }

            sDetection_PeopleType > 0 && bDetection_car && !bDetection_pet -> {
                personResId = R.mipmap.mip_ic_event_people
                carResId = R.mipmap.mip_ic_event_car
            }

            sDetection_PeopleType > 0 && !bDetection_car && bDetection_pet -> {
                personResId = R.mipmap.mip_ic_event_people
                carResId = R.mipmap.mip_ic_event_pet
            }

            sDetection_PeopleType > 0 && !bDetection_car && !bDetection_pet -> {
                personResId = R.mipmap.mip_ic_event_people
            }

            sDetection_PeopleType == 0 && bDetection_car && !bDetection_pet -> {
                personResId = R.mipmap.mip_ic_event_car
            }

            sDetection_PeopleType == 0 && !bDetection_car && bDetection_pet -> {
                personResId = R.mipmap.mip_ic_event_pet
            }

            sDetection_PeopleType == 0 && bDetection_car && bDetection_pet -> {
                personResId = R.mipmap.mip_ic_event_car
                carResId = R.mipmap.mip_ic_event_pet
            }
        }
        val appCompatImageViewPerson =
            holder.getView<AppCompatImageView>(R.id.iv_event_people)
        val appCompatImageViewCar = holder.getView<AppCompatImageView>(R.id.iv_event_car)
        val appCompatImageViewPet = holder.getView<AppCompatImageView>(R.id.iv_event_pet)

        // INVISIBLE rather than GONE keeps each slot's space in the row layout.
        appCompatImageViewPerson.visibility =
            if (personResId > 0) View.VISIBLE else View.INVISIBLE
        appCompatImageViewCar.visibility = if (carResId > 0) View.VISIBLE else View.INVISIBLE
        appCompatImageViewPet.visibility = if (petResId > 0) View.VISIBLE else View.INVISIBLE

        if (personResId > 0) {
            appCompatImageViewPerson.setImageResource(personResId);
        }
        if (carResId > 0) {
            appCompatImageViewCar.setImageResource(carResId);
        }
        if (petResId > 0) {
            appCompatImageViewPet.setImageResource(petResId);
        }

        // Only codes 100, 104 and 105 set the type background; other codes leave it as it was. The
        // low-power case also overrides the SD button visibility set above, so it must run after
        // that step.
        when (messType1) {
            100 ->
                holder.setBackgroundResource(R.id.iv_rv_event_mess_type, R.mipmap.mip_ic_event_adp_pir)
            104 ->
                holder.setBackgroundResource(R.id.iv_rv_event_mess_type, R.mipmap.mip_ic_event_adp_call)
            105 -> {
                holder.setBackgroundResource(R.id.iv_rv_event_mess_type, R.mipmap.mip_ic_event_adp_low_power)
                holder.setGone(R.id.iv_rv_event_sd_play, true)
            }
        }
        // The cloud icon needs a non-zero record type, a non-zero record length and an event that
        // is not low-power.
        holder.setGone(
            R.id.iv_rv_event_cloud,
            item.recordType == 0 || item.recordLength == 0L || messType1 == 105
        )
        // Codes other than 100, 103, 104, 105 and 106 get an empty description. Codes 103 and 106
        // have text but no type icon above.
        val pathMsgType = when (messType1) {

            100 -> Utils.getApp().getString(R.string.push_type_mobile_sensor)
            103 -> Utils.getApp().getString(R.string.push_type_sos_on)
            104 -> Utils.getApp().getString(R.string.push_type_button_detect)
            105 -> Utils.getApp().getString(R.string.push_type_lowpower_alarm)
            106 -> Utils.getApp().getString(R.string.push_type_equipment_alarm)
            else -> {
                ""
            }
        }
        holder.setText(R.id.tv_rv_event_des, pathMsgType)
        val snapView = holder.getView<ImageView>(R.id.iv_rv_event_snap)
        // A null or empty imgUrl shows the bundled placeholder with 30 px rounded corners instead
        // of a network load.
        if (TextUtils.isEmpty(item.imgUrl)) {
            GlideApp.with(Utils.getApp().applicationContext)
                .load(R.mipmap.mip_bg_normal)
                .apply(
                    RequestOptions.bitmapTransform(
                        RoundedCorners(30)
                    )
                )
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(snapView)
        }
        else {
            // The signature is part of Glide's cache key, so a different key from UtilSSLValue
            // makes cached snapshots miss and reload. Load failures fall back to the placeholder.
            GlideApp.with(Utils.getApp().applicationContext)
                .load(GlideUrl(item.imgUrl))
                .error(R.mipmap.mip_bg_normal)
                .signature(ObjectKey(UtilSSLValue.getSignatureKey()))
                .apply(
                    RequestOptions.bitmapTransform(
                        RoundedCorners(30)
                    )
                )
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(snapView)
        }
    }
}
