// Stand-in for the player SDK's source warning codes, with only the code used.
package com.bitmovin.player.api.deficiency

enum class SourceWarningCode { General }
