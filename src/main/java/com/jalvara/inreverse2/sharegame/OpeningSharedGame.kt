package com.jalvara.inreverse2.sharegame

import com.jalvara.inreverse2.ui.main.GameSession

/**
 * The outcome of opening a shared game file, as FileImportGameViewModel reports it: either the
 * game, with whether a game with its id is saved already, or an error message.
 */
class OpeningSharedGame
{
    var gameSession: GameSession? = null
    var gameAlreadyExists: Boolean = false
    var errorMessage: String? = null
}
