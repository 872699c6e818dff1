/*
 * Runs the start screen. On resume it sets up billing, fades and slides its buttons and microphone
 * view in, and plays an intro sound. A tap reverses those animations before opening settings, the
 * how-to screen, saved games or the game. Each of those four exits goes through leaveIntro, whose
 * microphone animation end callback starts the next screen. Starting the game needs the
 * record-audio permission: when it is missing the system request is shown, and its result either
 * starts the game without asking again or shows a dialog that links to the app's settings page.
 */
package com.jalvara.inreverse2;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalvara.inreverse2.analytics.InreverseAnalytics;
import com.jalvara.inreverse2.billing.BillingManagerCallback;
import com.jalvara.inreverse2.billing.IBillingManager;
import com.jalvara.inreverse2.ui.main.InreverseApplication;

import javax.inject.Inject;

public class Main extends SystemBarLessActivity implements BillingManagerCallback
{
    LinearLayout bottomButtonsLayout;

    ImageView continuePartyButton;

    ImageView removeAdsButton;
    LinearLayout removeAdsLayout;
    @Inject
    public IBillingManager billingManager;
    @Inject
    public AudioFeedbackService audioFeedbackService;
    /**
     * Runs from every onResume, so billing is set up again each time this screen returns; the
     * activity is passed twice, the second time as the BillingManagerCallback that receives
     * purchase results.
     */
    private void setUpBilling() {
        billingManager.setupBilling(this,this);
    }

    ImageView mainButton;

    MicrophoneView microphone;

    ImageView settingsButton;
    ImageView howtoButton;

    /**
     * Milliseconds, used by every fade and slide here, so the entering and leaving animations run
     * for the same time.
     */
    static final int FADE_DURATION = 500; //how long to fade
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Injection runs first, before super.onCreate and before any listener is attached, so
     * billingManager and audioFeedbackService are set before onResume uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ((InreverseApplication) getApplicationContext()).applicationGraph.injectMain(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game);
        settingsButton = findViewById(R.id.settingsButton);
        howtoButton = findViewById(R.id.howtoButton);
        mainButton = findViewById(R.id.mainButton);
        microphone = findViewById(R.id.microphone);
        continuePartyButton = findViewById(R.id.continuePartyButton);

        removeAdsButton = findViewById(R.id.removeAdsButton);
        removeAdsLayout = findViewById(R.id.removeAdsLayout);

        removeAdsButton.setOnClickListener(this::onRemoveAdsClick);

        bottomButtonsLayout = findViewById(R.id.bottomButtonsLayout);

        settingsButton.setOnClickListener(this::onSettingsClick);
        howtoButton.setOnClickListener(this::onHowtoClick);
        continuePartyButton.setOnClickListener(this::onContinuePartyClick);
        mainButton.setOnClickListener((v) -> {
            startGame(true);
        });
        Log.d("main", "onCreate: ");

        // The remove-ads row starts hidden; in this class only the cancelled-purchase callback
        // makes it visible again.
        removeAdsLayout.setVisibility(View.GONE);

    }

    /**
     * An empty grantResults array, for example an interrupted request, falls into the denied
     * branch. On a grant, startGame(false) goes straight to the game; both denied branches show
     * the same dialog.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // Permission granted, start the game without asking again.

            startGame(false);

        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                showPermissionRationale();
            } else {
                // android:shouldShowRequestPermissionRationale returns false in two cases: The user
                // was asked for permission but declined, or because he unchecked "don't ask again"
                // checkbox. There is no API at this point that tells us which of these cases it is.
                // It would be possible to keep a list of the permissions we asked for to figure out,
                // but it doesn't seem worth the hassle.

                showPermissionRationale();
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    protected void onResume()
    {
        super.onResume();
        setUpBilling();
        showStuff();
        // Registered here and unregistered in onPause, so the microphone listens only while this
        // screen is in the foreground.
        microphone.registerListener();

        audioFeedbackService.playIntro();
        InreverseAnalytics.INSTANCE.logUserPrefs();
        Log.d("main", "onresume");
    }

    protected void onPause()
    {
        microphone.unregisterListener();
        audioFeedbackService.stopIntro();
        super.onPause();
    }

    protected void onStop()
    {
        audioFeedbackService.stopIntro();
        super.onStop();
    }

    private void showStuff()
    {
        fadeInElements();

        microphone.fadeIn();
        microphone.setVisibility(View.VISIBLE);
        // slide the microphone in from above the screen
        microphone.setY(-microphone.height);

        // With a height of 200, setY(-200) places the view 200 px above the parent's top, and
        // translating by +200 brings it back to y = 0. Clearing the listener matters because a
        // ViewPropertyAnimator keeps its listener for later animations, so the end callback set by
        // leaveIntro would otherwise run again and reopen its screen.
        microphone.animate().translationYBy(microphone.height).setDuration(FADE_DURATION).setListener(null);

        View circles = findViewById(R.id.circles);
        circles.setVisibility(View.VISIBLE);
        // Restores the purple drawable, because scale_circles swaps in a different background when
        // the game starts.
        circles.setBackgroundResource(R.drawable.decoration_startbuttoncircles_purple);

    }


    /**
     * Fades the same six views that fadeInElements brings back, so keeping both lists equal is
     * what makes every faded view return on resume.
     */
    void fadeOutElements() {

        fadeOut(mainButton);
        fadeOut(bottomButtonsLayout);
        fadeOut(findViewById(R.id.archive_button_text));
        fadeOut(continuePartyButton);
        fadeOut(findViewById(R.id.circles));
        fadeOut(findViewById(R.id.secondcircles));

    }
    void fadeInElements() {
        fadeIn(mainButton);
        fadeIn(bottomButtonsLayout);

        fadeIn(findViewById(R.id.archive_button_text));
        fadeIn(continuePartyButton);
        fadeIn(findViewById(R.id.circles));
        fadeIn(findViewById(R.id.secondcircles));

    }


    public void onSettingsClick(View v) {
        audioFeedbackService.stopIntro();
        leaveIntro(() -> startActivity(new Intent(getApplicationContext(), Settings.class)));
    }

    public void onContinuePartyClick(View v) {
        audioFeedbackService.stopIntro();
        audioFeedbackService.playAudio(AudioFeedback.CLICK_SMALL);

        leaveIntro(() -> startActivity(new Intent(getApplicationContext(),com.jalvara.inreverse2.SavedGamesActivity.class)));
    }

    public void onHowtoClick(final View v) {
        audioFeedbackService.stopIntro();
        leaveIntro(()-> {
            startActivity(new Intent(getApplicationContext(), HowToActivity.class));
        });

    }

    /**
     * The microphone slides up by its height while the other elements fade. Both use
     * FADE_DURATION, so by the time the microphone's end callback hides it and runs next, the
     * other fades have finished too.
     */
    void leaveIntro(final Runnable next)
    {
        microphone.fadeOut();
        fadeOutElements();
        // translationY is absolute, unlike translationYBy in showStuff, so the view ends one
        // height above its layout position whatever offset it had before.
        microphone.animate()
                .translationY(-microphone.height)
                .setDuration(FADE_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        microphone.setVisibility(View.GONE);
                        next.run();
                    }
                });
    }

    public void onRemoveAdsClick(View v) {

        billingManager.removeAds(this);

    }

    private void requestPermissionsStuff() {

        // The answer arrives in onRequestPermissionsResult, which reads only grantResults[0],
        // matching the single permission asked for here.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                1);

    }

    /**
     * requestPermission is true for a tap and false right after a grant. With false the request is
     * never shown, even without permission, so callers pass false only once it has been granted.
     */
    private void startGame(boolean requestPermission) {
        // The click sound plays before the check, so it also sounds when only the permission
        // request appears.
        audioFeedbackService.playAudio(AudioFeedback.CLICK_BIG);

        boolean havePermissions = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;

        if (requestPermission && !havePermissions) {
            requestPermissionsStuff();
        } else {
            scale_circles();

            final Intent i = new Intent(getApplicationContext(), GameActivity.class);
            leaveIntro(()->{
                // The intro keeps playing through the exit animation and stops only when the game
                // activity is started.
                audioFeedbackService.stopIntro();
                startActivity(i);}
                );

        }
    }

    /**
     * The view animation keeps drawing the circles while it runs, even though visibility is set to
     * INVISIBLE right after starting it, so they show during the scale and stay hidden once it
     * ends.
     */
    void scale_circles()
    {
        View v;

        v = findViewById(R.id.circles);
        v.setVisibility(View.VISIBLE);
        v.setBackgroundResource(R.drawable.decoration_startbuttoncircles);
        Animation anim_circles_scale = AnimationUtils.loadAnimation(this,R.anim.scale_circles);
        v.startAnimation(anim_circles_scale);
        v.setVisibility(View.INVISIBLE);
    }



    private void showPermissionRationale()
    {
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_mic_rationale_title)
                .setMessage(R.string.permission_mic_rationale_text)
                .setPositiveButton(R.string.permission_mic_rationale_btn_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", Main.this.getPackageName(), null);
                        intent.setData(uri);
                        // Request code 1000 only reaches onActivityResult, which just logs it. On
                        // return onResume runs again, and the user has to tap the main button to
                        // retry.
                        startActivityForResult(intent, 1000);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * Disabling the view first means taps are ignored during the fade. The view stays VISIBLE at
     * alpha 0 and keeps its place in the layout.
     */
    ViewPropertyAnimator fadeOut(View v)
    {

        v.setClickable(false);
        v.setEnabled(false);
        return v.animate()
                    .alpha(0.0f)
                    .setDuration(FADE_DURATION)
                    .setListener(null);
    }

    /**
     * Setting VISIBLE is needed for views hidden elsewhere, such as the circles that scale_circles
     * leaves INVISIBLE.
     */
    ViewPropertyAnimator fadeIn(View v)
    {

            v.setVisibility(View.VISIBLE);
            v.setClickable(true);
            v.setEnabled(true);
            return v.animate()
                    .alpha(1.0f)
                    .setDuration(FADE_DURATION);
    }

    /**
     * Posting through runOnUiThread keeps the view change on the UI thread, whatever thread the
     * billing callback arrives on.
     */
    @Override
    public void BillingManagerCompletedPurchase(IBillingManager sender, String sku) {
        runOnUiThread(()-> removeAdsLayout.setVisibility(View.GONE));
    }


    @Override
    public void BillingManagerCancelledPurchase(IBillingManager sender, String sku) {
        runOnUiThread(()-> removeAdsLayout.setVisibility(View.VISIBLE));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent res) {
        Log.d("Activity:", "Activity result" + resultCode + " data " + res + " request code " + requestCode);
        super.onActivityResult(requestCode, resultCode, res);
    }
}
