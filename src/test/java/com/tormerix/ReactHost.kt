package com.tormerix

import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import org.mockito.Mockito
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays React Native's part on the JVM, where its native runtime can't load: a themed context whose
 * event emitter records each event it receives, and React Native's JavaOnlyMap for every map that
 * Arguments.createMap() makes. Close it to end the static mock.
 */
class ReactHost : AutoCloseable {
    /**
     * Each event in the order received, as its name and payload.
     */
    val events = mutableListOf<Pair<String, WritableMap?>>()

    /**
     * Stays active until close. Every createMap call returns a new JavaOnlyMap, so tests can read
     * payloads back.
     */
    private val arguments = Mockito.mockStatic(Arguments::class.java).apply {
        `when`<WritableMap> { Arguments.createMap() }.thenAnswer { JavaOnlyMap() }
    }

    private val eventEmitter = object : RCTEventEmitter {
        override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) {
            events += eventName to event
        }

        override fun receiveTouches(eventName: String, touches: WritableArray, changedIndices: WritableArray) {}
    }

    val appContext = ReactApplicationContext(RuntimeEnvironment.getApplication())

    val context = object : ThemedReactContext(appContext, appContext) {
        // Every module request gets the event emitter. Asking for a module it does not implement
        // throws ClassCastException from Class.cast.
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(eventEmitter)
    }

    /** The manager as React Native gets it: the package's one view manager. */
    val manager = RNPlayerPackage().createViewManagers(appContext).single() as RNPlayerManager

    /** The UI thread runs what was posted to it. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Mockito allows one static mock of a class per thread, so a host left open makes the next
     * test's mockStatic fail.
     */
    override fun close() = arguments.close()
}
