/*
 * Parses a shared game from JSON. It is accepted only when version, id, dateCreated,
 * hostRecordData and hostSplits are all present.
 */
package com.jalvara.inreverse2.sharegame

import com.google.gson.GsonBuilder

import java.io.Reader

class GameImportService : IGameImportService
{
    private val TAG = "GameImportService"

    override fun importGame(stream: Reader) : SharedGame?
    {
        val gson = GsonBuilder().serializeNulls().create()

        try {
            val sharedGame = gson.fromJson(stream, SharedGame::class.java)

            // requireNotNull throws IllegalArgumentException, and the catch below turns it into
            // null, as it does bad JSON. Empty input makes Gson return null, so this line throws
            // as well.
            requireNotNull(sharedGame.version)
            requireNotNull(sharedGame.id)
            requireNotNull(sharedGame.dateCreated)
            requireNotNull(sharedGame.hostRecordData)
            requireNotNull(sharedGame.hostSplits)

            return sharedGame
        }
        catch(e: Exception)
        {
            return null
        }
    }




}
