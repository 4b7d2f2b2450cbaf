/*
 * Broadcasts checkout events to whoever is collecting events at that moment, with no replay for
 * later subscribers.
 */
package com.cyteria.checkout.events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Event bus carrying checkout open/close and modal events.
 */
class FlexEventBus {
    sealed class Event {
        data class ModalEventReceived(val event: ModalEvent) : Event()
        data object CheckoutOpen : Event()
        data object CheckoutClose : Event()
    }

    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 16)
    val events: SharedFlow<Event> = _events.asSharedFlow()

    fun send(event: Event) {
        // Never suspends: with no collectors the event is lost, and when all 16 extra slots are
        // full it is dropped.
        _events.tryEmit(event)
    }
}
