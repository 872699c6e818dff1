/*
 * Lets the user edit a title and host name, then exports either a saved game or a guest round's
 * audio to a file and hands it to the system share chooser. The bundle keys "gameIdToShare",
 * "guestRoundIdToShare" and "gameNameToShare" are read when the view is built. A non-null game id
 * picks the game export; otherwise the guest audio path runs. Both paths ask the activity-scoped
 * view model for a File, wrap it in a FileProvider content URI and grant the receiver read access,
 * showing a toast when no file comes back.
 */
package com.jalvara.inreverse2.sharegame

import android.app.Dialog
import android.content.ClipData
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels

import com.jalvara.inreverse2.R
import com.jalvara.inreverse2.ui.main.InreverseApplication

class UploadGameDialog : DialogFragment() {

    /**
     * activityViewModels ties this instance to the host activity, so the dialog shares it with the
     * activity and it outlives the dialog's own recreation.
     */
    private val viewModel: UploadGameViewModel by activityViewModels()

    var gameIdToShare: String? = null
    var guestRoundIdToShare: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.export_game_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView =  inflater.inflate(R.layout.upload_game_dialog, container, false)

        val cancelButton = rootView.findViewById<ImageButton>(R.id.cancelButton)
        val shareFileButton = rootView.findViewById<ImageButton>(R.id.shareFileButton)
        val titleEditText = rootView.findViewById<EditText>(R.id.gameTitle)
        val hostEditText = rootView.findViewById<EditText>(R.id.hostName)

        // Shows the stored custom host name, or the device name when none is stored.
        hostEditText.setText(viewModel.getHostName())

        // Read from the arguments on each view creation; if neither id is set, the share button
        // falls through to the audio path, which gets no file and shows the error toast.
        gameIdToShare = arguments?.getString("gameIdToShare")
        guestRoundIdToShare = arguments?.getString("guestRoundIdToShare")

        titleEditText.setText(arguments?.getString("gameNameToShare"))


        cancelButton.setOnClickListener {
            dismiss()
        }

        shareFileButton.setOnClickListener {
            // Saved before exporting, so the chosen name persists even when file creation fails.
            viewModel.saveHostName(hostEditText.text.toString())

            if (gameIdToShare != null) {
                shareFile(titleEditText.text.toString(), hostEditText.text.toString())
            }
            else {
                shareGuestAudio(titleEditText.text.toString(), hostEditText.text.toString())
            }
        }

        return rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // requestFeature has to run before the window gets its content, which DialogFragment
            // sets after onCreateDialog returns.
            dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog
    }

    private fun shareGuestAudio(gameName: String, hostName: String) {
        var uri: Uri? = null

        val audioFile = guestRoundIdToShare?.let {
            viewModel.shareGuestAudioAsFile(it, gameName, hostName)
        }

        audioFile?.let {
            // The authority must match a FileProvider declared by the app, and the file must lie
            // under that provider's configured paths.
            uri = FileProvider.getUriForFile(
                InreverseApplication.context,
                "com.jalvara.inreverse2.fileprovider", it)
        }

        uri?.let {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "audio/mp4a-latm"

            shareIntent.putExtra(Intent.EXTRA_STREAM, it)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Putting the URI in clipData as well lets FLAG_GRANT_READ_URI_PERMISSION cover it for
            // whichever app is picked in the chooser.
            shareIntent.clipData = ClipData.newRawUri(audioFile?.name, it)

            startActivity(Intent.createChooser(shareIntent, "Share file"))
        } ?: kotlin.run {
            Toast.makeText(context, "Error creating file", Toast.LENGTH_LONG).show()
        }
    }

    private fun shareFile(gameName: String, hostName: String) {
        var uri: Uri? = null

        val gameFile = gameIdToShare?.let {
            viewModel.shareGameAsFile(it, gameName, hostName)
        }

        gameFile?.let {
            uri = FileProvider.getUriForFile(
                InreverseApplication.context,
                "com.jalvara.inreverse2.fileprovider", it)
        }

        uri?.let {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "application/octet-stream"

            shareIntent.putExtra(Intent.EXTRA_STREAM, it)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            startActivity(Intent.createChooser(shareIntent, "Share file"))
        } ?: kotlin.run {
            Toast.makeText(context, "Error creating file", Toast.LENGTH_LONG).show()
        }
    }
}
