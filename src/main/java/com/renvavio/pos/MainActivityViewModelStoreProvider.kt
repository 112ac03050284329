/*
 * Acts as a function that returns the wrapped activity's ViewModelStore each time it is invoked.
 */
package com.renvavio.pos

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MainActivityViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
