package libm.cameraapp.main.ui.dialog

import android.app.Dialog

/**
 * This constructor has no context to give Dialog (it fails if it is ever run) and is protected, so
 * the class is never built from outside.
 */
class DialogAlarmControl protected constructor() :
    Dialog(null!!) {

    companion object
}
