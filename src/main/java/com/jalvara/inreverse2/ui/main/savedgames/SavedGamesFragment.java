/*
 * Shows the screen listing saved games and their guest rounds. On view creation it attaches a
 * SavedGamesAdapter to the RecyclerView inside a ConcatAdapter, registers the list for context
 * menus, and observes the activity-scoped view model for the game list and for playback progress.
 * Row actions arrive through OnSavedGameClickListener and go to the view model or the share
 * dialog. Context-menu choices act on the row the adapter last recorded as selected, and rename,
 * delete and share branch on whether that row is a host game or a guest round.
 */
package com.jalvara.inreverse2.ui.main.savedgames;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvara.inreverse2.R;
import com.jalvara.inreverse2.analytics.InreverseAnalytics;
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEvents;
import com.jalvara.inreverse2.sharegame.UploadGameDialog;
import com.jalvara.inreverse2.ui.main.savedgames.guestround.GuestRoundViewHolder;
import com.jalvara.inreverse2.ui.main.savedgames.guestround.SavedGamesViewHolderPlaybackInterface;
import com.jalvara.inreverse2.ui.main.ui.NonRestoringGameFragmentBase;

import java.util.ArrayList;

public class SavedGamesFragment extends NonRestoringGameFragmentBase implements OnSavedGameClickListener {

    private SavedGamesViewModel mViewModel;
    private ImageButton backButton;
    private ProgressBar activityIndicator;
    private RecyclerView savedGamesRV;
    private LinearLayout noSavedGamesLayout;
    private SavedGamesAdapter adapter;

    public static SavedGamesFragment newInstance() {
        return new SavedGamesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.saved_games_main_fragment, container, false);
        // Scoped to the activity, so the model outlives this fragment's view and is shared with
        // other fragments of the same activity.
        mViewModel = new ViewModelProvider(requireActivity()).get(SavedGamesViewModel.class);

        savedGamesRV = view.findViewById(R.id.savedGamesRecyclerView);
        noSavedGamesLayout = view.findViewById(R.id.noSavedGamesLayout);

        TextView backButtonText = view.findViewById(R.id.backButtonText);

        backButton = view.findViewById(R.id.backButton);
        // The label and the icon both go back.
        backButtonText.setOnClickListener(this::backButtonPressed);
        backButton.setOnClickListener(this::backButtonPressed);

        activityIndicator = view.findViewById(R.id.savingGameProgressBar);

        return view;
    }

    private void backButtonPressed(View view) {
        // Delegates to the activity's back handling rather than popping here.
        getActivity().onBackPressed();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, null);
        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Starts with an empty list; rows appear when the saved-games observer fires.
        adapter = new SavedGamesAdapter(getContext(), new ArrayList<>(), this);
        // The ConcatAdapter holds only this adapter, so its positions equal the row indices that
        // gameIndex returns.
        ConcatAdapter concatAdapter = new ConcatAdapter(adapter);
        savedGamesRV.setLayoutManager(layoutManager);
        savedGamesRV.setAdapter(concatAdapter);
        // Registers the list for context menus; the choices arrive in onContextItemSelected.
        registerForContextMenu(savedGamesRV);

        // Tied to the view lifecycle, so updates stop once the view is destroyed.
        mViewModel.getSavedGames().observe(getViewLifecycleOwner(), new Observer<ArrayList<SavedGamePreview>>() {
            @Override
            public void onChanged(ArrayList<SavedGamePreview> gameSessionModels) {
                // Any arriving list ends the loading state: the indicator animation is cancelled,
                // and the indicator is hidden and made transparent.
                activityIndicator.animate().cancel();
                activityIndicator.clearAnimation();
                activityIndicator.setVisibility(View.GONE);
                activityIndicator.setAlpha(0.0f);

                // An empty list shows the placeholder and hides the list by alpha only; the
                // adapter is still updated so no stale rows remain.
                if (gameSessionModels.isEmpty()) {
                    noSavedGamesLayout.setAlpha(1.0f);
                    savedGamesRV.setAlpha(0.0f);
                    adapter.updateSavedGames(gameSessionModels);
                } else {
                    noSavedGamesLayout.setAlpha(0.0f);
                    savedGamesRV.setAlpha(1.0f);
                    adapter.updateSavedGames(gameSessionModels);
                }

            }
        });

        // Updates the progress display of the row whose recording is playing.
        mViewModel.getPlaybackData().observe(getViewLifecycleOwner(), new Observer<SavedGamesPlaybackData>() {
            @Override
            public void onChanged(SavedGamesPlaybackData savedGamesPlaybackData) {
                if (savedGamesPlaybackData != null) {

                    // Looks up the row by session id, host game or guest round alike; an id not in
                    // the list gives row 0.
                    int positionOfChangedGame = adapter.gameIndex(savedGamesPlaybackData.sessionId);

                    // Null when the row is not laid out, e.g. scrolled off screen; then nothing is
                    // updated, and a host card bound again later resets itself through
                    // updateWithGameObject.
                    RecyclerView.ViewHolder viewHolder = savedGamesRV.findViewHolderForAdapterPosition(positionOfChangedGame);

                    if (viewHolder != null) {
                        SavedGamesViewHolderPlaybackInterface target;

                        // Exact class match; any other holder type gets no update.
                        if (viewHolder.getClass().equals(SavedGamesViewHolder.class)) {
                            target = (SavedGamesViewHolder) viewHolder;
                        } else if (viewHolder.getClass().equals(GuestRoundViewHolder.class)){
                            target = (GuestRoundViewHolder) viewHolder;
                        } else {
                            target = null;
                        }

                        if (target != null) {
                            // Playing data pushes its progress value; non-playing data resets the
                            // row to its stopped look.
                            if (savedGamesPlaybackData.playing) {
                                target.updatePlaybackProgress(savedGamesPlaybackData.progress);
                            } else {
                                target.playbackStopped();
                            }
                        }
                    }
                }
            }
        });
    }


    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {

        // The row recorded by the adapter's long-press or info/details handler just before the
        // menu opened.
        Object gameSession = adapter.selectedGameSession();
        Log.d(this.toString(), "onContextItemSelected: " + gameSession.toString());

        // Item ids match the ones added in SavedGamesViewHolder.onCreateContextMenu.
        switch (item.getItemId()) {
            case R.id.savedGamesContextMenuItemDeleteSavedGame:
                deleteSavedGame(gameSession);
                break;
            case R.id.savedGamesContextMenuItemRenameSavedGame:
                renameSavedGame(gameSession);
                break;
            case R.id.savedGamesContextMenuItemShareSavedGame:
                shareGameViaApi(gameSession);
            default:
                break;
        }

        return super.onContextItemSelected(item);

    }

    @Override
    public void onShareGameClick(SavedGamePreview preview){
        shareGameViaApi(preview);
    }

    @Override
    public void onPlayHostRecordClick(SavedGamePreview preview) {

        mViewModel.playSessionRecording(preview);
    }

    @Override
    public void onStartNewGameClick(SavedGamePreview preview) {

        Log.d("savedGames", "onStartNewGameClick: " + preview.displayName());
        mViewModel.selectGame(preview.getGameId(), true);

    }

    @Override
    public void onGuestRecordClick(SavedGuestPreview preview) {
        mViewModel.playGuestRoundRecording(preview);
    }

    private void deleteSavedGame(Object gameSession) {
        // Any exception, including a cast failure for an unexpected row type, is logged and not
        // rethrown.
        try {
            if (gameSession.getClass().equals(SavedGamePreview.class)) {
                // Host deletions log their event before deleting and guest deletions after, so a
                // failing guest delete logs nothing.
                InreverseAnalytics.INSTANCE.logEvent(InreverseAnalyticsEvents.GAME_DELETED, null);
                mViewModel.deleteGame((SavedGamePreview) gameSession);
            } else {
                mViewModel.deleteGame((SavedGuestPreview) gameSession);
                InreverseAnalytics.INSTANCE.logEvent(InreverseAnalyticsEvents.GAME_GUEST_ROUND_DELETED, null);
            }
        } catch (Exception error) {
            Log.e(this.toString(), "deleteSavedGame: ", error);
        }
    }

    private void shareGameViaApi(Object gameSession) {
        final UploadGameDialog dialog = new UploadGameDialog();
        final Bundle bundle = new Bundle();

        // Host rows send gameIdToShare and guest rows send guestRoundIdToShare; both send the
        // display name as gameNameToShare.
        if (gameSession.getClass().equals(SavedGamePreview.class)) {
            SavedGamePreview gameObject = (SavedGamePreview)gameSession;
            bundle.putString("gameIdToShare", gameObject.getGameId());
            bundle.putString("gameNameToShare", gameObject.displayName());
        } else {
            SavedGuestPreview guestPreview = (SavedGuestPreview) gameSession;
            bundle.putString("guestRoundIdToShare", guestPreview.getGuestGameId());
            bundle.putString("gameNameToShare", guestPreview.displayName());
        }
        dialog.setArguments(bundle);
        // Shown on the activity's fragment manager rather than this fragment's child manager.
        dialog.show(requireActivity().getSupportFragmentManager(), "Dialog");
    }

    private void renameSavedGame(Object gameSession) {
        renameDialogForGameSession(gameSession);
    }

    private void renameDialogForGameSession(Object gameSession) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent because the dialog supplies its own container.
        final View dialogView = inflater.inflate(R.layout.rename_game_dialog, null, false);
        final EditText textfield = dialogView.findViewById(R.id.editTextRename);
        if (gameSession.getClass().equals(SavedGamePreview.class)) {
            // Prefills the current display name; with select-all on focus, typing replaces the
            // whole name.
            textfield.setText(((SavedGamePreview) gameSession).displayName());
        } else {
            textfield.setText(((SavedGuestPreview) gameSession).displayName());
        }

        textfield.setSelectAllOnFocus(true);
        textfield.setHint("New title");
        textfield.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.rename)
                .setView(dialogView)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read when Save is tapped, and the text is passed on as typed, empty
                        // included.
                        final String userGivenName = textfield.getText().toString();
                        if (gameSession.getClass().equals(SavedGamePreview.class)) {
                            InreverseAnalytics.INSTANCE.logEvent(InreverseAnalyticsEvents.GAME_RENAMED, null);
                            mViewModel.updateGameSessionTitle((SavedGamePreview)gameSession, userGivenName);
                        } else {
                            InreverseAnalytics.INSTANCE.logEvent(InreverseAnalyticsEvents.GAME_GUEST_ROUND_RENAMED, null);
                            mViewModel.updateGameSessionTitle((SavedGuestPreview)gameSession, userGivenName);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Nothing to do here; the dialog closes itself on either button.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
}
