/* Stand-in for Expo (the host; no JavaScript runtime runs here): see com.facebook.react.ReactHost and the README. */
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

/** A view's event to JavaScript, named after the property; the host's listeners get it with the view's id. */
class ViewEventDelegate<T> {
    operator fun getValue(thisRef: ExpoView, property: KProperty<*>): ViewEventCallback<T> =
        ViewEventCallback(property.name, thisRef)
}

class ViewEventCallback<T>(private val name: String, private val view: ExpoView) {
    operator fun invoke(arg: T) {
        view.appContext.reactContext.emitToJS(name, mapOf("target" to view.id, "data" to arg))
    }
}

@Suppress("FunctionName")
fun EventDispatcher(): ViewEventDelegate<Map<String, Any?>> = ViewEventDelegate()
