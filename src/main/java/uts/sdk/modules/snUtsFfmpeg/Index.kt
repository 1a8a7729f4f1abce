/*
 * Bridges UTS/JS calls to FFmpegKit and FFprobeKit. The ...ByJs entry points turn each UTSCallback
 * into a Kotlin function and delegate to the plain functions, which start asynchronous sessions
 * through callback adapters. getPath normalises the media path before probing. An FFmpeg run
 * reports its session id through startCb, and calcel takes that id.
 */
package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFprobeKit

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

fun getPath(path: String): String {
	var cmdPath = path
	if (cmdPath.startsWith("file://")) {
		cmdPath = cmdPath.substring(7)
	} else if (!cmdPath.startsWith("/storage")) {
		cmdPath = UTSAndroid.getResourcePath(cmdPath)
	}
	return cmdPath
}

/**
 * Runs without blocking: cb, logCb and statCb reach the session through adapter classes, while
 * startCb is called straight away on the calling thread with the new session id.
 */
fun executeFFmpeg(cmd: String, cb: (res: UTSJSONObject) -> Unit, statCb: (res: UTSJSONObject) -> Unit, startCb: (res: UTSJSONObject) -> Unit, logCb: (res: UTSJSONObject) -> Unit) {
	var session = FFmpegKit.executeAsync(
		cmd,
		FFmpegCallback(cb),
		MyLogCallback(logCb),
		MyStatisticsCallback(statCb)
	);
	startCb(object: UTSJSONObject() {
		var sessionId = session.getSessionId()
	})
}

fun executeFFprobe(cmd: String, cb: (res: UTSJSONObject) -> Unit) {
	FFprobeKit.executeAsync(
		cmd,
		FFprobeCallback(cb)
	);
}

/**
 * Only this path is normalised; FFmpeg and FFprobe command strings pass through untouched.
 */
fun getMediaInformation(path: String, cb: (res: UTSJSONObject) -> Unit,logCb: (res: UTSJSONObject)-> Unit , timeout: Int = 5000) {
    FFprobeKit.getMediaInformationAsync(
        getPath(path),
		MyMediaInfoCallback(cb),
		MyLogCallback(logCb),
        timeout
    );
}

fun cancelAll() {
	FFmpegKit.cancel()
}
fun calcel(sessionId: Long) {
	FFmpegKit.cancel(sessionId)
}
/**
 * Builds a snapshot of each session FFmpegKit lists; values are read once and do not track later
 * progress.
 */
fun getSessions(): List<UTSJSONObject> {
	var res = ArrayList<UTSJSONObject>()
	var sessions = FFmpegKit.listSessions()
	sessions.forEach { session ->
		res.add(
			object: UTSJSONObject() {
				// Null while the session has no return code yet; endTime is likewise null until it
				// has an end time.
				var returnCode = session.getReturnCode()?.getValue()
				var command = session.getCommand()
				var sessionId = session.getSessionId()
				// The state is sent as the enum's ordinal, so its number follows the declaration
				// order of the library enum.
				var state = session.getState().ordinal
				var failStackTrace = session.getFailStackTrace()
				var duration = session.getDuration()
				var createTime = session.getCreateTime().getTime()
				var endTime = session.getEndTime()?.getTime()
			}
		)
	}
	return res
}

// 以下为封装 UTSCallback 传入的方法

fun executeFFmpegByJs(cmd: String, cb: UTSCallback, statCb: UTSCallback, startCb: UTSCallback, logCb: UTSCallback) {
	fun cbFunction(res: UTSJSONObject) {
		cb.invoke(res)
	}
	// Reuses the function cached in cb.fnJS, or else creates one forwarding to cb.invoke and
	// caches it, so later calls with the same UTSCallback pass the same function object; each
	// callback below follows this pattern.
	val callback: ((res: UTSJSONObject) -> Unit) = if (cb.fnJS !=null) {cb.fnJS as (res: UTSJSONObject) -> Unit}else {{ res: UTSJSONObject -> cbFunction(res) }
			.also { cb.fnJS = it }}

	fun statCbFunction(res: UTSJSONObject) {
		statCb.invoke(res)
	}
	val statCallback: ((res: UTSJSONObject) -> Unit) = if (statCb.fnJS !=null) {statCb.fnJS as (res: UTSJSONObject) -> Unit}else {
		{ res: UTSJSONObject -> statCbFunction(res) }.also{
			statCb.fnJS = it
		}
	}
	fun startCbFunction(res: UTSJSONObject) {
		startCb.invoke(res)
	}
	val startCallback: ((res: UTSJSONObject) -> Unit)= if (startCb.fnJS!=null){startCb.fnJS as (res: UTSJSONObject) -> Unit}else {
		{ res: UTSJSONObject -> startCbFunction(res) }.also { startCb.fnJS = it }
	}
	fun logCbFunction(res: UTSJSONObject) {
		logCb.invoke(res)
	}
	val logCallback: ((res: UTSJSONObject) -> Unit)= if (logCb.fnJS != null) {logCb.fnJS as (res: UTSJSONObject) -> Unit}else {

		{ res: UTSJSONObject -> logCbFunction(res) }.also{
			logCb.fnJS = it
		}
	}

	executeFFmpeg(cmd, callback, statCallback, startCallback, logCallback)

}

fun executeFFprobeByJs(cmd: String, cb: UTSCallback) {
	fun cbFunction(res: UTSJSONObject) {
		cb.invoke(res)
	}
	val callback: ((res: UTSJSONObject) -> Unit)= if (cb.fnJS != null) {cb.fnJS as (res: UTSJSONObject) -> Unit}else {
		{res: UTSJSONObject -> cbFunction(res)}.also{
			cb.fnJS = it
		}
	}

	executeFFprobe(cmd, callback)
}

fun getMediaInformationByJs(path: String, cb: UTSCallback,logCb: UTSCallback, timeout: Int = 5000 ) {
    fun cbFunction(res: UTSJSONObject) {
        cb.invoke(res)
    }
    val callback: ((res: UTSJSONObject) -> Unit) =  if (cb.fnJS != null) {cb.fnJS as (res: UTSJSONObject) -> Unit}else {
		{ res: UTSJSONObject -> cbFunction(res) }.also { cb.fnJS = it }}
	fun logCbFunction(res: UTSJSONObject) {
		logCb.invoke(res)
	}
	val logCallback: ((res: UTSJSONObject) -> Unit) = if (logCb.fnJS != null) {logCb.fnJS as (res: UTSJSONObject) -> Unit}else{
		{ res: UTSJSONObject -> logCbFunction(res) }.also { logCb.fnJS = it }
	}
	
    getMediaInformation(path, callback, logCallback, timeout)
}

fun cancelAllByJs() {
	cancelAll()
}

fun calcelByJs(sessionId: Long) {
	calcel(sessionId)
}

fun getSessionsByJs(): List<UTSJSONObject>{
	return getSessions()
}
