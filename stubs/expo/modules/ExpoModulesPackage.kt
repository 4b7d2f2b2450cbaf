/* Stand-in for Expo (the host; no JavaScript runtime runs here): see com.facebook.react.ReactHost and the README. */
package expo.modules

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.activityresult.ActivityResultsRegistrar
import expo.modules.kotlin.modules.Module

/** Creates the Expo modules listed in ExpoModulesPackageList, with one AppContext for them all. */
class ExpoModulesPackage : ReactPackage {
    var appContext: AppContext? = null
        private set

    fun modules(reactContext: ReactApplicationContext): List<Module> {
        appContext?.let { return it.modules }
        val context = AppContext(reactContext)
        context.modules = ExpoModulesPackageList.getModulesList().map { c ->
            c.getDeclaredConstructor().newInstance().also { m ->
                m.appContext = context
                m.definitionData.activityContracts.forEach { it(ActivityResultsRegistrar(context)) }
            }
        }
        appContext = context
        return context.modules
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        modules(reactContext)
        return emptyList()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
