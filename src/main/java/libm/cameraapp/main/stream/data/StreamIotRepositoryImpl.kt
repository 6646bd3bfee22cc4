/*
 * Forwards each call to sendIotRequest or sendIotAlarm, logging the parameters before the call and
 * the response or exception after it. Exceptions are logged and then rethrown unchanged, so
 * callers still have to handle failures themselves. The only state is the log TAG. The alarm
 * method is not part of StreamIotRepository, so callers need this concrete type to reach it.
 */
package libm.cameraapp.main.stream.data

import javax.inject.Singleton

import libm.cameraapp.main.stream.util.IotResponse
import libm.cameraapp.main.stream.util.sendIotAlarm
import libm.cameraapp.main.stream.util.sendIotRequest

import libp.camera.tool.UtilLog

/**
 * Holds no mutable state, so sharing one instance adds no coordination.
 */
@Singleton
class StreamIotRepositoryImpl() : StreamIotRepository {

    private companion object {
        private const val TAG = "StreamIotRepository"
    }

    override suspend fun sendDataToDeviceWithResponse(tid: String, data: String): IotResponse? {
        val params = "tid=$tid, data=$data"
        UtilLog.logDebug(TAG, "--> sendDataToDeviceWithResponse $params")
        try {
            // `also` logs the response, null included, and returns it unchanged.
            return sendIotRequest(tid, data).also {
                UtilLog.logDebug(
                    TAG,
                    "<-- ${"sendDataToDeviceWithResponse"} response=$it"
                )
            }
        } catch (e: Exception) {
            UtilLog.logDebug(
                TAG,
                "<-- ${"sendDataToDeviceWithResponse"} exception=${e::class.java.simpleName}, message=${e.message}"
            )
            // Rethrowing lets the caller see the failure instead of getting a silent result.
            throw e
        }
    }

    suspend fun sendDataToDeviceWithResponse4Alarm(
        tid: String,
        alarmType: String,
    ): IotResponse? {
        val params = "tid=$tid, alarmType=$alarmType"
        UtilLog.logDebug(TAG, "--> sendDataToDeviceWithResponse4Alarm $params")
        try {
            return sendIotAlarm(tid, alarmType).also {
                UtilLog.logDebug(
                    TAG,
                    "<-- ${"sendDataToDeviceWithResponse4Alarm"} response=$it"
                )
            }
        } catch (e: Exception) {
            UtilLog.logDebug(
                TAG,
                "<-- ${"sendDataToDeviceWithResponse4Alarm"} exception=${e::class.java.simpleName}, message=${e.message}"
            )
            throw e
        }
    }
}
