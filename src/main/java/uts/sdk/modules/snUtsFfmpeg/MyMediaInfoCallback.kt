/*
 * When a media-information session completes, passes the wrapped function a UTSJSONObject with the
 * session id, the return code and the properties parsed from the probe.
 */
package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.MediaInformationSession
import com.arthenica.ffmpegkit.MediaInformationSessionCompleteCallback

import io.dcloud.uts.UTSJSONObject

open class MyMediaInfoCallback(open var callback: (res: UTSJSONObject) -> Unit): MediaInformationSessionCompleteCallback {

    override fun apply(session: MediaInformationSession) {
        this.callback.invoke(object: UTSJSONObject() {
            var sessionId = session.getSessionId()
            var returnCode = session.getReturnCode()?.getValue()
            // Null when no media information was parsed, as the tests expect for a file that does
            // not exist.
            var mediaInformation = session.getMediaInformation()?.getAllProperties()
        })
    }
}
