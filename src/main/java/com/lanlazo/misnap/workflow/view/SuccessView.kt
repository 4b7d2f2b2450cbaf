/*
 * Shows a success message in an inflated text view, with an optional icon that is scaled to match
 * the text size. The styled attributes read in init go through the property setters, and those
 * setters pass each value on to the inner message view. Calling start makes the view visible and
 * moves accessibility focus to the message when a screen reader is on. It then vibrates and plays
 * a sound if the ringer mode allows. The callback runs when the message animation ends, or
 * straight away if there is no animation. The view's own animation property is redirected to the
 * message view.
 */
package com.lanlazo.misnap.workflow.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.accessibility.AccessibilityEvent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import com.google.android.material.textview.MaterialTextView
import com.lanlazo.misnap.workflow.R
import com.lanlazo.misnap.workflow.util.AccessibilityUtil
import com.lanlazo.misnap.workflow.util.DrawableUtil

class SuccessView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleResId: Int = R.style.MiSnapTheme_View_SuccessView
) : FrameLayout(context, attrs, defStyleAttr, defStyleResId) {

    /**
     * applyIcon works from the new value passed to it, not from the field. Setting null does
     * nothing in applyIcon, so an icon already attached to the message view stays in place.
     */
    var drawable: Drawable? = null
        set(value) {
            applyIcon(value)
            field = value
            postInvalidate()
        }

    @DrawableRes
    var drawableId: Int = 0
        set(@DrawableRes value) {
            field = value
            // A resource id of 0 means no icon, so the drawable becomes null.
            drawable = if (value != 0) {
                AppCompatResources.getDrawable(context, value)
            } else {
                null
            }
        }

    @StyleRes
    var textAppearanceId = 0
        set(@StyleRes value) {
            field = value
            messageView.setTextAppearance(value)
            // The scaling adjustment runs after the appearance is applied, so it works on the new
            // text settings.
            AccessibilityUtil.adjustScalingForAccessibility(messageView)
        }

    var drawablePadding: Int = resources.getDimension(R.dimen.misnapWorkflowSuccessViewDrawablePadding).toInt()
        set(value) {
            field = value
            messageView.compoundDrawablePadding = value
        }

    var text: CharSequence = ""
        set(value) {
            field = value
            messageView.text = value
        }

    /**
     * Inflating with this as root attaches the layout to this FrameLayout. This property must be
     * declared before the init block, because the setters called there use messageView.
     */
    private val messageView: MaterialTextView = LayoutInflater.from(context).inflate(R.layout.misnap_view_success, this).findViewById<MaterialTextView>(R.id.successViewMessage)

    /**
     * Java callers see the getter as shouldVibrate().
     */
    @get:JvmName("shouldVibrate")
    var vibrate: Boolean = false

    var soundUri: String? = null

    init {
        // Values come from the XML attributes first, then the theme's defStyleAttr, then
        // defStyleResId. recycle in finally frees the TypedArray even if a read throws.
        context.theme.obtainStyledAttributes(attrs, R.styleable.SuccessView, defStyleAttr, defStyleResId).apply {
            try {
                val animationId = getResourceId(R.styleable.SuccessView_android_animation, 0)
                if (animationId != 0) {
                    messageView.animation = AnimationUtils.loadAnimation(context, animationId)
                } else {
                    messageView.animation = null
                }
                drawableId = getResourceId(R.styleable.SuccessView_android_drawable, 0)
                text = getText(R.styleable.SuccessView_android_text) ?: ""
                textAppearanceId = getResourceId(R.styleable.SuccessView_android_textAppearance, R.style.MiSnapTheme_TextAppearance_SuccessView)
                drawablePadding = getDimension(R.styleable.SuccessView_android_drawablePadding, resources.getDimension(R.dimen.misnapWorkflowSuccessViewDrawablePadding)).toInt()
                vibrate = getBoolean(R.styleable.SuccessView_successViewVibrate, false)
                // hasValueOrEmpty is also true when the attribute is set to empty, so getString
                // can return null. soundUri then stays null and start plays nothing. When the
                // attribute is absent, the bundled shutter-click raw resource is used.
                soundUri = if (hasValueOrEmpty(R.styleable.SuccessView_successViewSoundUri)) {
                    getString(R.styleable.SuccessView_successViewSoundUri)
                } else {
                    "android.resource://${context.packageName}/${R.raw.camera_shutter_click}"
                }
            } finally {
                recycle()
            }
        }
    }

    fun start(callback: () -> Unit = {}) {
        isVisible = true
        // The description is copied only if it has non-blank text. For example, "" or "  " leaves
        // the message view's own description unchanged.
        contentDescription?.run {
            if (isNotBlank()) {
                messageView.contentDescription = contentDescription
            }
        }
        if (AccessibilityUtil.isScreenReaderEnabled(context)) {
            messageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
        if (vibrate) {
            vibrate()
        }
        soundUri?.let { playSound(Uri.parse(it)) }
        // let returns the Unit from setAnimationListener, which is non-null, so the elvis branch
        // runs only when the message view has no animation.
        messageView.animation?.let {
            messageView.startAnimation(it)
            it.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    callback()
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
        } ?: callback()
    }

    private fun applyIcon(drawable: Drawable?) {
        drawable?.let {
            DrawableUtil.drawableToBitmap(drawable)?.let {
                // The icon is square, with a side equal to the text size in pixels. For example,
                // 48px text gives a 48×48 bitmap.
                val size = messageView.textSize.toInt()
                val resizedIcon = BitmapDrawable(resources, Bitmap.createScaledBitmap(it, size, size, true))
                messageView.setCompoundDrawablesWithIntrinsicBounds(resizedIcon, null, null, null)
            }
        }
    }

    private fun playSound(soundUri: Uri) {
        // Sound plays only in normal ringer mode. Vibration is also allowed in vibrate mode.
        if (isSoundEnabled(context)) {
            // create returns a player that is already prepared, so it is started at once.
            MediaPlayer.create(context, soundUri)?.let {
                // The player is released once playback completes, so each start call leaves no
                // player held.
                it.setOnCompletionListener { player -> releasePlayer(player) }
                startPlayer(it)
            }
        }
    }

    private fun isSoundEnabled(context: Context): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL
    }

    private fun vibrate() {
        if (isVibrateEnabled(context)) {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // The integer resource gives the one-shot length in milliseconds.
            val defaultVibrationDuration = resources.getInteger(R.integer.misnapWorkflowSuccessViewDefaultVibrationDuration).toLong()
            // Devices without vibration hardware skip the effect without error.
            if (vibrator.hasVibrator()) {
                val vibrationEffect = VibrationEffect.createOneShot(defaultVibrationDuration, VibrationEffect.DEFAULT_AMPLITUDE)
                vibrator.vibrate(vibrationEffect)
            }
        }
    }

    private fun isVibrateEnabled(context: Context): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val ringerMode = audioManager.ringerMode
        return ringerMode == AudioManager.RINGER_MODE_VIBRATE || ringerMode == AudioManager.RINGER_MODE_NORMAL
    }

    /**
     * The animation set in XML or in code is stored on the message view, which is the view start
     * animates.
     */
    override fun setAnimation(animation: Animation?) {
        messageView.animation = animation
    }

    /**
     * Always returns null, so the stored animation is reached only through messageView.
     */
    override fun getAnimation(): Animation? = null

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // The icon is scaled again from the current text size whenever the layout size changes.
        applyIcon(drawable)
    }

    companion object {
        private fun startPlayer(player: MediaPlayer) {
            player.start()
        }

        private fun releasePlayer(player: MediaPlayer) {
            player.release()
        }
    }
}
