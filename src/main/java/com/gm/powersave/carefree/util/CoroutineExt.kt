package com.gm.powersave.carefree.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the block on the IO dispatcher and returns its result to the caller's context.
 */
suspend fun <T> runIo(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)
