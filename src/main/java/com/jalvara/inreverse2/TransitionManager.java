/*
 * Cross-fades a view's background from its current drawable to a resource drawable, then leaves
 * the resource drawable as the plain background. doInBackground loads the drawables off the UI
 * thread and posts the start of the fade to the handler. It then waits transitionTime milliseconds
 * and posts the final swap, so the handler must run on the view's thread. Only the first Params
 * passed to execute is used.
 */
package com.jalvara.inreverse2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;

public class TransitionManager extends AsyncTask<TransitionManager.Params, Void, Void> {
    public static class Params{
        public View targetView;
        public int targetImageRes;
        public int transitionTime;
        public Params(View targetView, int targetImageRes, int transitionTime){
            this.targetView = targetView;
            this.targetImageRes = targetImageRes;
            this.transitionTime = transitionTime;
        }
    }
    Params params;
    /**
     * Index 0 holds the current background and index 1 the target; TransitionDrawable fades from
     * the first to the second.
     */
    Drawable[] transitionDrawables = new Drawable[2];
    TransitionDrawable transitionBackground;
    Handler h;
    Context context;

    public TransitionManager(Context context, Handler h){
        this.context = context;
        this.h = h;
    }



    @Override
    protected Void doInBackground(Params... p){
        params = p[0];
        transitionDrawables[0] = params.targetView.getBackground();
        // The theme-aware getDrawable overload exists from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) transitionDrawables[1] = context.getResources().getDrawable(params.targetImageRes);
        else transitionDrawables[1] = context.getResources().getDrawable(params.targetImageRes, context.getTheme());
        transitionBackground = new TransitionDrawable(transitionDrawables);
        h.post(new Runnable() {
            @Override
            public void run(){
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) params.targetView.setBackgroundDrawable(transitionBackground);
                else params.targetView.setBackground(transitionBackground);
                transitionBackground.startTransition(params.transitionTime);
            }
        });
        // The timed wait serves as a pause of transitionTime milliseconds; an interrupt is only
        // logged and ends the pause early.
        try {
            synchronized(this){ // lock is acquired here
                wait(params.transitionTime);
            }
        } catch (InterruptedException e) {e.printStackTrace();}
        // Swaps the finished TransitionDrawable for the target drawable alone.
        h.post(new Runnable() {
            @Override
            public void run(){
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) params.targetView.setBackgroundDrawable(transitionDrawables[1]);
                else params.targetView.setBackground(transitionDrawables[1]);
            }
        });
        return null;
    }
}
