// Working stand-in for FFmpegKit on Debian's ffmpeg and ffprobe: only what the plug-in calls.
package com.arthenica.ffmpegkit

import com.arthenica.ffmpegkit.SessionState.*
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import org.json.JSONObject

fun interface LogCallback { fun apply(log: Log) }
fun interface StatisticsCallback { fun apply(statistics: Statistics) }
fun interface FFmpegSessionCompleteCallback { fun apply(session: FFmpegSession) }
fun interface FFprobeSessionCompleteCallback { fun apply(session: FFprobeSession) }
fun interface MediaInformationSessionCompleteCallback { fun apply(session: MediaInformationSession) }

enum class SessionState { CREATED, RUNNING, FAILED, COMPLETED }

class ReturnCode(private val value: Int) { fun getValue() = value }

class Log(private val sessionId: Long, private val message: String) {
	fun getSessionId() = sessionId
	fun getMessage() = message
}

class Statistics(private val sessionId: Long, private val line: String) {
	/**
	 * Every figure is parsed from ffmpeg's printed progress line. Size is read as kB times 1024,
	 * and a missing key counts as 0. This differs from FFmpegKit, whose statistics come from its
	 * native library.
	 */
	private fun number(key: String) = Regex("$key= *(-?[\\d.]+)").find(line)?.groupValues?.get(1)?.toDoubleOrNull() ?: 0.0

	fun getSessionId() = sessionId
	fun getVideoFrameNumber() = number("frame").toInt()
	fun getVideoFps() = number("fps").toFloat()
	fun getVideoQuality() = number("q").toFloat()
	fun getSize() = (number("size") * 1024).toLong()
	fun getBitrate() = number("bitrate")
	fun getSpeed() = number("speed")
}

class MediaInformation(private val properties: JSONObject) { fun getAllProperties() = properties }

private val lastSessionId = AtomicLong()

private fun words(command: String) = Regex("""(?:"[^"]*"|'[^']*'|[^ "'])+""").findAll(command).map { it.value.replace(Regex(""""([^"]*)"|'([^']*)'"""), "$1$2") }

abstract class Session(private val command: String) {
	private val sessionId = lastSessionId.incrementAndGet()
	private val createTime = Date()
	@Volatile private var endTime: Date? = null
	private var returnCode: ReturnCode? = null
	private var state = CREATED
	private var failStackTrace: String? = null
	private val output = StringBuffer()
	@Volatile private var process: Process? = null

	fun getSessionId() = sessionId
	fun getCommand() = command
	fun getCreateTime() = createTime
	fun getEndTime() = endTime
	fun getDuration() = (endTime ?: Date()).time - createTime.time
	fun getReturnCode() = returnCode
	fun getState() = state
	fun getFailStackTrace() = failStackTrace
	fun getOutput() = output.toString()

	/**
	 * Destroys the external process, unlike FFmpegKit, which cancels through its native library.
	 */
	internal fun cancel() = process?.toHandle()?.destroy()

	internal fun start(program: String, timeout: Long, log: LogCallback?, statistics: StatisticsCallback?, onEnd: () -> Unit) {
		state = RUNNING
		thread {
			try {
				val started = ProcessBuilder(words("$program $command").toList()).redirectErrorStream(true).start()
				process = started
				if (timeout > 0) thread { if (!started.waitFor(timeout, MILLISECONDS)) started.toHandle().destroy() }
				started.inputStream.bufferedReader().forEachLine {
					output.appendLine(it)
					if (statistics != null && it.matches(Regex("(frame|size)=.*"))) statistics.apply(Statistics(sessionId, it))
					else log?.apply(Log(sessionId, it))
				}
				returnCode = ReturnCode(started.waitFor())
				state = COMPLETED
			} catch (e: Exception) {
				failStackTrace = e.stackTraceToString()
				state = FAILED
			}
			endTime = Date()
			onEnd()
		}
	}
}

class FFmpegSession(command: String) : Session(command)

class FFprobeSession(command: String) : Session(command)

class MediaInformationSession(command: String) : Session(command) {
	fun getMediaInformation() = try { MediaInformation(JSONObject(getOutput())) } catch (e: Exception) { null }
}

object FFmpegKit {
	private val sessions = CopyOnWriteArrayList<FFmpegSession>()

	fun executeAsync(command: String, complete: FFmpegSessionCompleteCallback, log: LogCallback, statistics: StatisticsCallback) =
		FFmpegSession(command).also { sessions.add(it) }.also { it.start("ffmpeg -nostdin", 0, log, statistics) { complete.apply(it) } }

	fun cancel() = sessions.forEach { it.cancel() }

	fun cancel(sessionId: Long) = sessions.find { it.getSessionId() == sessionId }?.cancel()

	fun listSessions() = sessions.toList()
}

object FFprobeKit {
	fun executeAsync(command: String, complete: FFprobeSessionCompleteCallback) =
		FFprobeSession(command).also { it.start("ffprobe", 0, null, null) { complete.apply(it) } }

	fun getMediaInformationAsync(path: String, complete: MediaInformationSessionCompleteCallback, log: LogCallback, waitTimeout: Int) =
		MediaInformationSession("-v error -of json -show_format -show_streams \"$path\"")
			.also { it.start("ffprobe", waitTimeout.toLong(), log, null) { complete.apply(it) } }
}
