package com.jalvara.inreverse2.sharegame

import java.io.Reader

/**
 * Defines how a shared-game text stream becomes a SharedGame, or null.
 */
interface IGameImportService {
    fun importGame(stream: Reader) : SharedGame?
}
