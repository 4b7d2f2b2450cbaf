/*
 * Turns process-wide lifecycle start and stop events into foreground and background callbacks, and
 * reports only real changes. The start and stop methods hop to the main thread because the process
 * lifecycle accepts observers there. Once registered, onStart and onStop compare against the last
 * event seen and call onAppFocusChanged only when it differs.
 */
package co.minelor.platform

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import co.minelor.platform.models.AppFocusState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AppFocusStateHelper(val onAppFocusChanged: (AppFocusState) -> Unit) :
    DefaultLifecycleObserver {

    /**
     * Starting at ON_START means the catch-up start event, delivered on registering while the app
     * is visible, is swallowed, so the first callback is normally Background.
     */
    private var internalLifecycleEvent = Lifecycle.Event.ON_START

    suspend fun startListening() {
        withContext(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@AppFocusStateHelper)
        }
    }

    suspend fun stopListening() {
        withContext(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this@AppFocusStateHelper)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        if (internalLifecycleEvent != Lifecycle.Event.ON_START) {
            internalLifecycleEvent = Lifecycle.Event.ON_START
            onAppFocusChanged(AppFocusState.Foreground)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        if (internalLifecycleEvent != Lifecycle.Event.ON_STOP) {
            internalLifecycleEvent = Lifecycle.Event.ON_STOP
            onAppFocusChanged(AppFocusState.Background)
        }
    }

}
