/*
 * Forwards each log entry of a session to the wrapped function as a UTSJSONObject with the session
 * id and the message text.
 */
package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.Log
import com.arthenica.ffmpegkit.LogCallback

import io.dcloud.uts.UTSJSONObject

open class MyLogCallback(open var callback: (res: UTSJSONObject) -> Unit): LogCallback {

    override fun apply(log: Log) {
        this.callback.invoke(object: UTSJSONObject() {
            var sessionId = log.getSessionId()
            var message = log.getMessage()
        })
    }
}
