package com.jalvara.inreverse2.sharegame

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.JsonAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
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
    // Written in Gson's default date format; a number of milliseconds is read as well.
    @field:JsonAdapter(LenientDateAdapterFactory::class)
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

    /**
     * Reads a date written by Gson's default date adapter, or a number of milliseconds since
     * 1970, and writes the default format.
     */
    private class LenientDateAdapterFactory : TypeAdapterFactory
    {
        override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>?
        {
            if (type.rawType != Date::class.java) {
                return null
            }
            val defaultAdapter = gson.getAdapter(Date::class.java)

            val adapter = object : TypeAdapter<Date>() {
                override fun write(out: JsonWriter, value: Date?) {
                    defaultAdapter.write(out, value)
                }

                override fun read(reader: JsonReader): Date? {
                    return if (reader.peek() == JsonToken.NUMBER) {
                        Date(reader.nextLong())
                    } else {
                        defaultAdapter.read(reader)
                    }
                }
            }

            @Suppress("UNCHECKED_CAST")
            return adapter.nullSafe() as TypeAdapter<T>
        }
    }
}

private const val SHARED_GAME_VERSION = 1
