/*
 * Stand-in for React Native's host (no JavaScript runtime runs here): see README, "Stand-ins".
 * It creates every package's native modules and view managers and the Expo modules, and does what JavaScript would:
 * calls a method by the module's JS name with JSON arguments (promises are recorded), creates views by name with props,
 * and hands events emitted to JavaScript to its listeners.
 */
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import expo.modules.ExpoModulesPackage
import expo.modules.kotlin.modules.ExportedFunction
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ViewDefinition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * React Native's own ReactHost is an interface backed by a JavaScript runtime. This class is built
 * directly from a context and packages and runs no JavaScript. It adds call, createView,
 * updateProps, viewCommand and the events list so Kotlin code can do what JavaScript would.
 */
class ReactHost(context: Context, val packages: List<ReactPackage>) {
    val reactContext = ReactApplicationContext(context)
    private val nativeModules = mutableMapOf<String, NativeModule>()
    private val viewManagers = mutableMapOf<String, ViewManager<View, *>>()
    private val expoPackage = packages.filterIsInstance<ExpoModulesPackage>().firstOrNull()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var nextTag = 1

    /** Every event emitted to JavaScript, in order (name, payload as plain maps and lists). */
    val events = mutableListOf<Pair<String, Any?>>()

    init {
        reactContext.addEventSink { name, data -> events += name to plain(data) }
        @Suppress("UNCHECKED_CAST")
        for (p in packages) {
            p.createNativeModules(reactContext).forEach { nativeModules[it.name] = it }
            p.createViewManagers(reactContext).forEach { viewManagers[it.name] = it as ViewManager<View, *> }
        }
        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = setCurrentActivity(activity)
            override fun onActivityDestroyed(activity: Activity) {
                if (reactContext.currentActivity === activity) reactContext.currentActivity = null
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    val expoModules: List<Module> get() = expoPackage?.modules(reactContext) ?: emptyList()

    fun setCurrentActivity(activity: Activity) { reactContext.currentActivity = activity }

    /** Listens to events emitted to JavaScript. */
    fun addEventListener(listener: (String, Any?) -> Unit) = reactContext.addEventSink { n, d -> listener(n, plain(d)) }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        reactContext.onActivityResult(activity, requestCode, resultCode, data)
        expoPackage?.appContext?.onActivityResult(activity, requestCode, resultCode, data)
    }

    /** The outcome of a call: the return value, or the promise's settlement once it comes. */
    class Call : com.facebook.react.bridge.Promise, expo.modules.kotlin.Promise {
        var settled = false; private set
        var value: Any? = null; private set
        var errorCode: String? = null; private set
        var errorMessage: String? = null; private set
        var onSettled: ((Call) -> Unit)? = null

        private fun settle(v: Any?, code: String?, message: String?) {
            if (settled) return
            settled = true; value = plain(v); errorCode = code; errorMessage = message
            onSettled?.invoke(this)
        }
        override fun resolve(value: Any?) = settle(value, null, null)
        override fun reject(code: String, message: String?, cause: Throwable?) = settle(null, code, message ?: cause?.message)
        override fun reject(code: String, message: String) = reject(code, message, null)
        override fun reject(code: String, throwable: Throwable) = reject(code, throwable.message, throwable)
        override fun reject(throwable: Throwable) = reject("EUNSPECIFIED", throwable.message, throwable)
        val rejected get() = errorCode != null
        override fun toString() = when {
            !settled -> "pending"
            rejected -> "rejected $errorCode: $errorMessage"
            else -> "resolved ${Json.encodeToString(JsonElement.serializer(), toJson(value))}"
        }
    }

    /** Calls `module.method` as JavaScript does, with arguments given as JSON values. */
    fun call(moduleName: String, method: String, args: List<JsonElement> = emptyList()): Call {
        nativeModules[moduleName]?.let { return callNative(it, method, args) }
        val module = expoModules.firstOrNull { it.definitionData.name == moduleName }
            ?: throw IllegalArgumentException("No native module named $moduleName")
        val fn = module.definitionData.functions[method]
            ?: throw IllegalArgumentException("$moduleName has no function $method")
        return callExpo(fn, null, args)
    }

    private fun callNative(module: NativeModule, name: String, args: List<JsonElement>): Call {
        // The method is invoked by reflection on the caller's thread, before call returns. React
        // Native instead queues asynchronous @ReactMethod calls onto its native modules thread.
        val m: Method = module.javaClass.methods.firstOrNull { it.name == name && it.isAnnotationPresent(ReactMethod::class.java) }
            ?: throw IllegalArgumentException("${module.name} has no method $name")
        val call = Call()
        var i = 0
        val params = m.parameterTypes.map { t ->
            if (t == com.facebook.react.bridge.Promise::class.java) call
            else fromJson(args.getOrElse(i++) { JsonNull }, t)
        }
        if (i < args.size) throw IllegalArgumentException("${module.name}.$name takes $i arguments, got ${args.size}")
        try {
            val result = m.invoke(module, *params.toTypedArray())
            // Any non-void return resolves the Call, and a void method with no Promise parameter
            // resolves it with null. In React Native only isBlockingSynchronousMethod methods hand
            // a return value to JavaScript.
            if (m.returnType != Void.TYPE) call.resolve(result)
            else if (params.none { it === call }) call.resolve(null)
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
        return call
    }

    private fun callExpo(fn: ExportedFunction, view: View?, args: List<JsonElement>): Call {
        val call = Call()
        val types = if (view != null) fn.types.drop(1) else fn.types
        val sent = if (fn.takesPromise) types.dropLast(1) else types
        if (args.size > sent.size) throw IllegalArgumentException("${fn.name} takes ${sent.size} arguments, got ${args.size}")
        val values = sent.mapIndexed { i, t -> fromJson(args.getOrElse(i) { JsonNull }, t) }
        val all = listOfNotNull(view) + values + if (fn.takesPromise) listOf(call) else emptyList()
        if (!fn.async) {
            call.resolve(kotlinx.coroutines.runBlocking { fn.body(all, call) })
            return call
        }
        scope.launch {
            try {
                val r = fn.body(all, call)
                if (!fn.takesPromise) call.resolve(r)
            } catch (e: Throwable) {
                call.reject("ERR_${e.javaClass.simpleName}", e.message, e)
            }
        }
        return call
    }

    /** A view created by JavaScript, with what the host needs to update it. */
    class MountedView(val name: String, val view: View, internal val manager: ViewManager<View, *>?, internal val definition: ViewDefinition?)

    /** Creates a view by its JS name (a view manager's name, an Expo view's class name, or a module's name for its first view) with props. */
    fun createView(name: String, themedContext: Context, props: Map<String, JsonElement>): MountedView {
        val tag = nextTag++
        val manager = viewManagers[name]
        val mounted = if (manager != null) {
            MountedView(name, manager.createView(tag, ThemedReactContext(reactContext, themedContext)), manager, null)
        } else {
            val def = expoModules.flatMap { m -> m.definitionData.views.map { m to it } }
                .firstOrNull { (m, v) -> v.viewClass.simpleName == name || (m.definitionData.name == name && v === m.definitionData.views.first()) }
                ?.second ?: throw IllegalArgumentException("No view named $name")
            MountedView(name, def.create(themedContext, expoPackage!!.appContext!!).apply { id = tag }, null, def)
        }
        updateProps(mounted, props)
        return mounted
    }

    fun updateProps(mounted: MountedView, props: Map<String, JsonElement>) {
        props.forEach { (key, value) ->
            if (mounted.manager != null) {
                mounted.manager.updateProperty(mounted.view, key, bridgeValue(value))
            } else {
                val (type, setter) = mounted.definition!!.props[key] ?: throw IllegalArgumentException("${mounted.name} has no prop $key")
                setter(mounted.view, fromJson(value, type))
            }
        }
    }

    /** Mounts a view created by JavaScript as another's child, as the UI manager does. */
    fun addChild(parent: MountedView, child: MountedView) = (parent.view as android.view.ViewGroup).addView(child.view, -1)

    /** A command (view manager) or a view function (Expo) called through a view reference. */
    fun viewCommand(mounted: MountedView, command: String, args: List<JsonElement>): Call {
        if (mounted.manager != null) {
            mounted.manager.receiveCommand(mounted.view, command, JavaOnlyArray.from(args.map(::plainJson)))
            return Call().apply { resolve(null) }
        }
        val fn = mounted.definition!!.functions[command] ?: throw IllegalArgumentException("${mounted.name} has no function $command")
        return callExpo(fn, mounted.view, args)
    }

    companion object {
        fun plainJson(e: JsonElement): Any? = when (e) {
            is JsonNull -> null
            is JsonObject -> e.mapValues { plainJson(it.value) }
            is JsonArray -> e.map(::plainJson)
            is JsonPrimitive -> if (e.isString) e.content else e.booleanOrNull ?: e.doubleOrNull
        }

        fun bridgeValue(e: JsonElement): Any? = when (val v = plainJson(e)) {
            is Map<*, *> -> JavaOnlyMap.from(@Suppress("UNCHECKED_CAST") (v as Map<String, Any?>))
            is List<*> -> JavaOnlyArray.from(v)
            else -> v
        }

        private fun fromJson(e: JsonElement, t: Class<*>): Any? {
            val v = plainJson(e)
            return when (t) {
                ReadableMap::class.java -> (bridgeValue(e) as? ReadableMap)
                ReadableArray::class.java -> (bridgeValue(e) as? ReadableArray)
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> (v as Number?)?.toInt()
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> (v as Number?)?.toDouble()
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> (v as Number?)?.toFloat()
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> v as Boolean?
                String::class.java -> v as String?
                else -> v
            }
        }

        private fun fromJson(e: JsonElement, t: KType): Any? {
            val v = plainJson(e)
            if (v == null) {
                if (!t.isMarkedNullable) throw IllegalArgumentException("null given for a value of type $t")
                return null
            }
            return when (t.classifier as? KClass<*>) {
                Int::class -> (v as Number).toInt()
                Long::class -> (v as Number).toLong()
                Float::class -> (v as Number).toFloat()
                Double::class -> (v as Number).toDouble()
                List::class -> (v as List<*>).let { list ->
                    val item = t.arguments.firstOrNull()?.type
                    if (item == null) list else (e as JsonArray).map { fromJson(it, item) }
                }
                else -> v
            }
        }

        /** Bridge values (maps, arrays, numbers) back to plain Kotlin values. */
        fun plain(v: Any?): Any? = when (v) {
            is ReadableMap -> v.toHashMap().mapValues { plain(it.value) }
            is ReadableArray -> v.toArrayList().map(::plain)
            is Map<*, *> -> v.entries.associate { it.key.toString() to plain(it.value) }
            is List<*> -> v.map(::plain)
            else -> v
        }

        fun toJson(v: Any?): JsonElement = when (v) {
            null, Unit -> JsonNull
            is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to toJson(it.value) })
            is List<*> -> JsonArray(v.map(::toJson))
            is Array<*> -> JsonArray(v.map(::toJson))
            is Number -> JsonPrimitive(v)
            is Boolean -> JsonPrimitive(v)
            else -> JsonPrimitive(v.toString())
        }
    }
}
