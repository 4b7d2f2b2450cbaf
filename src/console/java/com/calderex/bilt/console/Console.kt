/*
 * Runs the app from a terminal. Console.main hands its arguments to ConsoleRun through system
 * properties and runs it as a JUnit test, so Robolectric supplies the Android runtime. ConsoleRun
 * either runs one example object by reflection, or starts StubServer, MainApplication's host and
 * MainActivity and then reads commands from standard input until end of input. The fields set up
 * in run() (host, main, root) and the `mounted` map, the `launched` stack and `pendingSystem`
 * carry state from one command to the next. After each command, idle() turns the main looper and
 * hands finished activities' results back to their callers.
 */
package com.calderex.bilt.console

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.calderex.bilt.MainActivity
import com.calderex.bilt.MainApplication
import com.facebook.react.ReactHost
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The app's console: starts MainApplication and MainActivity under Robolectric, builds the host, starts the stand-in
 * servers, then reads typed lines and prints what comes back (see README). With an example name it runs that library
 * example instead.
 */
object Console {
    /**
     * JUnitCore cannot pass arguments to a test, so main stores them in system properties and
     * ConsoleRun.run reads them back.
     */
    @JvmStatic
    fun main(args: Array<String>) {
        // With no arguments the example name is empty, and run() opens the command loop instead of
        // an example.
        System.setProperty("console.example", args.firstOrNull() ?: "")
        // The remaining arguments are joined with a NUL character so that arguments with spaces
        // stay whole, for example `seam a b` gives example "seam" and args ["a", "b"]; run() drops
        // empty pieces, so an empty argument is lost.
        System.setProperty("console.args", args.drop(1).joinToString("\u0000"))
        val result = JUnitCore.runClasses(ConsoleRun::class.java)
        result.failures.forEach { println("error: ${it.exception}") }
        // The exit code is 1 when the test fails, such as from an exception in an example or in
        // setup; errors inside single commands are caught in run() and do not fail it.
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConsoleRun {
    private lateinit var host: ReactHost
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var root: FrameLayout
    /**
     * Views made by the `view` command, keyed by their view id; `props`, `command` and a `view`
     * with a parent look them up here.
     */
    private val mounted = mutableMapOf<Int, ReactHost.MountedView>()

    /** Activities started by `launch`, with who asked and for which request. */
    private class Launched(val controller: ActivityController<out Activity>, val caller: Activity, val intent: Intent, val requestCode: Int)
    /**
     * Stack of activities started through `launch`; the last entry is the front screen, and
     * deliverFinished pops from that end.
     */
    private val launched = ArrayDeque<Launched>()

    @Test
    fun run() {
        val example = System.getProperty("console.example").orEmpty()
        val args = System.getProperty("console.args").orEmpty().split('\u0000').filter { it.isNotEmpty() }
        // The example path skips the server, host and activity setup below.
        if (example.isNotEmpty()) return runExample(example, args)
        StubServer.start()
        val app = RuntimeEnvironment.getApplication() as MainApplication
        host = app.reactHost
        host.addEventListener { name, data -> println("event $name ${ReactHost.toJson(data)}") }
        // setup() takes MainActivity through create, start and resume before any command runs.
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A bare FrameLayout becomes the activity's content, and every top-level mounted view is
        // added to it at full size.
        root = FrameLayout(main.get()).also { main.get().setContentView(it) }
        println("ready: MainActivity in front, stand-in servers at ${StubServer.baseUrl}")
        // Lines are read until end of input; blank lines and lines starting with # are skipped
        // without output.
        System.`in`.bufferedReader().lineSequence().forEach { line ->
            if (line.isBlank() || line.trimStart().startsWith("#")) return@forEach
            println("> $line")
            try {
                command(line.trim())
            } catch (e: Throwable) {
                println("error: ${e.javaClass.simpleName}: ${e.message}")
            }
            // Lets posted work, events and pending calls print their output before the next
            // command is read.
            idle(300)
        }
    }

    private fun runExample(name: String, args: List<String>) {
        // For example "auth" loads com.calderex.bilt.console.examples.AuthExample; the example
        // must be a Kotlin object, reached through its INSTANCE field.
        val cls = Class.forName("com.calderex.bilt.console.examples.${name.replaceFirstChar { it.uppercase() }}Example")
        val instance = cls.getField("INSTANCE").get(null)
        cls.getMethod("run", List::class.java).invoke(instance, args)
    }

    private fun command(line: String) {
        // The command is the first word; `rest` is everything after the first space, or empty when
        // there is none.
        val word = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "").trim()
        when (word) {
            "view" -> {
                // Form `view <name> [props] [parentId]`, for example `view Button {"title":"Go"}
                // 12` mounts Button inside the view with id 12.
                val parts = splitJson(rest)
                val name = parts[0]
                val props = parts.getOrElse(1) { "{}" }
                val m = host.createView(name, main.get(), Json.parseToJsonElement(props).jsonObject)
                val parent = parts.getOrNull(2)?.let(::mounted)
                if (parent != null) host.addChild(parent, m)
                else root.addView(m.view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                mounted[m.view.id] = m
                println("mounted $name as view ${m.view.id}" + (parent?.let { " in view ${it.view.id}" } ?: ""))
            }
            "props" -> {
                // Form `props <id> <json>`: the id is a view id printed when the view was mounted.
                val m = mounted(rest.substringBefore(' '))
                host.updateProps(m, Json.parseToJsonElement(rest.substringAfter(' ')).jsonObject)
                println("updated view ${m.view.id}")
            }
            "command" -> {
                val parts = splitJson(rest)
                // Form `command <id> <name> [args...]`; each argument after the name is parsed as
                // a JSON value.
                show(host.viewCommand(mounted(parts[0]), parts[1], parts.drop(2).map(Json::parseToJsonElement)))
            }
            "tap" -> {
                // `tap` takes a resource id name such as `login_button`, not a numeric view id.
                val view = findView(rest) ?: return println("error: no view with id $rest")
                view.performClick()
                println("tapped $rest")
            }
            "launch" -> launch()
            "result" -> result(rest)
            "page" -> page(rest)
            "shot" -> shot(rest)
            "wait" -> idle(rest.toLong())
            else -> {
                // Any other word must be `module.method`; the first dot splits it, so `A.b.c`
                // calls method `b.c` of module A.
                if (!word.contains('.')) return println("error: unknown command $word")
                val args = splitJson(rest).map(Json::parseToJsonElement)
                show(host.call(word.substringBefore('.'), word.substringAfter('.'), args))
            }
        }
    }

    /**
     * A tag that is not a number throws NumberFormatException, which the loop in run() prints.
     */
    private fun mounted(tag: String) = mounted[tag.toInt()] ?: throw IllegalArgumentException("no mounted view $tag")

    private fun show(call: ReactHost.Call) {
        // A call that has not settled prints "pending" now and its result later, usually while
        // idle() turns the looper.
        if (call.settled) println(call) else {
            println("pending")
            call.onSettled = { println(it) }
        }
    }

    /** Splits space-separated JSON values (and bare words) at the top level. */
    private fun splitJson(s: String): List<String> {
        val out = mutableListOf<String>()
        val cur = StringBuilder()
        var depth = 0
        var quoted = false
        var i = 0
        while (i < s.length) {
            val c = s[i]
            if (quoted) {
                cur.append(c)
                // Inside a string a backslash copies the next character too, so an escaped quote
                // does not end the string.
                if (c == '\\' && i + 1 < s.length) cur.append(s[++i]) else if (c == '"') quoted = false
            } else when {
                c == '"' -> { quoted = true; cur.append(c) }
                c == '{' || c == '[' -> { depth++; cur.append(c) }
                c == '}' || c == ']' -> { depth--; cur.append(c) }
                // Whitespace splits only outside strings and brackets, for example `Foo {"a": [1,
                // 2]} "x y"` gives `Foo`, `{"a": [1, 2]}` and `"x y"`.
                c.isWhitespace() && depth == 0 -> { if (cur.isNotEmpty()) out += cur.toString(); cur.clear() }
                else -> cur.append(c)
            }
            i++
        }
        if (cur.isNotEmpty()) out += cur.toString()
        return out
    }

    /** Lets the app run for ms: the real threads run, and the app's clock moves with the real one. */
    private fun idle(ms: Long) {
        // The looper's clock is moved by the real time that passed since the last pass, so timers
        // in the app fire at about their real delays.
        val end = System.currentTimeMillis() + ms
        var last = System.currentTimeMillis()
        // A do-while runs at least one pass, so `wait 0` still turns the looper once.
        do {
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            // Each pass also closes activities that finished, so their results reach their callers
            // during the wait.
            deliverFinished()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
        // Covers the time between the last pass and the end of the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - last))
    }

    /** Every window's root view, the front one last. */
    @Suppress("UNCHECKED_CAST")
    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        // Reads WindowManagerGlobal's private list of window root views by reflection, and toList
        // copies it so later window changes do not affect the caller.
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        return (field.get(instance) as List<View>).toList()
    }

    private fun findView(idName: String): View? {
        val app = RuntimeEnvironment.getApplication()
        // Searches the front window first, and each id name in the app's package before "android";
        // getIdentifier returns 0 for an unknown name.
        return roots().asReversed().firstNotNullOfOrNull { root ->
            listOf(app.packageName, "android").firstNotNullOfOrNull { pkg ->
                app.resources.getIdentifier(idName, "id", pkg).takeIf { it != 0 }?.let { root.findViewById<View>(it) }
            }
        }
    }

    /**
     * The front screen is the newest launched activity, or MainActivity when none is open.
     */
    private fun front(): Activity = launched.lastOrNull()?.controller?.get() ?: main.get()

    private fun launch() {
        val caller = front()
        // Only starts recorded on MainActivity are seen here, and each start is taken once.
        val (intent, code) = nextStart()?.let { it.intent to it.requestCode }
            ?: return println("error: no activity was asked to start")
        // An intent without a component class, such as a document picker, cannot be built here; it
        // is kept in pendingSystem for the `result` command.
        val cls = intent.component?.className?.let { Class.forName(it) }
            ?: return println("error: ${intent.action} is a system screen: answer it with result OK|CANCELED").also {
                pendingSystem = Launched(main, caller, intent, code)
            }
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(cls as Class<Activity>, intent).setup()
        // The activity that asked is recorded as caller so deliverFinished can hand the result
        // back to it.
        launched.addLast(Launched(controller, caller, intent, code))
        println("launched ${cls.simpleName}")
    }

    /**
     * The newest start the app asked for, with its request code (-1 for a plain start). Robolectric records each start
     * twice, with and without its request code: both records are taken, so that it is answered once.
     */
    private fun nextStart() = shadowOf(main.get()).nextStartedActivityForResult?.also { shadowOf(main.get()).nextStartedActivity }

    /** A system screen (document picker, ...) that the app asked for and that `result` answers. */
    private var pendingSystem: Launched? = null

    private fun result(rest: String) {
        val code = when (rest.substringBefore(' ')) {
            "OK" -> Activity.RESULT_OK
            "CANCELED" -> Activity.RESULT_CANCELED
            else -> return println("error: result OK|CANCELED [uri]")
        }
        val data = rest.substringAfter(' ', "").takeIf { it.isNotBlank() }?.let { Intent().setData(Uri.parse(it)) }
        val top = launched.lastOrNull()
        // When a launched activity is in front, the answer goes to it rather than to a system
        // screen.
        if (top != null) {
            val asked = shadowOf(top.controller.get()).lastRequestedPermission
            if (asked != null) {
                // A runtime-permission prompt: OK grants the permissions it asked for, CANCELED denies them.
                val perms = asked.requestedPermissions
                val app = shadowOf(RuntimeEnvironment.getApplication())
                if (code == Activity.RESULT_OK) app.grantPermissions(*perms) else app.denyPermissions(*perms)
                val answer = if (code == Activity.RESULT_OK) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                // Every requested permission gets the same answer, since one prompt is answered as
                // a whole.
                top.controller.get().onRequestPermissionsResult(asked.requestCode, perms, IntArray(perms.size) { answer })
                println("permissions ${perms.toList()}: ${if (code == Activity.RESULT_OK) "granted" else "denied"}")
            } else {
                // Without a permission prompt, the front activity finishes with the given result;
                // deliverFinished then closes it and passes the result on.
                top.controller.get().setResult(code, data)
                top.controller.get().finish()
            }
            deliverFinished()
            return
        }
        // A system screen kept by `launch` comes first; otherwise the newest unanswered start from
        // MainActivity is answered directly.
        val asked = pendingSystem ?: nextStart()?.let { Launched(main, main.get(), it.intent, it.requestCode) }
            ?: return println("error: no screen is waiting for a result")
        pendingSystem = null
        // The result goes to the activity that asked, as if the system screen had returned it.
        shadowOf(asked.caller).receiveResult(asked.intent, code, data)
        println("result $code for request ${asked.requestCode}")
    }

    /** Launched activities that finished hand their result to their caller, as Android would. */
    private fun deliverFinished() {
        // Pops finished activities from the top only, so one below a still open activity waits
        // until the top one closes.
        while (launched.isNotEmpty() && launched.last().controller.get().isFinishing) {
            val l = launched.removeLast()
            val a = shadowOf(l.controller.get())
            // Takes the closed activity through pause, stop and destroy, as Android would.
            l.controller.pause().stop().destroy()
            // A plain start has request code -1, and its result is not delivered.
            if (l.requestCode >= 0) shadowOf(l.caller).receiveResult(l.intent, a.resultCode, a.resultIntent)
            println("closed ${l.controller.get().javaClass.simpleName} (result ${a.resultCode})")
            // With no launched activity left, MainActivity is in front again and resumes.
            if (launched.isEmpty()) main.resume()
        }
    }

    private fun page(rest: String) {
        val target = rest.substringBefore(' ')
        val (iface, method) = target.substringBefore('.') to target.substringAfter('.')
        // Arguments in single quotes pass as raw text, JSON strings lose their quotes, and other
        // JSON passes as its text, so `'a b' "x" 3` gives "a b", "x" and "3".
        val args = splitJson(rest.substringAfter(' ', "")).map { a ->
            if (a.startsWith("'") && a.endsWith("'")) a.substring(1, a.length - 1)
            else Json.parseToJsonElement(a).let { e -> (e as? kotlinx.serialization.json.JsonPrimitive)?.takeIf { it.isString }?.content ?: e.toString() }
        }
        val webViews = roots().flatMap { webViews(it) }
        // WebViews of the front window are searched first for the named JavaScript interface
        // object.
        val obj = webViews.asReversed().firstNotNullOfOrNull { shadowOf(it).getJavascriptInterface(iface) }
            ?: return println("error: no WebView has a JavaScript interface $iface")
        // Picks the first public method matching name and argument count; argument types are not
        // compared.
        val m = obj.javaClass.methods.firstOrNull { it.name == method && it.parameterCount == args.size }?.apply { isAccessible = true }
            ?: return println("error: $iface has no method $method with ${args.size} arguments")
        // The WebView bridge reaches interface objects of private classes too.
        m.isAccessible = true
        println("page -> $iface.$method: ${m.invoke(obj, *args.toTypedArray())}")
    }

    private fun webViews(v: View): List<WebView> = when (v) {
        is WebView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { webViews(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shot(file: String) {
        val v = roots().last()
        // Width and height are at least 1 because Bitmap.createBitmap rejects a zero size, which a
        // window not yet laid out can have.
        val b = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        // The quality of 100 has no effect on PNG, which is lossless.
        FileOutputStream(File(file)).use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${v.width}x${v.height} to $file")
    }
}
