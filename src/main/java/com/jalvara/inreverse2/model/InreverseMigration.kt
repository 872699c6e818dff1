/*
 * Upgrades the Realm schema to version 2 and fills the new fields from each game's saved session
 * file. It creates the guest game type, reshapes the game type, and copies host audio, splits, a
 * preview and any guest recording out of each parsed GameSession. A game whose file is missing or
 * unreadable, or whose copy fails, is deleted and reported to analytics, so only games that
 * migrated stay in the database. The old waveForm field is removed only after every game has been
 * processed. loadGameWithSessionId and readGameSession find and parse the file, and give null
 * instead of throwing.
 */
package com.jalvara.inreverse2.model

import android.util.Log

import com.google.gson.Gson
import com.jalvara.inreverse2.Utils.ArrayUtils
import com.jalvara.inreverse2.analytics.InreverseAnalytics
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEvents
import com.jalvara.inreverse2.ui.main.GameSession
import com.jalvara.inreverse2.ui.main.InreverseApplication

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmList
import io.realm.RealmMigration

import java.io.File
import java.io.FileInputStream
import java.util.Date
import java.util.UUID

class InreverseMigration : RealmMigration
{
    // Each name here is looked up by string in the dynamic schema, so it must equal the model's
    // property or class name exactly.
    private val FIELD_RECEIVEDFROM = "receivedFrom"
    private val FIELD_HOSTSPLITS = "hostSplits"
    private val FIELD_GUESTGAMES = "guestGames"

    private val FIELD_NAME = "name"
    private val FIELD_DATE = "date"

    private val FIELD_HOSTRECORD  = "hostRecord"
    private val FIELD_PREVIEWDATA  = "byteWaveForm"
    private val FIELD_GUESTRECORD  = "guestRecord"


    private val FIELD_GUESTGAME_ID  = "guestGameId"
    private val TYPE_GUESTGAME  = "GuestGameObject"
    // Each game's primary key value is also the base name of its session file.
    private val PRIMARY_KEY = "sessionId"

    private val TYPE_GAME  = "GameObject"

    // The body runs only when newVersion is exactly 2, and oldVersion is not read, so a migration
    // to any other version leaves the schema unchanged.
    override fun migrate(
        realm: DynamicRealm,
        oldVersion: Long,
        newVersion: Long
    ) {
        val threadName = Thread.currentThread().name
        Log.d("Migration", "starting migration $threadName")
        var schema = realm.schema
        if (newVersion == 2L) {
            // The guest game type is created first because the guestGames list added to the game
            // type needs its schema object. The transform gives existing rows of the new type an
            // empty non-null blob.
            schema.create(TYPE_GUESTGAME)
                    .addField(FIELD_GUESTGAME_ID, String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField(FIELD_NAME, String::class.java)
                    .addField(FIELD_DATE, Date::class.java, FieldAttribute.REQUIRED)
                    .addField(FIELD_GUESTRECORD, ByteArray::class.java).setNullable(FIELD_GUESTRECORD, false)
                    .transform {
                        it.setBlob(FIELD_GUESTRECORD, ByteArray(0))
                    }
            // If the schema has no GameObject class, the reshaping and all data copying are
            // skipped.
            val gameObjectSchema = schema.get(TYPE_GAME)
            gameObjectSchema?.let {
                it.removeField("guestRecorded")
                it.addField(FIELD_RECEIVEDFROM, String::class.java)
                it.addRealmListField(FIELD_GUESTGAMES, schema.get(TYPE_GUESTGAME)!!)

                // The new blob column starts out empty on existing games, so the transform gives
                // every game an empty array before the column is made non-nullable. The same order
                // is used for the preview column below.
                it.addField(FIELD_HOSTRECORD, ByteArray::class.java)
                    .transform { obj -> obj.setBlob(FIELD_HOSTRECORD, ByteArray(0)) }
                it.setNullable(FIELD_HOSTRECORD, false)
                // Integer::class.java is the boxed Java type that Realm needs for a list of
                // primitive ints.
                it.addRealmListField(FIELD_HOSTSPLITS, Integer::class.java)
                it.setNullable(FIELD_HOSTSPLITS, false)


                it.addField(FIELD_PREVIEWDATA, ByteArray::class.java)
                    .transform { obj -> obj.setBlob(FIELD_PREVIEWDATA, ByteArray(0)) }
                it.setNullable(FIELD_PREVIEWDATA, false)

                // Each game is filled from its session file. A game whose file or filling fails in
                // any way is removed below.
                var games = realm.where(TYPE_GAME).findAll()

                for(g in games)
                {
                    var currentSessionId : String? = null

                    try
                    {
                        // A null key makes the !! throw, which sends the game into the delete path
                        // in the catch block.
                        currentSessionId = g.getString(PRIMARY_KEY)!!
                        val gameSession = loadGameWithSessionId(currentSessionId)
                        if (gameSession == null)
                        {
                            // Throwing instead of skipping means a game with no readable file is
                            // deleted, not left with empty blobs.
                            throw Error("no game found  $currentSessionId")
                        }
                        Log.d("Migration", "found a game session $currentSessionId ${gameSession.displayName()}")
                        g.setBlob(FIELD_PREVIEWDATA, ArrayUtils.toBytes(gameSession.getWaveFormPreview()))
                        g.setBlob(FIELD_HOSTRECORD, ArrayUtils.toBytes(gameSession.hostRecord.hostAudio))

                        // The fragments are copied into a RealmList because setList takes that
                        // type.
                        val hostSplits = RealmList<Int>()
                        hostSplits.addAll(gameSession.hostRecord.hostFragments)

                        g.setList(FIELD_HOSTSPLITS, hostSplits)

                        Log.d("Migration", "Setting $currentSessionId host splits ${hostSplits.size}")

                        // A guest game is created only when guestAudio is both non-null and
                        // non-empty. It copies the session's date and name and stores the fully
                        // reversed guest record.
                        if (gameSession.guestAudio != null)
                        {
                            if (!gameSession.guestAudio.isEmpty())
                            {
                                Log.d("Migration", "found a guest game in $currentSessionId")

                                val guestGames = g.getList(FIELD_GUESTGAMES)
                                // The old data holds no guest id, so a random UUID becomes the new
                                // object's primary key.
                                val guestGameId = UUID.randomUUID().toString()

                                val guestGameObject = realm.createObject(TYPE_GUESTGAME, guestGameId)
                                guestGameObject.setDate(FIELD_DATE, gameSession.date)
                                guestGameObject.setString(FIELD_NAME, gameSession.name)
                                guestGameObject.setBlob(FIELD_GUESTRECORD, ArrayUtils.toBytes(gameSession.getFullReversedGuestRecord()))

                                // Adding the object to the game's managed list is what links it to
                                // this game.
                                guestGames.add(guestGameObject)
                                Log.d("Migration", "Added guest game $guestGameId in $currentSessionId ")
                            }
                        }
                        Log.d("Migration", "Completed migration $currentSessionId")
                        InreverseAnalytics.logEvent(InreverseAnalyticsEvents.GAME_MIGRATION_SUCCESS, null)

                    }catch (e : Throwable)
                    {
                        // Throwable is caught so that the Error thrown above, and any other
                        // failure, ends with the game deleted. Each failed game also gets its own
                        // exception event.
                        g.deleteFromRealm()

                        InreverseAnalytics.logEvent(InreverseAnalyticsEvents.GAME_MIGRATION_EXCEPTION, null)
                        InreverseAnalytics.logError(e)
                        Log.e("Migration", "Error migrating game -> deleting it", e)
                    }
                }
                // the preview data is now taken from the game files, so the old waveform field goes
                it.removeField("waveForm")
            }
            Log.d("Migration", "Migration Complete $threadName")

        }
    }

    // The path is filesDir/GameDao.GameFolder/<sessionId>.inreverse, so session "abc" reads
    // "abc.inreverse". Any exception while building or reading it gives null.
    fun loadGameWithSessionId(sessionId: String): GameSession?
    {
        try {
            val folder = File(InreverseApplication.context.filesDir, GameDao.GameFolder)
            return readGameSession(File(folder.path + "/" + sessionId + ".inreverse"))
        } catch (e: Exception) {
            return null
        }
    }

    // Reads the whole file as UTF-8 JSON through Gson, then sets the game's filePath and marks it
    // saved. On any exception it returns session, which is only set once Gson has produced a
    // value.
    private fun readGameSession(file: File): GameSession?
    {
        val gson = Gson()
        var session: GameSession? = null
        try {
            val stream = FileInputStream(file)
            // An empty file gives a zero-length buffer. Gson then returns null, so setting
            // filePath throws, and the method returns null.
            val bytes = ByteArray(file.length().toInt())
            stream.use { it.read(bytes) }
            val loaded = gson.fromJson(String(bytes, Charsets.UTF_8), GameSession::class.java)
            session = loaded
            loaded.filePath = file.absolutePath
            loaded.saved = true
            return loaded
        } catch (e: Exception) {
            Log.d("GameStore", "readSavedGame: exception reading saved game $e")
            return session
        }
    }
}
