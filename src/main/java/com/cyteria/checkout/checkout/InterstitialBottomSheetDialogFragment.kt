/*
 * Shows a checkout web page in a full-height bottom sheet, optionally preceded by a native
 * interstitial screen whose variant (default or quick onboarding) is picked by a remote flag. The
 * WebView is revealed only when three independent events have all happened: the page is ready, the
 * token is resolved, and the CTA was clicked or the interstitial was skipped; each event calls
 * tryRevealWebView, so they may arrive in any order. Token injection is a separate gate: a pending
 * token is posted into the page only after the page reports embed-ready through the JavaScript
 * bridge. A 15-second timeout, main-frame load errors and HTTP errors report through
 * onLoadFailureCallback, after which the host can call showLoadError and retryLoad. On view
 * destruction the WebView is either handed back through onReleaseWebView or blanked and destroyed.
 */
package com.cyteria.checkout.checkout

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import com.cyteria.checkout.Flex
import com.cyteria.checkout.FlexLogger
import com.cyteria.checkout.R
import com.cyteria.checkout.analytics.Analytics
import com.cyteria.checkout.analytics.InterstitialScreenFlag
import com.cyteria.checkout.databinding.FlexInterstitialBottomSheetBinding
import com.fullstory.FS
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * The host sets the public vars and callbacks after newInstance. prewarmedWebView,
 * initialTokenResolved, isFirstInterstitialView and logsEnabled are each read once during
 * onViewCreated, so changing them afterwards does not affect that setup.
 */
class InterstitialBottomSheetDialogFragment : BottomSheetDialogFragment() {
    override fun getTheme() = R.style.Theme_Flex_BottomSheetDialog
    private var _binding: FlexInterstitialBottomSheetBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView. For that reason the entry points
     * that can be reached from outside the view lifecycle check _binding first.
     */
    private val binding get() = _binding!!

    /**
     * Both values are read from the arguments Bundle on every access, so they survive fragment
     * re-creation, unlike the plain vars below. They fall back to false and an empty string when
     * no arguments exist.
     */
    private val skipInterstitial get() = arguments?.getBoolean(ARG_SKIP_INTERSTITIAL, false) ?: false
    private val url get() = arguments?.getString(ARG_URL) ?: ""
    /**
     * Set by either CTA button. It is one of the reveal conditions, and retryLoad never clears it.
     */
    private var ctaClicked = false
    /**
     * Set by onPageFinished or by the embed-ready message, or copied from prewarmedWebViewReady.
     * retryLoad clears it.
     */
    private var webViewReady = false

    /**
     * Escaped and embedded into the postMessage payload by injectToken. isPayment is written into
     * the same payload as a bare boolean literal.
     */
    var clientId = ""
    var isPayment: Boolean = false
    var logsEnabled: Boolean = false
    var onDismissCallback: (() -> Unit)? = null
    var onCTAClickCallback: (() -> Unit)? = null
    /**
     * Only decides whether the interstitial-view analytics event is sent.
     */
    var isFirstInterstitialView: Boolean = false
    private var activeInterstitialStyle: String? = null

    // When onReleaseWebView is set, the active WebView is handed to it on destroy instead of being destroyed.
    // onJSEventCallback receives the raw JS message strings.
    // onLoadFailureCallback fires when the checkout page fails to load (load error, HTTP error or timeout).
    private var activeWebView: WebView? = null
    var onReleaseWebView: ((WebView) -> Unit)? = null
    var onJSEventCallback: ((String) -> Unit)? = null
    var onLoadFailureCallback: ((String) -> Unit)? = null
    /**
     * When non-null at onViewCreated, this WebView takes the layout WebView's slot.
     * prewarmedWebViewReady says whether its page has already finished, and that also counts as
     * embed-ready.
     */
    var prewarmedWebView: WebView? = null
    var prewarmedWebViewReady = false
    /**
     * Becomes true when the page posts embed-ready, or when a ready prewarmed WebView is adopted.
     * It gates token injection. Once it is true, the timeout and error handlers stop reporting
     * load failures.
     */
    private var embedReady = false

    private val mainHandler = Handler(Looper.getMainLooper())
    private val embedReadyTimeoutMs = 15_000L
    /**
     * Re-checks embedReady when it fires, so it stays silent even if the cancel came too late.
     * Example: started at t=0, embed-ready at 3 s cancels it; with no embed-ready, the failure is
     * reported at 15 s.
     */
    private val embedReadyTimeoutRunnable = Runnable {
        if (!embedReady) {
            onLoadFailureCallback?.invoke("Checkout did not load in time")
        }
    }

    /**
     * Keyed by the bottom block's view id. It holds the padding from before any inset was added,
     * so repeated inset callbacks do not stack. Example: 24px from the layout plus a 48px inset
     * gives 72px every time, not 120 and then 168.
     */
    private val originalBottomPaddingByBlock = mutableMapOf<Int, Int>()

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_SKIP_INTERSTITIAL = "skip_interstitial"
        private const val HOW_RENT_WORKS_URL = "https://rentpay.example/rent/"
        private const val USER_AGREEMENT_URL = "https://rentpay.example/user-agreement/"
        private const val E_SIGN_CONSENT_URL = "https://rentpay.example/legal/esign-consent/"
        private const val PRIVACY_NOTICE_URL = "https://rentpay.example/privacy-notice/"
        private const val PRIVACY_POLICY_URL = "https://rentpay.example/privacy/"
        private const val FLEX_HOME_URL = "https://rentpay.example/"

        // With skipInterstitial true, the sheet opens straight onto the loader and the web page
        // instead of the native interstitial.
        fun newInstance(url: String, skipInterstitial: Boolean = false): InterstitialBottomSheetDialogFragment {
            return InterstitialBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putBoolean(ARG_SKIP_INTERSTITIAL, skipInterstitial)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the dialog fragment attaches the returned root itself.
        _binding = FlexInterstitialBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clip the sheet to rounded top corners via a ViewOutlineProvider.
        applyRoundedTopCorners(view)

        // OR keeps a resolution passed in through initialTokenResolved, as well as one from an
        // onTokenResolved call made before the view existed, since that method sets the flag
        // before its _binding check.
        tokenResolved = tokenResolved or initialTokenResolved

        // A prewarmed WebView is inserted at the same index with the same layout params, so it is
        // positioned like the inflated one. The inflated view is removed and never configured. The
        // warm view starts GONE until tryRevealWebView shows it.
        val warmWebView = prewarmedWebView
        if (warmWebView != null) {
            val container = binding.flexWebview.parent as ViewGroup
            val idx = container.indexOfChild(binding.flexWebview)
            val lp = binding.flexWebview.layoutParams
            container.removeView(binding.flexWebview)
            warmWebView.visibility = View.GONE
            container.addView(warmWebView, idx, lp)
            activeWebView = warmWebView
            // A warm page that has already finished is treated as embed-ready too, so a pending
            // token is injected at once and no timeout is started.
            webViewReady = prewarmedWebViewReady
            if (webViewReady) embedReady = true
            // Only the bridge and the client are attached here; the warm view's settings are left
            // as they are.
            warmWebView.addJavascriptInterface(FlexJSInterface(), "FlexAndroid")
            setupWebViewClient(warmWebView)
            injectIfReady()
        } else {
            // Fresh path: the layout WebView gets its settings, bridge and client, and it is
            // loaded below.
            activeWebView = binding.flexWebview
            setupWebView()
        }

        // This overlay close button is shown only while loading in skip mode; tryRevealWebView and
        // showLoadError hide it.
        binding.flexCloseBtnOverlay.setOnClickListener { dismiss() }

        if (skipInterstitial) {
            binding.flexInterstitialContent.root.visibility = View.GONE
            binding.flexLoaderContainer.visibility = View.VISIBLE
            getActiveWebView().visibility = View.VISIBLE
            binding.flexCloseBtnOverlay.visibility = View.VISIBLE
            // A warm WebView is not reloaded, because it already holds its page.
            if (warmWebView == null) {
                getActiveWebView().apply {
                    FS.trackWebView(this)
                    loadUrl(this@InterstitialBottomSheetDialogFragment.url)
                }
            }
        } else {
            setupInterstitialContent()
            // In interstitial mode the page loads in the background while the user reads. An empty
            // URL loads nothing, so no page events arrive for it.
            if (warmWebView == null && url.isNotEmpty()) {
                getActiveWebView().apply {
                    FS.trackWebView(this)
                    loadUrl(this@InterstitialBottomSheetDialogFragment.url)
                }
            }
        }
        // Reveals immediately in skip mode when a ready warm page and an already-resolved token
        // are both present.
        tryRevealWebView()
        // The timeout is only armed when readiness has not already been established by a warm
        // page.
        if (!embedReady) {
            startEmbedReadyTimeout()
        }
    }

    /**
     * Returns the adopted prewarmed view when there is one. The fallback goes through binding, so
     * this needs a live view.
     */
    private fun getActiveWebView(): WebView {
        return activeWebView ?: binding.flexWebview
    }

    /**
     * Chooses by visibility, so the result depends on setupInterstitialContent having run. In skip
     * mode or the default variant, this yields the default block.
     */
    private fun activeBottomBlock(): View =
        if (binding.flexQuickOnboardingContent.root.visibility == View.VISIBLE)
            binding.flexQuickOnboardingContent.flexQoBottomBlock
        else binding.flexInterstitialContent.flexBottomBlock

    /**
     * The window does not fit system windows (see onStart), so the bottom block has to add the
     * navigation-bar inset itself. On API 30 and above the inset comes from the current
     * WindowMetrics; below that it comes from the insets passed in. A missing metric counts as 0.
     */
    private fun applyNavInsetPaddingToBottomBlock(insets: WindowInsetsCompat) {
        val bottomBlock = activeBottomBlock()
        val originalPadding = originalBottomPaddingByBlock.getOrPut(bottomBlock.id) {
            bottomBlock.paddingBottom
        }
        val navInset = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            (context?.getSystemService(WindowManager::class.java)?.currentWindowMetrics?.windowInsets)
                ?.let { WindowInsetsCompat.toWindowInsetsCompat(it) }
                ?.getInsets(WindowInsetsCompat.Type.navigationBars())
                ?.bottom ?: 0
        } else {
            insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        }
        // The new bottom padding is the recorded original padding, clamped to at least 0, plus the
        // current inset.
        bottomBlock.setPadding(
            bottomBlock.paddingLeft,
            bottomBlock.paddingTop,
            bottomBlock.paddingRight,
            originalPadding.coerceAtLeast(0) + navInset
        )
    }

    private fun applyRoundedTopCorners(root: View) {
        // 20dp converted to pixels; for example, at density 3 this gives a 60px radius.
        val radius = 20 * resources.displayMetrics.density
        root.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Extends past the bottom edge so only the top corners are rounded
                outline.setRoundRect(0, 0, view.width, (view.height + radius).toInt(), radius)
            }
        }
        // Without clipToOutline, the outline would only affect shadows and would not clip the
        // sheet's children.
        root.clipToOutline = true
    }

    /**
     * tokenResolved gates the reveal, while pendingToken is the string to inject. The two are set
     * independently, by onTokenResolved and setPendingToken.
     */
    private var tokenResolved = false
    private var pendingToken: String? = null

    /**
     * Works whether it is called before or after embed-ready; whichever happens second performs
     * the injection. Each call injects again once the page is ready.
     */
    fun setPendingToken(token: String) {
        pendingToken = token
        injectIfReady()
    }

    private fun injectIfReady() {
        // With no token, or before embed-ready, this does nothing. The embed-ready handler calls
        // it again later.
        val token = pendingToken ?: return
        if (!embedReady) return
        injectToken(token)
    }

    private fun injectToken(token: String) {
        // After onDestroyView the WebView may be gone, so injection is skipped.
        if (_binding == null) return
        FlexLogger.d("FlexCheckoutSDK", "[Timeline] Injecting token into WebView via postMessage")
        // Backslashes are escaped first, so the backslashes added for quotes are not doubled; the
        // values are placed inside single-quoted JS literals. Example: a'b\c becomes a\'b\\c.
        val safeToken = token.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
        val safeClientId = clientId.replace("\\", "\\\\").replace("'", "\\'")
        // The page's own window receives a JSON string, not an object, with target origin '*'.
        getActiveWebView().evaluateJavascript(
            "window.postMessage(JSON.stringify({clientId:'$safeClientId',embed:'embedMessage',token:'$safeToken',isPayment:$isPayment}),'*')",
            null
        )
    }

    /**
     * Lets the host mark the token as resolved before the view exists; onViewCreated merges it
     * into tokenResolved.
     */
    var initialTokenResolved = false

    /**
     * The flag is set before the _binding check so the value survives until onViewCreated, which
     * then runs its own reveal attempt.
     */
    fun onTokenResolved() {
        tokenResolved = true
        if (_binding == null) return
        FlexLogger.d("FlexCheckoutSDK", "[Timeline] Token resolved, webViewReady=$webViewReady, ctaClicked=$ctaClicked")
        tryRevealWebView()
    }

    /**
     * Called from both onPageFinished and the embed-ready message; either one marks the page
     * ready. The _binding check drops late callbacks, such as the about:blank load started in
     * onDestroyView.
     */
    private fun onWebViewReady() {
        if (_binding == null) return
        FlexLogger.d("FlexCheckoutSDK", "[Timeline] WebView ready (onPageFinished), tokenResolved=$tokenResolved, ctaClicked=$ctaClicked")
        webViewReady = true
        tryRevealWebView()
    }

    /**
     * Needs page ready, token resolved, and either a CTA click or skip mode. Example: CTA tapped
     * first shows the spinner, then the page finishes, then onTokenResolved reveals. Every other
     * layer is hidden, and only showLoadError or retryLoad hide the WebView again.
     */
    private fun tryRevealWebView() {
        if (!webViewReady || !tokenResolved) return
        if (ctaClicked || skipInterstitial) {
            FlexLogger.d("FlexCheckoutSDK", "[Timeline] Revealing WebView")
            binding.flexLoaderContainer.visibility = View.GONE
            binding.flexInterstitialContent.root.visibility = View.GONE
            binding.flexQuickOnboardingContent.root.visibility = View.GONE
            getActiveWebView().visibility = View.VISIBLE
            binding.flexCloseBtnOverlay.visibility = View.GONE
        }
    }

    /**
     * The analytics call runs in the view lifecycle scope, so it is cancelled if the view is
     * destroyed first.
     */
    private fun setupInterstitialContent() {
        if (isFirstInterstitialView) {
            viewLifecycleOwner.lifecycleScope.launch {
                Flex.impl.analyticsTracker.trackEvent(Analytics.Events.EMBED_INTERSTITIAL_VIEW.value)
            }
        }

        // A null flag, or any style other than "quickOnboarding", falls back to the default
        // interstitial.
        val flag = Flex.impl.launchDarklyClient.getDecodedFlagValue("checkout-interstitial-screen", InterstitialScreenFlag.Companion::decode)
        activeInterstitialStyle = flag?.style

        if (flag?.style == "quickOnboarding") {
            binding.flexInterstitialContent.root.visibility = View.GONE
            binding.flexQuickOnboardingContent.root.visibility = View.VISIBLE
            setupQuickOnboardingContent(flag)
        } else {
            setupDefaultInterstitialContent()
        }
    }

    /**
     * The default variant's list, privacy notice and scroll shadows are all built in code. Its
     * close button logs an event before dismissing.
     */
    private fun setupDefaultInterstitialContent() {
        binding.flexInterstitialContent.flexCloseBtn.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                Flex.impl.analyticsTracker.trackEvent(Analytics.Events.EMBED_INTERSTITIAL_CLOSE_BUTTON_CLICK.value)
            }
            dismiss()
        }

        setupPrivacyNotice()
        addNumberedListItems()
        setupScrollShadow()

        val ctaBtn = binding.flexInterstitialContent.flexCtaBtn
        val ctaLoading = binding.flexInterstitialContent.flexCtaLoading
        ctaLoading.setColors(Color.WHITE, 0x80FFFFFF.toInt())

        // Every tap sets ctaClicked. If the page or the token is not ready yet, the button is
        // blanked and disabled with a spinner; the spinner stays until tryRevealWebView hides the
        // whole interstitial. onCTAClickCallback runs after either branch.
        ctaBtn.setOnClickListener {
            ctaClicked = true
            viewLifecycleOwner.lifecycleScope.launch {
                Flex.impl.analyticsTracker.trackEvent(Analytics.Events.EMBED_INTERSTITIAL_BUTTON_CLICK.value)
            }
            FlexLogger.d("FlexCheckoutSDK", "[Timeline] CTA clicked, webViewReady=$webViewReady, tokenResolved=$tokenResolved")
            if (webViewReady && tokenResolved) {
                tryRevealWebView()
            } else {
                ctaBtn.text = ""
                ctaBtn.isEnabled = false
                ctaLoading.visibility = View.VISIBLE
            }
            onCTAClickCallback?.invoke()
        }
    }

    /**
     * The quick onboarding variant appends its two bullets to bulletList in code, adds the
     * disclaimer link, and wires its own close and CTA buttons.
     */
    private fun setupQuickOnboardingContent(flag: InterstitialScreenFlag) {
        val qoBinding = binding.flexQuickOnboardingContent

        qoBinding.flexQoCloseBtn.setOnClickListener { dismiss() }

        val scrollView = qoBinding.flexQoScrollView
        val topShadow = qoBinding.flexQoTopShadow
        val bottomShadow = qoBinding.flexQoBottomShadow

        // Both shadows are shown only when the content is taller than the scroll view. This is
        // evaluated once, not on scroll.
        fun initQoShadowState() {
            val child = scrollView.getChildAt(0)
            val needed = child != null && child.height > scrollView.height
            topShadow.visibility = if (needed) View.VISIBLE else View.GONE
            bottomShadow.visibility = if (needed) View.VISIBLE else View.GONE
        }

        // When the scroll view is already laid out with no pending layout, its heights are valid
        // now. Otherwise the listener waits for the next layout pass and removes itself so it runs
        // only once.
        if (ViewCompat.isLaidOut(scrollView) && !scrollView.isLayoutRequested) {
            initQoShadowState()
        } else {
            scrollView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    scrollView.removeOnLayoutChangeListener(this)
                    initQoShadowState()
                }
            })
        }

        // One accent color serves both as the link span foreground and as the TextView link color.
        val accentColor = ContextCompat.getColor(requireContext(), R.color.flex_jewel_purple)

        val bulletList = qoBinding.flexQoBulletList
        val density = resources.displayMetrics.density
        val abcDiaFont = ResourcesCompat.getFont(requireContext(), R.font.abcdiatype_regular)

        // First bullet: agreement text with inline links
        val agreementText = "\u2022  Accept Flex\u2019s User Agreement, E-Sign Consent, Privacy Notice and Policy."
        // Each addLinkSpan call marks the first occurrence of its target. In this text, "Policy"
        // first appears at the end, after "Notice and".
        val agreementSpannable = SpannableString(agreementText)
        addLinkSpan(agreementSpannable, agreementText, "User Agreement", USER_AGREEMENT_URL, accentColor)
        addLinkSpan(agreementSpannable, agreementText, "E-Sign Consent", E_SIGN_CONSENT_URL, accentColor)
        addLinkSpan(agreementSpannable, agreementText, "Privacy Notice", PRIVACY_NOTICE_URL, accentColor)
        addLinkSpan(agreementSpannable, agreementText, "Policy", PRIVACY_POLICY_URL, accentColor)
        addBulletItem(bulletList, abcDiaFont, accentColor, density, agreementSpannable)

        // Standard credit report bullet
        addBulletItem(bulletList, abcDiaFont, accentColor, density,
            "\u2022  Authorize Flex to obtain your consumer credit report on an ongoing basis as required to support your account")

        // Optional additional bullet from flag
        if (!flag.additionalBullet.isNullOrEmpty()) {
            // The optional bullet goes into a dedicated TextView rather than bulletList, so it is
            // plain text without links or added margin.
            qoBinding.flexQoAdditionalBullet.text = "\u2022  ${flag.additionalBullet}"
            qoBinding.flexQoAdditionalBullet.visibility = View.VISIBLE
        }

        // Disclaimer with "Learn more." link
        val disclaimerText = "Federal law requires Flex to ask for this information to confirm your identity. Learn more. Applying for a Flex line of credit will not affect your credit score."
        val disclaimerSpannable = SpannableString(disclaimerText)
        addLinkSpan(disclaimerSpannable, disclaimerText, "Learn more.", HOW_RENT_WORKS_URL, accentColor)
        qoBinding.flexQoDisclaimer.text = disclaimerSpannable
        // LinkMovementMethod is what lets ClickableSpans receive taps. The transparent highlight
        // stops the link from flashing a color when pressed.
        qoBinding.flexQoDisclaimer.movementMethod = LinkMovementMethod.getInstance()
        qoBinding.flexQoDisclaimer.highlightColor = Color.TRANSPARENT
        qoBinding.flexQoDisclaimer.setLinkTextColor(accentColor)

        val ctaBtn = qoBinding.flexQoCtaBtn
        val ctaLoading = qoBinding.flexQoCtaLoading
        ctaLoading.setColors(Color.WHITE, 0x80FFFFFF.toInt())

        // Same gating as the default CTA: blank the button and show the spinner until the reveal
        // conditions are met, then call onCTAClickCallback.
        ctaBtn.setOnClickListener {
            ctaClicked = true
            FlexLogger.d("FlexCheckoutSDK", "[Timeline] QO CTA clicked, webViewReady=$webViewReady, tokenResolved=$tokenResolved")
            if (webViewReady && tokenResolved) {
                tryRevealWebView()
            } else {
                ctaBtn.text = ""
                ctaBtn.isEnabled = false
                ctaLoading.visibility = View.VISIBLE
            }
            onCTAClickCallback?.invoke()
        }
    }

    /**
     * Adds a full-width row with a 10dp top margin at 14sp, in body grey. It has link handling so
     * spans inside the text are tappable. A null font leaves the default typeface.
     */
    private fun addBulletItem(
        container: LinearLayout,
        font: Typeface?,
        accentColor: Int,
        density: Float,
        text: CharSequence
    ) {
        val item = TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = (10 * density).toInt()
            }
            typeface = font
            textSize = 14f
            setTextColor(ContextCompat.getColor(requireContext(), R.color.flex_body_grey))
            setText(text)
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
            setLinkTextColor(accentColor)
        }
        container.addView(item)
    }

    /**
     * Same one-time shadow logic as the quick onboarding variant, applied to the default
     * interstitial's scroll view.
     */
    private fun setupScrollShadow() {
        val scrollView = binding.flexInterstitialContent.flexScrollView
        val topShadow = binding.flexInterstitialContent.flexTopShadow
        val bottomShadow = binding.flexInterstitialContent.flexBottomShadow

        fun initShadowState() {
            val child = scrollView.getChildAt(0)
            val needed = child != null && child.height > scrollView.height
            topShadow.visibility = if (needed) View.VISIBLE else View.GONE
            bottomShadow.visibility = if (needed) View.VISIBLE else View.GONE
        }

        if (ViewCompat.isLaidOut(scrollView) && !scrollView.isLayoutRequested) {
            initShadowState()
        } else {
            scrollView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    scrollView.removeOnLayoutChangeListener(this)
                    initShadowState()
                }
            })
        }
    }

    private fun setupPrivacyNotice() {
        val noticeTextView = binding.flexInterstitialContent.flexPrivacyNotice
        val fullText = "By continuing, you agree to Flex\u2019s Privacy Policy and Notice. " +
            "Flex line of credit is issued by Lead Bank. Visit rentpay.example for more info."

        val spannable = SpannableString(fullText)
        val accentColor = ContextCompat.getColor(requireContext(), R.color.flex_jewel_purple)

        // "Notice" first occurs in "Privacy Policy and Notice", so that is where its link lands.
        addLinkSpan(spannable, fullText, "Privacy Policy", PRIVACY_POLICY_URL, accentColor)
        addLinkSpan(spannable, fullText, "Notice", PRIVACY_NOTICE_URL, accentColor)
        addLinkSpan(spannable, fullText, "rentpay.example", FLEX_HOME_URL, accentColor)

        noticeTextView.text = spannable
        noticeTextView.movementMethod = LinkMovementMethod.getInstance()
        noticeTextView.highlightColor = Color.TRANSPARENT
        noticeTextView.setLinkTextColor(accentColor)
    }

    /**
     * Only the first occurrence of target is marked, and a target that is absent is silently
     * skipped. Two spans cover the same range: one for the color, one for the tap. The
     * ClickableSpan's default drawing underlines the text, so the override turns the underline
     * off.
     */
    private fun addLinkSpan(
        spannable: SpannableString,
        fullText: String,
        target: String,
        url: String,
        color: Int
    ) {
        val start = fullText.indexOf(target)
        if (start < 0) return
        val end = start + target.length
        spannable.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openLink(url)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * The utm_medium parameter is appended while any existing query is kept. runCatching drops any
     * exception from startActivity, such as when no app handles the intent.
     */
    private fun openLink(url: String) {
        val uri = Uri.parse(url).buildUpon()
            .appendQueryParameter("utm_medium", "partner_embed")
            .build()
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
    }

    /**
     * Each row holds a 30dp circle with the number and a label with a 16dp start margin; rows are
     * spaced by 14dp. Example: at density 2.75 the circle is 82px, because 82.5 is truncated by
     * toInt.
     */
    private fun addNumberedListItems() {
        val container = binding.flexInterstitialContent.flexListCard
        val items = listOf(
            "1" to "Pay rent on time",
            "2" to "Improve your cash flow",
            "3" to "Build your credit history with rent reporting"
        )
        val density = resources.displayMetrics.density
        val abcDiaFont = ResourcesCompat.getFont(requireContext(), R.font.abcdiatype_regular)

        items.forEach { (number, text) ->
            val row = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = (14 * density).toInt()
                }
            }

            val numberSize = (30 * density).toInt()
            val circle = TextView(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(numberSize, numberSize)
                setBackgroundResource(R.drawable.flex_numbered_circle)
                setText(number)
                setTextColor(Color.WHITE)
                textSize = 14f
                // Uses the TextView's current default typeface in bold. Only the label uses the
                // custom font.
                setTypeface(typeface, Typeface.BOLD)
                gravity = Gravity.CENTER
            }
            row.addView(circle)

            val label = TextView(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginStart = (16 * density).toInt()
                }
                setText(text)
                textSize = 16f
                typeface = abcDiaFont
                setTextColor(ContextCompat.getColor(requireContext(), R.color.flex_midnight_text))
            }
            row.addView(label)

            container.addView(row)
        }
    }

    /**
     * Installed on whichever WebView is active. The checkout host is read from the arguments on
     * every navigation.
     */
    private fun setupWebViewClient(webView: WebView) {
        FS.setWebViewClient(webView, object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                // Navigation to a different host is passed to openUrlExternally, whose result
                // decides whether the WebView loads it. Same-host navigation, or any navigation
                // when the checkout URL has no host, stays in the WebView.
                val checkoutHost = Uri.parse(url).host
                return if (checkoutHost != null && request.url.host != checkoutHost && view != null) {
                    openUrlExternally(view, request.url)
                } else {
                    false
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Fires for every finished page load, so a reload in retryLoad marks the page
                // ready again.
                onWebViewReady()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame errors before embed-ready count; subresource errors and errors
                // after readiness are ignored. The timeout is cancelled because embedReady is
                // still false and the timeout would otherwise report a second failure.
                if (request?.isForMainFrame == true && !embedReady) {
                    cancelEmbedReadyTimeout()
                    val description = error?.description?.toString() ?: "Unknown error"
                    onLoadFailureCallback?.invoke(description)
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (request?.isForMainFrame == true && !embedReady) {
                    cancelEmbedReadyTimeout()
                    // A missing response is reported as "HTTP 0".
                    val statusCode = errorResponse?.statusCode ?: 0
                    onLoadFailureCallback?.invoke("HTTP $statusCode")
                }
            }
        })
        // The Chrome client is only set when logsEnabled is true at setup time.
        if (logsEnabled) {
            webView.webChromeClient = loggingChromeClient()
        }
    }

    /**
     * Cancels first so at most one timeout is pending, then restarts the full 15-second window.
     */
    fun startEmbedReadyTimeout() {
        cancelEmbedReadyTimeout()
        mainHandler.postDelayed(embedReadyTimeoutRunnable, embedReadyTimeoutMs)
    }

    fun cancelEmbedReadyTimeout() {
        mainHandler.removeCallbacks(embedReadyTimeoutRunnable)
    }

    /**
     * Shows the in-sheet load-error screen. Hides the WebView, the loader and the interstitial content.
     *
     * @param showTryAgain true for the first failure (try-again button visible),
     *   false for the second failure (button hidden).
     * @param onRetry invoked when the try-again button is tapped.
     * @param onHelp invoked when the help link is tapped.
     * @param onClose invoked when the close button is tapped.
     */
    fun showLoadError(
        showTryAgain: Boolean,
        onRetry: () -> Unit,
        onHelp: () -> Unit,
        onClose: () -> Unit
    ) {
        // Returns silently when the view has already been destroyed.
        val errorView = _binding?.flexLoadError?.root ?: return
        val header = errorView.findViewById<TextView>(R.id.flex_load_error_header)
        val body = errorView.findViewById<TextView>(R.id.flex_load_error_body)
        val tryAgainBtn = errorView.findViewById<MaterialButton>(R.id.flex_load_error_try_again)
        val helpLink = errorView.findViewById<TextView>(R.id.flex_load_error_help)
        val closeBtn = errorView.findViewById<ImageButton>(R.id.flex_load_error_close_btn)

        if (showTryAgain) {
            header.setText(R.string.flex_load_error_first_header)
            body.setText(R.string.flex_load_error_first_body)
            tryAgainBtn.visibility = View.VISIBLE
            tryAgainBtn.setOnClickListener { onRetry.invoke() }
        } else {
            header.setText(R.string.flex_load_error_second_header)
            body.setText(R.string.flex_load_error_second_body)
            tryAgainBtn.visibility = View.GONE
        }

        helpLink.setOnClickListener { onHelp.invoke() }
        closeBtn.setOnClickListener { onClose.invoke() }

        errorView.visibility = View.VISIBLE
        // bringToFront raises the error view above its siblings in the same parent.
        errorView.bringToFront()
        getActiveWebView().visibility = View.GONE
        binding.flexLoaderContainer.visibility = View.GONE
        binding.flexInterstitialContent.root.visibility = View.GONE
        binding.flexQuickOnboardingContent.root.visibility = View.GONE
        binding.flexCloseBtnOverlay.visibility = View.GONE
    }

    /**
     * Resets reveal state and reloads the checkout URL after a load failure.
     * Clears only the error screen; the native interstitial content stays hidden.
     */
    fun retryLoad() {
        // Closing the webViewReady and embedReady gates means the reveal and the token injection
        // both wait for the reloaded page. ctaClicked stays set, so no second tap is needed.
        val root = _binding?.flexLoadError?.root ?: return
        root.visibility = View.GONE
        embedReady = false
        webViewReady = false
        // tokenResolved is kept, so the reveal follows the reload. pendingToken is kept and
        // re-injected on the next embed-ready.
        getActiveWebView().visibility = View.GONE
        binding.flexLoaderContainer.visibility = View.VISIBLE
        getActiveWebView().apply {
            // Reads the same argument as url, falling back to an empty string.
            val checkoutUrl = arguments?.getString(ARG_URL) ?: ""
            FS.trackWebView(this)
            loadUrl(checkoutUrl)
        }
        startEmbedReadyTimeout()
    }

    /**
     * Exposes FlexJSInterface to page scripts as window.FlexAndroid. It also enables JavaScript
     * and DOM storage and allows media to play without a user gesture.
     */
    private fun setupWebView() {
        binding.flexWebview.apply {
            addJavascriptInterface(FlexJSInterface(), "FlexAndroid")
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            setupWebViewClient(binding.flexWebview)
        }
    }

    /**
     * Edge-to-edge drawing makes the navigation-bar inset a manual job for the bottom block. The
     * sheet is forced to the full display height, expanded, not draggable and never collapsed, so
     * dragging cannot close it.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, insets ->
                applyNavInsetPaddingToBottomBlock(insets)
                insets
            }
            ViewCompat.requestApplyInsets(window.decorView)
        }
        // Also apply the current root insets once the view has been posted,
        // in case the window inset listener has not fired yet.
        view?.post {
            view?.let { v -> ViewCompat.getRootWindowInsets(v)?.let { applyNavInsetPaddingToBottomBlock(it) } }
        }
        (dialog as? BottomSheetDialog)?.findViewById<FrameLayout>(
            com.google.android.material.R.id.design_bottom_sheet
        )?.let { sheet ->
            val fullHeight = resources.displayMetrics.heightPixels
            // The params are reassigned so the height change is applied; mutating them without
            // reassigning would not trigger a new layout.
            sheet.layoutParams = sheet.layoutParams.also { it.height = fullHeight }
            val behavior = BottomSheetBehavior.from(sheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
            behavior.isDraggable = false
            behavior.peekHeight = fullHeight
        }
    }

    /**
     * Runs the host callback after the framework dismissal, for every dismiss path, including the
     * close buttons and embed-close.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }

    /**
     * Cancelling the timeout stops it from reporting after the view is gone. With a release hook,
     * the WebView is detached and handed over undestroyed. Without one, it is stopped, blanked and
     * destroyed. Clearing the references makes later calls see a null binding and return early.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cancelEmbedReadyTimeout()
        val wv = activeWebView
        val release = onReleaseWebView
        if (wv != null && release != null) {
            (wv.parent as? ViewGroup)?.removeView(wv)
            release(wv)
        } else {
            wv?.stopLoading()
            wv?.apply {
                FS.trackWebView(this)
                loadUrl("about:blank")
            }
            wv?.destroy()
        }
        activeWebView = null
        _binding = null
    }

    /**
     * Every message is first forwarded raw to onJSEventCallback on the main thread, then its type
     * is parsed. Unknown types and malformed JSON are ignored after forwarding.
     */
    private inner class FlexJSInterface {

        @JavascriptInterface
        fun postMessage(json: String) {
            mainHandler.post {
                onJSEventCallback?.invoke(json)
                try {
                    when (JSONObject(json).optString("type")) {
                        "embed-ready" -> {
                            cancelEmbedReadyTimeout()
                            // embedReady must be set before injectIfReady, which checks it.
                            // onWebViewReady then marks the page ready and tries the reveal.
                            embedReady = true
                            injectIfReady()
                            onWebViewReady()
                        }
                        "embed-close" -> dismiss()
                    }
                } catch (e: Exception) { /* ignore malformed JSON */ }
            }
        }
    }
}
