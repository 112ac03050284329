package com.renvavio.pos

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (where view-model work resumes) until [condition] holds. */
fun awaitOnMain(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
