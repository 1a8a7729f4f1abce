// Plain stand-in for the uni-app runtime (io.dcloud.uts): only what the plug-in calls.
package io.dcloud.uts

import java.io.File

object UTSAndroid {
	/**
	 * Resolves from the working directory, not uni-app's resource folder.
	 */
	fun getResourcePath(path: String): String = File(File("").absoluteFile, path).path
}

class UTSCallback(private val function: (Any?) -> Unit) {
	var fnJS: Any? = null

	fun invoke(res: Any?) = function(res)
}

open class UTSJSONObject {
	private fun fields() = javaClass.declaredFields.filter { !it.name.contains('$') }.onEach { it.isAccessible = true }

	operator fun get(key: String): Any? = fields().find { it.name == key }?.get(this)

	override fun toString() = fields().joinToString(", ", "{", "}") { "${it.name}: ${it.get(this)}" }
}
