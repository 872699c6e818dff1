/*
 * Shows the screen where the phone is handed to the guest: the characters and hint fade in and the
 * play button pops in. Pressing the button plays a click and fades them out. Once the button's
 * fade completes, it ends the PASS_TO_GUEST state in the activity-scoped GameViewModel.
 */
package com.jalvara.inreverse2.ui.main.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import androidx.lifecycle.ViewModelProvider;

import com.jalvara.inreverse2.AudioFeedback;
import com.jalvara.inreverse2.R;
import com.jalvara.inreverse2.Utils.ViewStaticMethods;
import com.jalvara.inreverse2.ui.main.GameViewModel;
import com.jalvara.inreverse2.ui.main.GameViewState;

public class GamePassToGuestFragment extends NonRestoringGameFragmentBase {

    private ImageButton playButton;
    private GameViewModel mViewModel;
    private View dudesImage;
    private Animation popAnimation;
    private View hintView;

    public static GamePassToGuestFragment newInstance() {
        return new GamePassToGuestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Activity-scoped, so this is the same GameViewModel instance the other game screens
        // share; its hash code is logged.
        mViewModel = new ViewModelProvider(requireActivity()).get(GameViewModel.class);

        View view = inflater.inflate(R.layout.fragment_game_pass_to_guest, container, false);
        Log.d("gameviewModel", String.valueOf(mViewModel.hashCode()));

        dudesImage = view.findViewById(R.id.guysImage1);
        hintView = view.findViewById(R.id.hintLayout);
        playButton = view.findViewById(R.id.mainButton);
        playButton.setOnClickListener(this::passToGuestButtonClicked);
        popAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_translated_third_bottom);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewStaticMethods.fadeIn(dudesImage);
        ViewStaticMethods.fadeIn(hintView);
        playButton.startAnimation(popAnimation);
        animateDudes(dudesImage);
    }

    /**
     * Only the button's fade carries the callback; the image and hint fades run alongside it.
     */
    public void passToGuestButtonClicked(View v) {
        mViewModel.playSound(AudioFeedback.CLICK_BIG);
        ViewStaticMethods.fadeOut(dudesImage);
        ViewStaticMethods.fadeOut(hintView);
        ViewStaticMethods.fadeOut(playButton, () -> {
            mViewModel.endState(GameViewState.PASS_TO_GUEST);
        });
        Log.d("GameHostRecording", "recButtonClick: ");
    }
}
