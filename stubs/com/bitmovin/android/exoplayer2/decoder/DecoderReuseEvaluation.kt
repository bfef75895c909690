// Stand-in for the video engine's decoder reuse evaluation; nothing reads its members.
package com.bitmovin.android.exoplayer2.decoder

class DecoderReuseEvaluation
