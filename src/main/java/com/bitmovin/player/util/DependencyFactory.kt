/*
 * Makes a coroutine dispatcher that runs work on the given looper's thread through an Android
 * Handler.
 */
package com.bitmovin.player.util

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

internal class DependencyFactory {
    fun createDispatcher(looper: Looper): CoroutineDispatcher = Handler(looper).asCoroutineDispatcher()
}
