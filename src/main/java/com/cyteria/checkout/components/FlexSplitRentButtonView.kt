/*
 * Renders a tappable split-rent checkout button inside this frame. It inflates one of three
 * layouts and styles it from a bound SplitRentButtonConfig. bind resolves the variant, radius and
 * color defaults, then hides the view, renders the flag-resolved label, or renders a fallback
 * label. While flags are unloaded, a lifecycle-scoped coroutine started from bind or
 * onAttachedToWindow waits on flagsLoaded and swaps the label in. The hasRendered, pendingResolve
 * and hasLoggedLoadEvent flags coordinate these paths, so the load event is tracked at most once
 * per view.
 */
package com.cyteria.checkout.components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewTreeLifecycleOwner

import com.cyteria.checkout.Flex
import com.cyteria.checkout.FlexLogger
import com.cyteria.checkout.R
import com.cyteria.checkout.analytics.Analytics
import com.cyteria.checkout.configuration.SplitRentButtonConfig
import com.cyteria.checkout.types.SplitRentButtonColor
import com.cyteria.checkout.types.SplitRentButtonRadius
import com.cyteria.checkout.types.SplitRentButtonVariant

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Has no children until bind is called, except in the layout editor (isInEditMode), which inflates
 * the default layout up front as a preview.
 */
class FlexSplitRentButtonView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    // Last config passed to bind. An equal config makes bind return early, and renderContent reads
    // its styles for the height.
    private var boundConfig: SplitRentButtonConfig? = null

    // Replaced on every bind. The flag-wait coroutine reads it only when it runs, so it uses the
    // gate from the latest bind.
    private var gate: FlagGate? = null

    // True while the shown label may still need the flag-resolved text. onAttachedToWindow starts
    // the wait only when this is set, and the coroutine clears it after applying the label.
    private var pendingResolve = false

    // Tells applyLabelOverride whether to inflate the layout or only update the text. bind resets
    // it for each new config.
    private var hasRendered = false

    // Never reset, even by bind, so EMBED_START_BUTTON_LOAD is tracked at most once for this view
    // instance.
    private var hasLoggedLoadEvent = false

    // Cleared by bind so that a label from the previous layout is not updated after a rebind.
    private var labelTextView: TextView? = null

    // Effective values after bind applies its defaults. renderContent reads these rather than the
    // raw config.
    private var resolvedVariant: SplitRentButtonVariant = SplitRentButtonVariant.DEFAULT

    private var resolvedRadius: SplitRentButtonRadius = SplitRentButtonRadius.ROUNDED

    private var resolvedColor: SplitRentButtonColor = SplitRentButtonColor.PURPLE

    init {
        if (isInEditMode) {
            LayoutInflater.from(context).inflate(R.layout.flex_split_rent_button, this, true)
        }
    }

    fun bind(config: SplitRentButtonConfig) {
        // Rebinding with an equal config keeps the current render and any flag wait already
        // running.
        if (boundConfig == config) return
        boundConfig = config
        hasRendered = false
        labelTextView = null

        resolvedVariant = config.variant ?: SplitRentButtonVariant.DEFAULT
        // The radius default depends on the variant: LOGO falls back to PILL, and DEFAULT or
        // LIST_ITEM fall back to ROUNDED.
        resolvedRadius = config.radius
            ?: when (resolvedVariant) {
                SplitRentButtonVariant.LOGO -> SplitRentButtonRadius.PILL
                else -> SplitRentButtonRadius.ROUNDED
            }
        resolvedColor = config.color ?: SplitRentButtonColor.PURPLE

        // The color is still stored for LIST_ITEM, but renderContent applies no drawable for that
        // variant. The warning fires only when the caller set a color explicitly.
        if (resolvedVariant == SplitRentButtonVariant.LIST_ITEM && config.color != null) {
            FlexLogger.w(
                "FlexCheckoutSDK",
                "The 'color' option does not apply to the LIST_ITEM variant and will be ignored."
            )
        }

        val impl = Flex.impl
        // Precise mode is on only when customComponents is exactly true. A null SDK config counts
        // as off.
        val precise = impl.state.config.value?.customComponents == true
        val flagGate = FlagGate(
            precise,
            impl.launchDarklyClient.flagsLoaded,
        )
        gate = flagGate

        // There are three start states. Precise mode may hide the view until flags arrive. Loaded
        // flags render the resolved label at once. Otherwise the fallback label shows now and
        // pendingResolve lets the next attach swap in the resolved label; a view that is already
        // attached gets no attach, so it starts that wait here.
        when {
            flagGate.shouldDeferInitialRender() -> {
                visibility = GONE
                pendingResolve = true
            }

            flagGate.flagsLoaded.value -> applyLabelOverride()
            else -> {
                renderContent(DEFAULT_SPLIT_RENT_LABEL)
                pendingResolve = true
            }
        }
        // When the view is detached, this is skipped and the pendingResolve set above starts the
        // wait on the next attach.
        if (!flagGate.flagsLoaded.value && isAttachedToWindow) resolveLabelWhenFlagsLoad()
    }

    private fun applyLabelOverride() {
        // lifecycleScope dispatches on the main thread, so the coroutine path passes this check.
        // bind must also be called on the main thread when flags are already loaded.
        check(Looper.myLooper() == Looper.getMainLooper()) {
            "applyLabelOverride must run on the main thread"
        }
        // Decodes the flag with SplitRentButtonFlagValue.decode and maps the result to display
        // text through resolveSplitRentLabel.
        val newText =
            resolveSplitRentLabel(
                Flex.impl.launchDarklyClient.getDecodedFlagValue(
                    "checkout-split-rent-button",
                    SplitRentButtonFlagValue::decode
                )
            )
        // In the deferred case nothing has been inflated yet, so a full render is needed. After a
        // fallback render, only the text changes and the listener and drawables stay in place.
        if (!hasRendered) {
            renderContent(newText)
        } else {
            labelTextView?.text = newText
        }
    }

    private fun renderContent(labelText: String) {
        // Clears the previous layout or the edit-mode preview, so repeated renders do not stack
        // children.
        removeAllViews()

        val layoutRes =
            when (resolvedVariant) {
                SplitRentButtonVariant.DEFAULT -> R.layout.flex_split_rent_button
                SplitRentButtonVariant.LIST_ITEM -> R.layout.flex_split_rent_button_list_item
                SplitRentButtonVariant.LOGO -> R.layout.flex_split_rent_button_logo
            }
        LayoutInflater.from(context).inflate(layoutRes, this, true)

        val button = findViewById<LinearLayout>(R.id.flex_split_rent_btn)
        // LOGO keeps its label under a different id. If no label is found, labelTextView stays
        // null and later text updates are skipped.
        labelTextView = when (resolvedVariant) {
            SplitRentButtonVariant.LOGO -> findViewById<TextView>(R.id.flex_logo_label)
            else -> findViewById<TextView>(R.id.flex_split_rent_label)
        }.also { it?.text = labelText }

        val impl = Flex.impl
        button.setOnClickListener {
            // Without a lifecycle owner the analytics event is skipped, but checkout still opens.
            val owner = ViewTreeLifecycleOwner.get(this)
            owner?.lifecycleScope?.launch {
                impl.analyticsTracker.trackEvent(Analytics.Events.EMBED_START_BUTTON_CLICK.value)
            }
            // Opens checkout immediately, without waiting for the tracking coroutine.
            impl.openCheckout(context)
        }

        // The logo variant sizes its circle from the style height itself; the other variants
        // apply the height directly to the button.
        val styleHeightDp = boundConfig?.styles?.heightPt
        if (resolvedVariant != SplitRentButtonVariant.LOGO) {
            applyHeight(button, styleHeightDp)
        }
        when (resolvedVariant) {
            SplitRentButtonVariant.DEFAULT -> applyDefaultRadiusAndColor(button, resolvedRadius, resolvedColor)
            SplitRentButtonVariant.LOGO -> applyLogoVariant(button, resolvedRadius, resolvedColor, styleHeightDp)
            // LIST_ITEM keeps whatever background and colors its layout file defines.
            SplitRentButtonVariant.LIST_ITEM -> Unit
        }

        // Undoes the GONE set by bind's deferred branch.
        visibility = VISIBLE
        hasRendered = true
        // Handles the attach-then-render order. A render inside bind before attach returns early
        // here because windowToken is null.
        flushLoadEventIfVisible()
    }

    private fun applyHeight(
        button: View,
        heightDp: Float?,
    ) {
        if (heightDp == null) return
        // Converts dp to px and truncates, e.g. 48dp at density 2.75 gives 132 px.
        val px = (heightDp * resources.displayMetrics.density).toInt()
        button.layoutParams = button.layoutParams.apply { height = px }
    }

    private fun applyDefaultRadiusAndColor(
        button: LinearLayout,
        radius: SplitRentButtonRadius,
        color: SplitRentButtonColor,
    ) {
        button.background = buildDefaultBackground(button, radius, color)
        // The content color contrasts with the fill: purple on a white button, white on a purple
        // one.
        val onColor = if (color == SplitRentButtonColor.WHITE) {
            ContextCompat.getColor(context, R.color.flex_jewel_purple)
        } else {
            Color.WHITE
        }
        recolorDefaultLogoAndLabel(button, onColor)
    }

    private fun buildDefaultBackground(
        button: View,
        radius: SplitRentButtonRadius,
        color: SplitRentButtonColor,
    ): RippleDrawable {
        val radiusPx = when (radius) {
            SplitRentButtonRadius.SQUARE -> 0f
            // Uses 8dp corners, e.g. 24 px at density 3.
            SplitRentButtonRadius.ROUNDED -> 8f * resources.displayMetrics.density
            // Uses half the button's layout height in px, e.g. a 132 px height gives 66 px
            // corners.
            SplitRentButtonRadius.PILL -> button.layoutParams.height / 2f
        }
        val fillColor = when (color) {
            SplitRentButtonColor.PURPLE -> ContextCompat.getColor(context, R.color.flex_jewel_purple)
            SplitRentButtonColor.WHITE -> Color.WHITE
        }
        val base = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radiusPx
            setColor(fillColor)
            if (color == SplitRentButtonColor.WHITE) {
                // A white fill gets a 2dp purple border.
                setStroke(
                    (2f * resources.displayMetrics.density).toInt(),
                    ContextCompat.getColor(context, R.color.flex_jewel_purple)
                )
            }
        }
        // The mask shares the corners, so the ripple stays inside the button shape.
        val rippleMask = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radiusPx
            setColor(Color.WHITE)
        }
        // base is the visible layer and rippleMask bounds the ripple.
        return RippleDrawable(ColorStateList.valueOf(0x66FFFFFF), base, rippleMask)
    }

    private fun recolorDefaultLogoAndLabel(button: LinearLayout, color: Int) {
        // Recolors only direct children of the button; nested images or text keep their layout
        // colors.
        for (i in 0 until button.childCount) {
            val child = button.getChildAt(i)
            when (child) {
                is ImageView -> child.setColorFilter(color)
                is TextView -> child.setTextColor(color)
            }
        }
    }

    // Sizes the logo circle from the requested height (at least 54dp) and scales the icon
    // to 70% of the circle, keeping its 38:17 aspect ratio.
    private fun applyLogoVariant(
        button: LinearLayout,
        radius: SplitRentButtonRadius,
        color: SplitRentButtonColor,
        heightDp: Float?,
    ) {
        val density = resources.displayMetrics.density
        // Heights below 54dp are raised to 54: 40 gives 54, 60 stays 60, and null gives 54.
        val baseDp = heightDp?.coerceAtLeast(54f) ?: 54f
        // For example, 54dp at density 3 gives 162 px for both sides of the circle.
        val sizePx = (baseDp * density).toInt()

        val circle = button.findViewById<FrameLayout>(R.id.flex_logo_circle)
        val logo = button.findViewById<ImageView>(R.id.flex_logo_icon)

        circle.layoutParams = circle.layoutParams.apply {
            width = sizePx
            height = sizePx
        }

        val fillColor = if (color == SplitRentButtonColor.WHITE) Color.WHITE
        else ContextCompat.getColor(context, R.color.flex_jewel_purple)
        val cornerPx = when (radius) {
            SplitRentButtonRadius.SQUARE -> 0f
            // The logo circle uses 12dp corners, unlike the 8dp of the default variant.
            SplitRentButtonRadius.ROUNDED -> 12f * density
            SplitRentButtonRadius.PILL -> sizePx / 2f
        }
        val base = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = cornerPx
            setColor(fillColor)
            if (color == SplitRentButtonColor.WHITE) {
                // The white border here uses the neutral border color, whereas the default variant
                // strokes in purple.
                setStroke(
                    (2f * density).toInt(),
                    ContextCompat.getColor(context, R.color.flex_neutral_border)
                )
            }
        }
        val mask = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = cornerPx
            setColor(Color.WHITE)
        }
        circle.background = RippleDrawable(ColorStateList.valueOf(0x66FFFFFF), base, mask)

        val logoNaturalW = 38
        val logoNaturalH = 17
        val logoTargetW = (sizePx * 0.7f).toInt()
        // Example: sizePx 162 gives a width of 113 (113.4 truncated) and a height of 17 × 113 / 38
        // = 50.55, truncated to 50.
        val logoTargetH = (logoNaturalH * logoTargetW / logoNaturalW.toFloat()).toInt()
        (logo.layoutParams as FrameLayout.LayoutParams).also { lp ->
            lp.width = logoTargetW
            lp.height = logoTargetH
            // Reassigning the params object requests a relayout with the new size.
            logo.layoutParams = lp
        }

        // The icon tint follows the default variant: purple on white, white otherwise.
        logo.setColorFilter(
            if (color == SplitRentButtonColor.WHITE) ContextCompat.getColor(context, R.color.flex_jewel_purple) else Color.WHITE
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs before the pendingResolve check, so a view that has already rendered logs its load
        // on every attach path.
        flushLoadEventIfVisible()
        if (!pendingResolve) return
        resolveLabelWhenFlagsLoad()
    }

    private fun resolveLabelWhenFlagsLoad() {
        // With no lifecycle owner, no wait starts and pendingResolve stays true, so the next
        // attach retries. The wait is also cancelled with the lifecycle, leaving pendingResolve
        // set.
        ViewTreeLifecycleOwner.get(this)?.lifecycleScope?.launch {
            // Reads the gate at run time, so a rebind during the wait is honoured.
            val flagGate = gate ?: return@launch
            // Suspends until flagsLoaded is true, and resumes at once if it already is.
            flagGate.flagsLoaded.first { it }
            applyLabelOverride()
            pendingResolve = false
        }
    }

    // Fires EMBED_START_BUTTON_LOAD the first time the view is rendered AND attached to a
    // window. Called from both render paths because either can come first:
    //   • non-precise: renderContent runs synchronously in bind(); onAttachedToWindow fires later.
    //   • precise: renderContent runs inside lifecycleScope.launch inside onAttachedToWindow; this
    //     catches the attach → render order.
    private fun flushLoadEventIfVisible() {
        // windowToken is null while the view is detached, so this check requires attachment.
        if (hasLoggedLoadEvent || !hasRendered || windowToken == null) return
        // Only fire the event if we can actually launch the coroutine. If there's no owner
        // yet, leave hasLoggedLoadEvent=false so a subsequent call (next attach, or the next
        // renderContent) can re-evaluate — otherwise a timing gap between attach and the
        // lifecycle tree being wired could silently drop the event forever.
        val owner = ViewTreeLifecycleOwner.get(this) ?: return
        hasLoggedLoadEvent = true
        owner.lifecycleScope.launch {
            Flex.impl.analyticsTracker.trackEvent(Analytics.Events.EMBED_START_BUTTON_LOAD.value)
        }
    }
}
