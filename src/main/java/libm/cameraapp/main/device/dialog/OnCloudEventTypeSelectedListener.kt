/*
 * Callback contract through which a chosen cloud event type reaches the dialog's host.
 */
package libm.cameraapp.main.device.dialog

/**
 * Told by CloudEventFilterDialogFragment when the user picks another event type; the dialog's host
 * activity implements it.
 */
interface OnCloudEventTypeSelectedListener {
    fun onCloudEventTypeSelected(type: CloudEventType)
}
