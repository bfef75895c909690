/*
 * Contract for turning a media format into a display label.
 */
package com.bitmovin.player.tracking

import com.bitmovin.android.exoplayer2.Format

internal interface VideoFormatLabeler {
    fun formatLabel(format: Format): String
}
