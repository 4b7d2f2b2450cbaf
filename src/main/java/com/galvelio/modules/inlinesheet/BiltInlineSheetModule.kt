/*
 * Registers an Expo module named BiltInlineSheet with two native views: a sheet host whose props
 * and async functions pass straight through to InlineSheetHostView, and a content view with no
 * props, events or functions.
 */
package com.galvelio.modules.inlinesheet

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class BiltInlineSheetModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("BiltInlineSheet")

        View(InlineSheetHostView::class) {
            // The host view can only dispatch events whose names are declared here.
            Events("onPositionChange", "onDetentChange", "onAnimateStart")

            // The ratios from the JavaScript number array go to setSnapPoints unchanged.
            Prop("snapPoints") { view: InlineSheetHostView, ratios: List<Double> ->
                view.setSnapPoints(ratios)
            }

            Prop("initialIndex") { view: InlineSheetHostView, index: Int ->
                view.initialIndex = index
            }

            Prop("dismissible") { view: InlineSheetHostView, value: Boolean ->
                view.dismissible = value
            }

            // Accepted but ignored.
            Prop("springResponseTime") { _: InlineSheetHostView, _: Double -> }

            // The index and animated flag are passed on without any range check here.
            AsyncFunction("snapToIndex") { view: InlineSheetHostView, index: Int, animated: Boolean ->
                view.snapToIndex(index, animated)
            }

            AsyncFunction("hide") { view: InlineSheetHostView, animated: Boolean ->
                view.hide(animated)
            }
        }

        View(InlineSheetContentView::class) {}
    }
}
