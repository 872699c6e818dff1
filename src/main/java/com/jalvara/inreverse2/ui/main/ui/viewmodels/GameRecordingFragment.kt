/*
 * Pairs the current fragment's index with the total fragment count.
 */
package com.jalvara.inreverse2.ui.main.ui.viewmodels

data class GameRecordingFragment(val currentFragment: Int, val totalFragments: Int)
