/*
 * Builds view models from a supplied creator, so a ViewModelProvider can get one that needs
 * constructor arguments.
 */
package com.jalvara.inreverse2.ui.main.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
open class GenericViewModelFactory<T : GameSessionViewModelBase>(
        private val creator: () -> T) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // creator runs once, for the instance that is checked and returned.
        val model = creator()
        // Fails with IllegalArgumentException when the requested class is not a supertype of the
        // instance the creator built.
        if (modelClass.isAssignableFrom(model.javaClass)) {
            return model as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
