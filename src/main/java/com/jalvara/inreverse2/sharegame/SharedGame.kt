package com.jalvara.inreverse2.sharegame

import com.jalvara.inreverse2.ui.main.GameSession

import java.util.Date

/**
 * The JSON content of a shared ".inreverse" file: GameExportService writes it with Gson and
 * GameImportService reads it back.
 *
 * Every field is nullable because Gson leaves a field that the file lacks null: the no-argument
 * constructor sets nothing. version, id, dateCreated, hostRecordData and hostSplits are required,
 * and GameImportService rejects a file without one of them. name and hostName may be missing.
 */
class SharedGame()
{
    var version: Int? = null
    // The game's sessionId, kept so that importing the same file twice is recognised.
    var id: String? = null
    var dateCreated: Date? = null
    // The host's recording as played forward: 16-bit PCM samples, 44100 Hz mono.
    var hostRecordData: ShortArray? = null
    // The split points of the recording, in samples, as in HostRecord.hostFragments.
    var hostSplits: ArrayList<Int>? = null
    var name: String? = null
    var hostName: String? = null

    /**
     * Copies the id, date, name and host recording of a game. A game without a host recording
     * throws, since the file would be unreadable.
     */
    constructor(game: GameSession) : this()
    {
        val hostRecord = requireNotNull(game.hostRecord) { "the game has no host recording" }

        version = SHARED_GAME_VERSION
        id = game.sessionId
        dateCreated = game.date
        hostRecordData = hostRecord.hostAudio
        hostSplits = hostRecord.hostFragments?.let { ArrayList(it) } ?: ArrayList()
        name = game.name
    }
}

private const val SHARED_GAME_VERSION = 1
