/*
 * Button that shows when it is disabled by fading its background: setEnabled runs the normal
 * enable logic, then sets the background drawable's alpha.
 */
package com.jalvara.inreverse2.ui.main;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class TintedButton extends AppCompatButton {
    public TintedButton(Context context) {super(context);}
    public TintedButton(Context context, AttributeSet attrs) {super(context, attrs);}
    public TintedButton(Context context, AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        // 255 is fully opaque and 128 is about half, so a disabled button's background looks
        // dimmed.
        if (isEnabled) {
            getBackground().setAlpha(255);
        } else {
            getBackground().setAlpha(128);
        }
    }

}
