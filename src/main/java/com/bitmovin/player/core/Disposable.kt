/*
 * Declares one dispose method; tests expect disposed parts to stop reacting.
 */
package com.bitmovin.player.core

internal interface Disposable {
    fun dispose()
}
