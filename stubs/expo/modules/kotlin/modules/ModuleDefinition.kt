/* Stand-in for Expo (the host; no JavaScript runtime runs here): see com.facebook.react.ReactHost and the README. */
package expo.modules.kotlin.modules

import android.app.Activity
import android.content.Context
import android.view.View
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.OnActivityResultPayload
import expo.modules.kotlin.Promise
import expo.modules.kotlin.activityresult.ActivityResultsRegistrar
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/** A function exported to JavaScript: its parameter types (the host converts JSON to them) and its body. */
class ExportedFunction(val name: String, val async: Boolean, val types: List<KType>, val body: suspend (List<Any?>, Promise?) -> Any?) {
    /** A trailing Promise parameter is not sent by JavaScript: the host hands its own. */
    val takesPromise get() = types.lastOrNull()?.classifier == Promise::class
}

class ViewDefinition(val viewClass: KClass<out View>) {
    val props = mutableMapOf<String, Pair<KType, (View, Any?) -> Unit>>()
    val functions = mutableMapOf<String, ExportedFunction>()
    val events = mutableListOf<String>()

    fun create(context: Context, appContext: AppContext): View =
        viewClass.java.getDeclaredConstructor(Context::class.java, AppContext::class.java)
            .apply { isAccessible = true }.newInstance(context, appContext)
}

class ModuleDefinitionData {
    /**
     * Without a Name call the module keeps this empty name in this stub, whereas Expo infers the
     * name from the module's class.
     */
    var name: String = ""
    val functions = mutableMapOf<String, ExportedFunction>()
    val events = mutableListOf<String>()
    val views = mutableListOf<ViewDefinition>()
    val onActivityResult = mutableListOf<(Activity, OnActivityResultPayload) -> Unit>()
    val activityContracts = mutableListOf<ActivityResultsRegistrar.() -> Unit>()
}

class AsyncFunctionBuilder(val name: String, val functions: MutableMap<String, ExportedFunction>)

@Suppress("FunctionName")
open class FunctionsBuilder(val functions: MutableMap<String, ExportedFunction>, val events: MutableList<String>) {
    fun Events(vararg names: String) { events += names }

    fun add(name: String, async: Boolean, types: List<KType>, body: suspend (List<Any?>, Promise?) -> Any?) {
        functions[name] = ExportedFunction(name, async, types, body)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> arg(args: List<Any?>, promise: Promise?, i: Int, types: List<KType>): T =
        (if (types[i].classifier == Promise::class) promise else args[i]) as T

    /**
     * Functions here take at most two parameters and async functions at most three, whereas Expo's
     * own builders have overloads for up to eight parameters.
     */
    inline fun <reified R> Function(name: String, crossinline body: () -> R) =
        add(name, false, emptyList()) { _, _ -> body() }
    // one-parameter forms as member extensions: a lambda without parameters then picks the zero-parameter form
    inline fun <reified R, reified P0> FunctionsBuilder.Function(name: String, crossinline body: (P0) -> R) =
        listOf(typeOf<P0>()).let { t -> add(name, false, t) { a, p -> body(arg(a, p, 0, t)) } }
    inline fun <reified R, reified P0, reified P1> Function(name: String, crossinline body: (P0, P1) -> R) =
        listOf(typeOf<P0>(), typeOf<P1>()).let { t -> add(name, false, t) { a, p -> body(arg(a, p, 0, t), arg(a, p, 1, t)) } }

    fun AsyncFunction(name: String) = AsyncFunctionBuilder(name, functions)
    inline fun <reified R> AsyncFunction(name: String, crossinline body: () -> R) =
        add(name, true, emptyList()) { _, _ -> body() }
    inline fun <reified R, reified P0> FunctionsBuilder.AsyncFunction(name: String, crossinline body: (P0) -> R) =
        listOf(typeOf<P0>()).let { t -> add(name, true, t) { a, p -> body(arg(a, p, 0, t)) } }
    inline fun <reified R, reified P0, reified P1> AsyncFunction(name: String, crossinline body: (P0, P1) -> R) =
        listOf(typeOf<P0>(), typeOf<P1>()).let { t -> add(name, true, t) { a, p -> body(arg(a, p, 0, t), arg(a, p, 1, t)) } }
    inline fun <reified R, reified P0, reified P1, reified P2> AsyncFunction(name: String, crossinline body: (P0, P1, P2) -> R) =
        listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>()).let { t ->
            add(name, true, t) { a, p -> body(arg(a, p, 0, t), arg(a, p, 1, t), arg(a, p, 2, t)) }
        }
}

@Suppress("FunctionName")
class ViewDefinitionBuilder<V : View>(val definition: ViewDefinition) : FunctionsBuilder(definition.functions, definition.events) {
    @Suppress("UNCHECKED_CAST")
    inline fun <reified T> Prop(name: String, noinline body: (V, T) -> Unit) {
        definition.props[name] = typeOf<T>() to { v, value -> body(v as V, value as T) }
    }
}

@Suppress("FunctionName")
class ModuleDefinitionBuilder(val data: ModuleDefinitionData) : FunctionsBuilder(data.functions, data.events) {
    fun Name(name: String) { data.name = name }

    fun <V : View> View(viewClass: KClass<V>, body: ViewDefinitionBuilder<V>.() -> Unit) {
        data.views += ViewDefinition(viewClass).also { ViewDefinitionBuilder<V>(it).body() }
    }

    fun OnActivityResult(body: (Activity, OnActivityResultPayload) -> Unit) { data.onActivityResult += body }

    fun RegisterActivityContracts(body: ActivityResultsRegistrar.() -> Unit) { data.activityContracts += body }
}

@Suppress("FunctionName")
fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionData().also { ModuleDefinitionBuilder(it).block() }
