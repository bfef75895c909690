/*
 * Actions naming a source; the store takes only the forward end or the backward start.
 */
package com.bitmovin.player.store.source

import com.bitmovin.player.buffer.BufferRange

internal data class ForwardBufferRangeAction(val sourceId: String, val range: BufferRange)

internal data class BackwardBufferRangeAction(val sourceId: String, val range: BufferRange)
