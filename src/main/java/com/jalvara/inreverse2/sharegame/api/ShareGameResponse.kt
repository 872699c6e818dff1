package com.jalvara.inreverse2.sharegame.api

/**
 * Data class mapping the response received when sharing a game.
 * @property gameId id of the shared game, retrieved in the response.
 */
data class ShareGameResponse(val gameId: String)
