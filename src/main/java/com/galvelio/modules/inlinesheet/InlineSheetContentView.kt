package com.galvelio.modules.inlinesheet

import android.content.Context
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView

/**
 * The sheet's content: JavaScript mounts it as the host's child, and the host moves it into the sheet container.
 */
class InlineSheetContentView(context: Context, appContext: AppContext) : ExpoView(context, appContext)
