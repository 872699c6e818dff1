/*
 * End-of-round screen for a guest game. It reveals the result with a background crossfade and a
 * pop animation, then lets the user replay the host and guest recordings, save the game, start
 * again or open the saved games. It uses the activity-scoped GameViewModel and builds a
 * fragment-scoped GameFinishedViewModel from that model's gameSession; if building fails, the game
 * ends in FAILURE and no view is returned. Clicks change the play/stop icons at once, a false
 * playback state sets both back to play, save results decide which button is shown, and playback
 * stops in onStop.
 */
package com.jalvara.inreverse2.ui.main.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.jalvara.inreverse2.AudioFeedback;
import com.jalvara.inreverse2.ConfettiView;
import com.jalvara.inreverse2.R;
import com.jalvara.inreverse2.Utils.ViewStaticMethods;
import com.jalvara.inreverse2.ui.main.GameViewModel;
import com.jalvara.inreverse2.ui.main.GameViewState;
import com.jalvara.inreverse2.ui.main.savedgames.SaveGameStatus;
import com.jalvara.inreverse2.ui.main.ui.viewmodels.GameFinishedViewModel;
import com.jalvara.inreverse2.ui.main.ui.viewmodels.GenericViewModelFactory;

public class GameGuestFinishFragment extends NonRestoringGameFragmentBase
{

    ConstraintLayout contentLayout;
    Animation popAnimation;
    ImageView guysImage;
    ConfettiView confettiView;
    ConstraintLayout background;
    private GameViewModel mViewModel;
    private GameFinishedViewModel fragmentViewModel;
    private ImageButton playHost;
    private ImageButton playGuest;
    private ImageButton saveButton;
    ProgressBar progressBar;
    ImageButton toSavedGamesButton;

    public static GameGuestFinishFragment newInstance()
    {
        return new GameGuestFinishFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_game_guest_finish, container, false);

        // Scoped to the activity, so this is the same GameViewModel instance that other fragments
        // of that activity get.
        mViewModel = new ViewModelProvider(requireActivity()).get(GameViewModel.class);
        try
        {
            // The factory lets the view model receive the game session. Because the provider is
            // scoped to this fragment, the lambda only runs when no GameFinishedViewModel exists
            // yet.
            GenericViewModelFactory<GameFinishedViewModel> factory = new GenericViewModelFactory<>
                    (() -> new GameFinishedViewModel(mViewModel.gameSession));
            fragmentViewModel = new ViewModelProvider(this, factory).get(GameFinishedViewModel.class);
        }
        catch (Exception e)
        {
            // Returning null leaves the fragment without a view, so onViewCreated is not called
            // and its fields stay unset.
            mViewModel.endState(GameViewState.FAILURE);
            return null;
        }

        confettiView = view.findViewById(R.id.confetti);
        background = view.findViewById(R.id.background);
        playHost = view.findViewById(R.id.playHostRecordButton);
        playGuest = view.findViewById(R.id.playGuestRecordButton);
        saveButton = view.findViewById(R.id.saveForLater);
        progressBar = view.findViewById(R.id.progress_bar);
        toSavedGamesButton = view.findViewById(R.id.goToSavedGames);
        View againButton = view.findViewById(R.id.startNewRound);
        guysImage = view.findViewById(R.id.guysImage1);
        contentLayout = view.findViewById(R.id.contentLayout);
        popAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop);

        playGuest.setOnClickListener(this::playGuestRecordClicked);

        playHost.setOnClickListener(this::playHostRecordClicked);

        saveButton.setOnClickListener(this::saveTheGame);

        againButton.setOnClickListener(this::startAgainClicked);

        toSavedGamesButton.setOnClickListener(this::savedGamesClicked);

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mViewModel.getSavedGameState().observe(getViewLifecycleOwner(), event -> {

            SaveGameStatus saveGameStatus = event.getContentIfNotHandled();

            // A null status leaves the screen as it is, with the progress bar still showing.
            if (saveGameStatus == null)
            {
                return;
            }

            progressBar.setVisibility(View.INVISIBLE);

            // On success the save button stays hidden, as saveTheGame left it, and the saved-games
            // button appears. On failure the save button returns for another try and the status's
            // error text is shown.
            if (saveGameStatus == SaveGameStatus.SUCCESS)
            {
                Toast.makeText(getActivity(), R.string.game_saved, Toast.LENGTH_LONG).show();
                toSavedGamesButton.setVisibility(View.VISIBLE);
            }
            else
            {
                saveButton.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), saveGameStatus.errorString, Toast.LENGTH_SHORT).show();
            }
        });

        fragmentViewModel.getPlaybackState().observe(getViewLifecycleOwner(), event -> {
            Boolean playing = event.getContentIfNotHandled();

            // Only a false state sets both icons back to play. A true or null state leaves the
            // icons the click handlers set.
            if (playing == null || playing)
            {
                return;
            }
            playGuest.setImageResource(R.drawable.button_small_secondreversedplay);
            playHost.setImageResource(R.drawable.button_small_firstplay);
        });

        animateElements();

        animateDudes(guysImage);

    }

    /**
     * The icons change at once, host to stop and guest to play, without waiting for a state. A
     * later false playback state puts both back to play.
     */
    private void playHostRecordClicked(View view)
    {
        mViewModel.playSound(AudioFeedback.CLICK_SMALL);
        fragmentViewModel.togglePlayback();
        playHost.setImageResource(R.drawable.button_small_firststop);
        playGuest.setImageResource(R.drawable.button_small_secondreversedplay);
    }

    private void playGuestRecordClicked(View view)
    {
        mViewModel.playSound(AudioFeedback.CLICK_SMALL);
        fragmentViewModel.toggleGuestPlay();
        playHost.setImageResource(R.drawable.button_small_firstplay);
        playGuest.setImageResource(R.drawable.button_small_secondreversedstop);
    }

    private void animateElements()
    {
        // Cross-fades from the second-player background to the main background over transitionTime
        // milliseconds.
        TransitionDrawable backgroundTransition = new TransitionDrawable(new Drawable[]{
                AppCompatResources.getDrawable(getContext(), R.drawable.background_secondplayer_res),
                AppCompatResources.getDrawable(getContext(), R.drawable.background_main_res)
        });
        backgroundTransition.setCrossFadeEnabled(true);
        background.setBackground(backgroundTransition);

        int transitionTime = 400;
        backgroundTransition.startTransition(transitionTime);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Uses the same 400 ms delay, so the content and figures appear as the crossfade ends.
        mainHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ViewStaticMethods.fadeIn(guysImage);
                contentLayout.setVisibility(View.VISIBLE);
                contentLayout.startAnimation(popAnimation);
                // Confetti and the final sound play only while the game is not yet saved.
                if (!mViewModel.isGameSaved())
                {
                    confettiView.setVisibility(View.VISIBLE);
                    confettiView.startAnimation();
                    mViewModel.playSound(AudioFeedback.FINAL);
                }
            }

        }, transitionTime);
    }


    private void saveTheGame(View view)
    {
        // The save button is hidden while the save runs, so it cannot be tapped twice. The
        // saved-game observer later hides the progress bar and shows one of the two buttons.
        progressBar.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.INVISIBLE);
        mViewModel.saveGame();
    }

    private void startAgainClicked(View view)
    {
        mViewModel.playSound(AudioFeedback.CLICK_BIG);
        mViewModel.restartGame();
    }

    private void savedGamesClicked(View view)
    {
        mViewModel.playSound(AudioFeedback.CLICK_SMALL);
        // Ends the game in the GUEST_FINISH state. What the screen moves to next is decided by
        // whoever observes GameViewModel's state.
        mViewModel.endState(GameViewState.GUEST_FINISH);
    }


    @Override
    public void onDestroyView()
    {
        // fragmentViewModel is null when onCreateView failed, and then no view was created, so
        // there is no view lifecycle to detach from.
        if (fragmentViewModel != null)
        {
            fragmentViewModel.getPlaybackState().removeObservers(getViewLifecycleOwner());
            mViewModel.getSavedGameState().removeObservers(getViewLifecycleOwner());
        }

        super.onDestroyView();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stops playback whenever the screen leaves view, if onCreateView built the view model.
        if (fragmentViewModel != null)
        {
            fragmentViewModel.stopAll();
        }
    }

}
