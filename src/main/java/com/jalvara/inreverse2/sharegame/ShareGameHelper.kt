package com.jalvara.inreverse2.sharegame

import com.jalvara.inreverse2.ui.main.GameSession
import com.jalvara.inreverse2.ui.main.HostRecord

/**
 * Turns a shared game file's content into a game of this app.
 */
object ShareGameHelper
{
    /**
     * The session keeps the shared game's id and date, so saving it twice is recognised, and
     * takes its host as receivedFrom, which marks it as a received game (an empty name when the
     * file names no host). Expects a game that GameImportService accepted: the required fields
     * are set.
     */
    fun toGameSession(sharedGame: SharedGame): GameSession
    {
        val session = GameSession()
        session.sessionId = requireNotNull(sharedGame.id)
        session.date = requireNotNull(sharedGame.dateCreated)
        session.name = sharedGame.name
        session.receivedFrom = sharedGame.hostName.orEmpty()

        val splits = sharedGame.hostSplits.orEmpty().toTypedArray()
        session.hostRecord = HostRecord(requireNotNull(sharedGame.hostRecordData), splits)
        session.saved = false
        return session
    }
}
