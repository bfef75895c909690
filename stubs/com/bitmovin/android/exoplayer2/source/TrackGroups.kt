// Stand-in for the video engine's sources and track groups, with only the members called.
package com.bitmovin.android.exoplayer2.source

class TrackGroup

class TrackGroupArray(private vararg val trackGroups: TrackGroup) {
    val length: Int get() = trackGroups.size

    operator fun get(index: Int): TrackGroup = trackGroups[index]
}

class MediaPeriodId(val periodUid: Any)
