/*
 * Opens a shared game file delivered by a VIEW or SEND intent. onCreate gets the view model, shows
 * ImportGameFragment, then takes the intent's URI and gives the view model a UTF-8 reader over it.
 * Any failure is logged to analytics and shown as an error in the fragment on screen. onStop
 * forces any preview playback to stop.
 */
package com.jalvara.inreverse2.sharegame

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.jalvara.inreverse2.R
import com.jalvara.inreverse2.analytics.InreverseAnalytics
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEvents

class ImportGameActivity : AppCompatActivity()
{
    private lateinit var importViewModel: FileImportGameViewModel

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        importViewModel =
            ViewModelProvider(this).get(FileImportGameViewModel::class.java)
        setContentView(R.layout.activity_import_game)

        val fragment = ImportGameFragment.newInstance()
        // The fragment is told whether the file arrived through a share (SEND) intent.
        fragment.activityIntentSend = intent.action == Intent.ACTION_SEND

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the previous one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commitNow()
        }

        // This runs on every onCreate, recreation included, so the file is imported again each
        // time.
        try {
            openFromIntent(intent)
        }
        catch(e : Throwable)
        {
            InreverseAnalytics.logError(e)
            InreverseAnalytics.logEvent(InreverseAnalyticsEvents.GAME_IMPORT_EXCEPTION, null)
            // After recreation the shown fragment is the restored one, not the one made above.
            (supportFragmentManager.findFragmentById(R.id.container) as ImportGameFragment).displayError("cannot open file ${e.message}")
        }


    }

    /**
     * VIEW reads the URI from intent.data, and SEND reads it from EXTRA_STREAM, using the typed
     * getter from API 33 on. Any other action, or a missing URI, reaches the throw at the end.
     */
    private fun openFromIntent(intent: Intent)
    {
        val action = intent.action

        if (action == Intent.ACTION_VIEW)
        {
            val fileUri = intent.data
            fileUri?.let { fileUri ->
                handleFile(fileUri)
                return
            }
        }
        else if (action == Intent.ACTION_SEND)
        {
            val fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            }
            fileUri?.let { fileUri ->
                handleFile(fileUri)
                return
            }

        }
        throw Error("unexpected")
    }

    private fun handleFile(fileUri: Uri)
    {
        // ContentResolver.openInputStream can return null. The !! then throws, and the catch in
        // onCreate shows the error.
        val stream = contentResolver.openInputStream(fileUri)
        this.importViewModel.importSharedGame(stream!!.bufferedReader(Charsets.UTF_8))

    }

    override fun onStop()
    {
        super.onStop()
        // force is true, so leaving the screen stops playback whatever its state.
        this.importViewModel.playStop(true)
    }

}
