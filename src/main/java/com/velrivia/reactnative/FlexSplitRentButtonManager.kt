/*
 * Serves Flex split-rent button views to React Native and maps four props onto a
 * SplitRentButtonConfig. Each prop setter stores its raw value as a view tag and then calls
 * rebind. rebind reads all four tags back and binds one full config, so props can arrive in any
 * order and every bind reflects all props set so far.
 */
package com.velrivia.reactnative

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.cyteria.checkout.components.FlexSplitRentButtonView
import com.cyteria.checkout.configuration.SplitRentButtonConfig
import com.cyteria.checkout.types.ButtonStyles
import com.cyteria.checkout.types.SplitRentButtonColor
import com.cyteria.checkout.types.SplitRentButtonRadius
import com.cyteria.checkout.types.SplitRentButtonVariant

@ReactModule(name = FlexSplitRentButtonManager.NAME)
class FlexSplitRentButtonManager : SimpleViewManager<FlexSplitRentButtonView>() {

  companion object {
    const val NAME = "FlexSplitRentButton"
  }

  override fun getName(): String = NAME

  override fun createViewInstance(context: ThemedReactContext): FlexSplitRentButtonView {
    val view = FlexSplitRentButtonView(context)
    // Binding before any prop arrives gives the view a config whose fields are all null.
    rebind(view)
    return view
  }

  @ReactProp(name = "styles")
  fun setStyles(view: FlexSplitRentButtonView, styles: ReadableMap?) {
    view.setTag(R.id.flex_component_styles, styles)
    rebind(view)
  }

  @ReactProp(name = "variant")
  fun setVariant(view: FlexSplitRentButtonView, variant: String?) {
    view.setTag(R.id.flex_component_variant, variant)
    rebind(view)
  }

  @ReactProp(name = "radius")
  fun setRadius(view: FlexSplitRentButtonView, radius: String?) {
    view.setTag(R.id.flex_component_radius, radius)
    rebind(view)
  }

  @ReactProp(name = "color")
  fun setColor(view: FlexSplitRentButtonView, color: String?) {
    view.setTag(R.id.flex_component_color, color)
    rebind(view)
  }

  private fun rebind(view: FlexSplitRentButtonView) {
    // Only a numeric height is used: {height: 48} gives 48.0f, while a string "48", a missing key
    // or a missing styles map leaves styles null.
    val stylesMap = view.getTag(R.id.flex_component_styles) as? ReadableMap
    val heightPt = stylesMap
      ?.takeIf { it.hasKey("height") && it.getType("height") == ReadableType.Number }
      ?.getDouble("height")
      ?.toFloat()
    val styles = heightPt?.let { ButtonStyles(heightPt = it) }

    // Matching ignores case, so "List_Item" selects LIST_ITEM. Unrecognized strings map to null,
    // the same as an unset prop.
    val variant = (view.getTag(R.id.flex_component_variant) as? String)
      ?.lowercase()
      ?.let {
        when (it) {
          "logo" -> SplitRentButtonVariant.LOGO
          "list_item" -> SplitRentButtonVariant.LIST_ITEM
          "default" -> SplitRentButtonVariant.DEFAULT
          else -> null
        }
      }

    val radius = (view.getTag(R.id.flex_component_radius) as? String)
      ?.lowercase()
      ?.let {
        when (it) {
          "square" -> SplitRentButtonRadius.SQUARE
          "pill" -> SplitRentButtonRadius.PILL
          "rounded" -> SplitRentButtonRadius.ROUNDED
          else -> null
        }
      }

    // Only white and purple are recognized; any other color string binds as null.
    val color = (view.getTag(R.id.flex_component_color) as? String)
      ?.lowercase()
      ?.let {
        when (it) {
          "white" -> SplitRentButtonColor.WHITE
          "purple" -> SplitRentButtonColor.PURPLE
          else -> null
        }
      }

    // The config is rebuilt from all tags on every call, so setting a prop to null on the JS side
    // removes it from the next bound config.
    view.bind(
      SplitRentButtonConfig(
        styles = styles,
        variant = variant,
        radius = radius,
        color = color
      )
    )
  }
}
