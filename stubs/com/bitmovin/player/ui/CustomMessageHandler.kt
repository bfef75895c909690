// Stand-in for the player SDK's bridge between the app and the player UI's JavaScript: what the app
// sends is kept for the UI side, and the UI side calls the app's @JavascriptInterface methods by name,
// from a bridge thread of its own as a web view does.
package com.bitmovin.player.ui

import android.webkit.JavascriptInterface
import kotlin.concurrent.thread

class CustomMessageHandler(private val javascriptInterface: Any) {
    /** What the UI side has received, as name and data, in order. */
    val receivedByUi = mutableListOf<Pair<String, String?>>()

    fun sendMessage(name: String, data: String?) {
        receivedByUi += name to data
    }

    /** The UI side calling the app's method of that name, on the bridge thread; returns once it has run. */
    fun callFromUi(name: String, data: String?) {
        val method = javascriptInterface.javaClass.methods
            .first { it.name == name && it.isAnnotationPresent(JavascriptInterface::class.java) }
        method.isAccessible = true
        thread(name = "JavaBridge") { method.invoke(javascriptInterface, data) }.join()
    }
}
