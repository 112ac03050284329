package com.renvavio.pos

import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource

/**
 * Robolectric gives every test a new Application, but androidx.lifecycle keeps the first one in
 * its static AndroidViewModelFactory; forgetting it before the activity starts gives MainActivity's
 * view model this test's Application (and so this test's saved session).
 */
class FreshViewModelFactory : ExternalResource() {
    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }
            .set(null, null)
    }
}
