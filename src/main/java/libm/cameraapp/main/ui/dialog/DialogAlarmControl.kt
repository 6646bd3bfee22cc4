/*
 * Declares a Dialog subclass with a protected constructor and an empty companion.
 */
package libm.cameraapp.main.ui.dialog

import android.app.Dialog

class DialogAlarmControl protected constructor() :
    Dialog(null) {

    companion object
}
