/*
 * Gives Expo a fixed list of six module classes to load. The list sits in a nested holder class,
 * so the JVM builds it only on the first getModulesList call, and class initialization makes that
 * first build thread-safe.
 */
package expo.modules;

import expo.modules.kotlin.modules.Module;

import java.util.Arrays;
import java.util.List;

/** The autolinked Expo modules (as Expo's autolinking generates this file). */
public class ExpoModulesPackageList {
  private static class LazyHolder {
    static final List<Class<? extends Module>> modulesList = Arrays.<Class<? extends Module>>asList(
      com.galvelio.modules.biltmisnap.BiltMiSnapModule.class,
      com.galvelio.modules.vgs.BiltVgsModule.class,
      com.galvelio.modules.documentpicker.DocumentPickerModule.class,
      com.galvelio.modules.inlinesheet.BiltInlineSheetModule.class,
      com.galvelio.modules.crashtester.BiltCrashTesterModule.class,
      com.galvelio.modules.biltseamsdk.BiltSeamSdkModule.class
    );
  }

  public static List<Class<? extends Module>> getModulesList() {
    return LazyHolder.modulesList;
  }
}
