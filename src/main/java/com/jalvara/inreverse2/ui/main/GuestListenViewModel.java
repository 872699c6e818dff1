/*
 * Empty ViewModel subclass that adds no state or behavior of its own.
 */
package com.jalvara.inreverse2.ui.main;

import androidx.lifecycle.ViewModel;

public class GuestListenViewModel extends ViewModel {
}
