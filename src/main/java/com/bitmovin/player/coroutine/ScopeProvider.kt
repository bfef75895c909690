package com.bitmovin.player.coroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/** The player's dispatcher, and scopes on it for the parts that launch work. */
internal class ScopeProvider(dispatcher: CoroutineDispatcher) {
    class Scope(val dispatcher: CoroutineDispatcher)

    val scope = Scope(dispatcher)

    /**
     * Each scope has its own SupervisorJob, so a failing child cancels neither its siblings nor
     * other scopes.
     */
    fun createScope(): CoroutineScope = CoroutineScope(SupervisorJob() + scope.dispatcher)
}
