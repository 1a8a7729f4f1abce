/*
 * Each time an FFmpeg session completes, calls the wrapped function with a UTSJSONObject holding
 * the session's id, return code (null if unset), state, failure trace and duration.
 */
package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback

import io.dcloud.uts.UTSJSONObject

open class FFmpegCallback(open var callback: (res: UTSJSONObject) -> Unit): FFmpegSessionCompleteCallback {

    override fun apply(session: FFmpegSession) {
        this.callback.invoke(object: UTSJSONObject() {
            var sessionId = session.getSessionId()
            var returnCode = session.getReturnCode()?.getValue()
            // Sent as an ordinal, so the number follows the order of SessionState's constants.
            var state = session.getState().ordinal
            var failStackTrace = session.getFailStackTrace()
            var duration = session.getDuration()
        })
    }
}
