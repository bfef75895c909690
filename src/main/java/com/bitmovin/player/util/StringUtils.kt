/*
 * Compares two nullable strings by value; two nulls count as equal.
 */
package com.bitmovin.player.util

internal object StringUtils {
    fun areEqual(first: String?, second: String?): Boolean = first == second
}
