/*
 * Writes games out as shareable files in the app's external files directory. A whole game is
 * written as SharedGame JSON that carries the given host and game names, and a guest recording is
 * encoded as M4A. Both variants name the file "<host> - <game>" plus an extension and replace
 * characters that file names can't hold.
 */
package com.jalvara.inreverse2.sharegame

import android.util.Log

import com.google.gson.Gson
import com.jalvara.inreverse2.Utils.ArrayUtils
import com.jalvara.inreverse2.ui.main.GameSession
import com.jalvara.inreverse2.ui.main.InreverseApplication
import com.jalvara.inreverse2.ui.main.ui.viewmodels.InreverseAudioConstants

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class GameExportService : IGameExportService {

    private val TAG = "GameExportService"

    /**
     * An IOException while writing gives null instead of an exception, and a file with the same
     * name is overwritten.
     */
    override fun fileForExport(game: GameSession, gameName: String, hostName: String): File?
    {
        val gson = Gson()
        val sharedGame = SharedGame(game)
        sharedGame.hostName = hostName
        sharedGame.name = gameName

        val gameModel = gson.toJson(sharedGame)
        val fileName =  "$hostName - $gameName.inreverse"
        val fileNameSanitized = sanitizeFileName(fileName)
        val file = File((InreverseApplication.context).getExternalFilesDir(null), fileNameSanitized)

        Log.d(TAG, "fileForExport: ${file.absolutePath}")

        return try {
            FileOutputStream(file).use { it.write(gameModel.toByteArray()) }
            file
        } catch (e: IOException) {
            null
        }


    }

    /**
     * Each of \ / : * ? " < > | becomes an underscore, so host "A/B" and game "x:y" give "A_B -
     * x_y.inreverse".
     */
    private fun sanitizeFileName(fileName: String): String {
        val invalidCharsRegex = "[\\\\/:*?\"<>|]".toRegex()
        return fileName.replace(invalidCharsRegex, "_")
    }

    /**
     * Unlike the JSON variant, an IOException from encoding propagates to the caller.
     */
    @Throws(IOException::class)
    override fun fileForExport(guestAudio: ShortArray, gameName: String, hostName: String): File
    {
        val fileName =  "$hostName - $gameName.m4a"
        val fileNameSanitized = sanitizeFileName(fileName)
        val file = File((InreverseApplication.context).getExternalFilesDir(null), fileNameSanitized)
        exportShortArrayToM4a(guestAudio, file.absolutePath)
        Log.d(TAG, "fileForExport: ${file.absolutePath}")
        return file
    }

    /**
     * Encodes a ShortArray of PCM audio into an M4A file
     * @param audioData The PCM audio data as ShortArray
     * @param outputPath The path where the .m4a file will be saved
     * @return the result of the conversion
     */
    @Throws(IOException::class)
    private fun exportShortArrayToM4a(audioData: ShortArray, outputPath: String): Boolean {
        // The PCM samples are turned into bytes and encoded with the sample rate and channel count
        // from InreverseAudioConstants.
        val transcoder = PcmToM4aTranscoder()

        val outputFile = File(outputPath)
        val bytes = ArrayUtils.toBytes(audioData)
        return transcoder.convert(bytes, outputFile, InreverseAudioConstants.SAMPLE_RATE, InreverseAudioConstants.NUMBER_OF_CHANNELS)
    }
}
