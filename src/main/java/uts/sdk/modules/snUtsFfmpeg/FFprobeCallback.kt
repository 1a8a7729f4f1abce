/*
 * When an FFprobe session completes, calls the wrapped function with a UTSJSONObject holding the
 * session id, the return code (null if unset) and the text output it captured.
 */
package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.FFprobeSession
import com.arthenica.ffmpegkit.FFprobeSessionCompleteCallback

import io.dcloud.uts.UTSJSONObject

open class FFprobeCallback(open var callback: (res: UTSJSONObject) -> Unit): FFprobeSessionCompleteCallback {

    override fun apply(session: FFprobeSession) {
        this.callback.invoke(object: UTSJSONObject() {
            var sessionId = session.getSessionId()
            var returnCode = session.getReturnCode()?.getValue()
            var output = session.getOutput()
        })
    }
}
