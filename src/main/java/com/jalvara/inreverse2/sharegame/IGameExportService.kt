/*
 * Defines how a game is exported as a file, either as a whole session or as a guest audio track.
 */
package com.jalvara.inreverse2.sharegame

import com.jalvara.inreverse2.ui.main.GameSession

import java.io.File
import java.io.IOException

interface IGameExportService
{
    fun fileForExport(game: GameSession, gameName: String, hostName: String) : File?
    @Throws(IOException::class)
    fun fileForExport(guestAudio : ShortArray, gameName: String, hostName: String) : File?
}
