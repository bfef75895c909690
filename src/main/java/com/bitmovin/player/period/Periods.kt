package com.bitmovin.player.period

/** A period the store knows, by the engine period uid it stands for. */
internal data class PeriodId(val uid: PeriodUidHolder)

internal data class PeriodUidHolder(val periodUid: Any) {
    companion object {
        fun create(periodUid: Any) = PeriodUidHolder(periodUid)
    }
}

internal object PeriodMatcher {
    /**
     * Data-class equality, so uids match by equals, not identity.
     */
    fun matches(periodId: PeriodId, periodUidHolder: PeriodUidHolder): Boolean = periodId.uid == periodUidHolder
}
