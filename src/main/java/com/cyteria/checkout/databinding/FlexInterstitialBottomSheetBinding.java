/*
 * Binds the views of the interstitial bottom-sheet layout into typed fields, so callers reach them
 * without repeated ID lookups. inflate creates the layout and hands its root to bind. bind looks
 * up each required child in a fixed order and throws a NullPointerException naming the first one
 * it cannot find. Three children are included layouts, so bind delegates to their own bindings and
 * stores those binding objects instead of raw views. All fields are final and set once in the
 * private constructor, so an instance exists only when every lookup succeeded.
 */
package com.cyteria.checkout.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyteria.checkout.R;
import com.cyteria.checkout.components.FlexLoaderView;
import com.cyteria.checkout.components.RoundedTopFrameLayout;

public final class FlexInterstitialBottomSheetBinding implements ViewBinding {
    /**
     * Typed as RoundedTopFrameLayout; bind casts the incoming root to it, so a root of another
     * type fails with ClassCastException rather than the missing-view error.
     */
    private final RoundedTopFrameLayout rootView;
    public final ImageButton flexCloseBtnOverlay;
    public final FlexInterstitialContentBinding flexInterstitialContent;
    public final FlexLoadErrorViewBinding flexLoadError;
    public final FlexLoaderView flexLoader;
    public final FrameLayout flexLoaderContainer;
    public final FlexQuickOnboardingContentBinding flexQuickOnboardingContent;
    public final WebView flexWebview;

    private FlexInterstitialBottomSheetBinding(RoundedTopFrameLayout rootView, ImageButton flexCloseBtnOverlay, FlexInterstitialContentBinding flexInterstitialContent, FlexLoadErrorViewBinding flexLoadError, FlexLoaderView flexLoader, FrameLayout flexLoaderContainer, FlexQuickOnboardingContentBinding flexQuickOnboardingContent, WebView flexWebview) {
        this.rootView = rootView;
        this.flexCloseBtnOverlay = flexCloseBtnOverlay;
        this.flexInterstitialContent = flexInterstitialContent;
        this.flexLoadError = flexLoadError;
        this.flexLoader = flexLoader;
        this.flexLoaderContainer = flexLoaderContainer;
        this.flexQuickOnboardingContent = flexQuickOnboardingContent;
        this.flexWebview = flexWebview;
    }

    @Override // androidx.viewbinding.ViewBinding
    public RoundedTopFrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passes no parent and no attachment, so the inflated root receives no layout params from a
     * parent.
     */
    public static FlexInterstitialBottomSheetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FlexInterstitialBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false and attaches by hand below, so the returned root
        // is the layout's own root and the parent only supplies layout params; when attachToParent
        // is true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.flex_interstitial_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FlexInterstitialBottomSheetBinding bind(View rootView) {
        // id is reassigned before every lookup, so a failed check leaves it holding the ID that
        // was missing.
        int id = R.id.flex_close_btn_overlay;
        ImageButton flexCloseBtnOverlay = (ImageButton) ViewBindings.findChildViewById(rootView, id);
        if (flexCloseBtnOverlay != null) {
            id = R.id.flex_interstitial_content;
            View flexInterstitialContent = ViewBindings.findChildViewById(rootView, id);
            if (flexInterstitialContent != null) {
                // The include is bound at once, so a missing view inside it throws from the nested
                // bind, naming the nested ID, before the remaining outer views are checked.
                FlexInterstitialContentBinding flexInterstitialContentBinding = FlexInterstitialContentBinding.bind(flexInterstitialContent);
                id = R.id.flex_load_error;
                View flexLoadError = ViewBindings.findChildViewById(rootView, id);
                if (flexLoadError != null) {
                    FlexLoadErrorViewBinding flexLoadErrorViewBinding = FlexLoadErrorViewBinding.bind(flexLoadError);
                    id = R.id.flex_loader;
                    FlexLoaderView flexLoader = (FlexLoaderView) ViewBindings.findChildViewById(rootView, id);
                    if (flexLoader != null) {
                        id = R.id.flex_loader_container;
                        FrameLayout flexLoaderContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                        if (flexLoaderContainer != null) {
                            id = R.id.flex_quick_onboarding_content;
                            View flexQuickOnboardingContent = ViewBindings.findChildViewById(rootView, id);
                            if (flexQuickOnboardingContent != null) {
                                FlexQuickOnboardingContentBinding flexQuickOnboardingContentBinding = FlexQuickOnboardingContentBinding.bind(flexQuickOnboardingContent);
                                id = R.id.flex_webview;
                                WebView flexWebview = (WebView) ViewBindings.findChildViewById(rootView, id);
                                if (flexWebview != null) {
                                    return new FlexInterstitialBottomSheetBinding((RoundedTopFrameLayout) rootView, flexCloseBtnOverlay, flexInterstitialContentBinding, flexLoadErrorViewBinding, flexLoader, flexLoaderContainer, flexQuickOnboardingContentBinding, flexWebview);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a lookup returned null; for example, if flex_loader is absent, id
        // still holds R.id.flex_loader and the message ends with its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
