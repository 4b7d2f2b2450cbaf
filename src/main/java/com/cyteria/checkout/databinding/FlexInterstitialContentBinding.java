/*
 * Holds typed references to the interstitial layout's views. inflate builds the layout, optionally
 * attaches it to a parent, and hands the root to bind. bind looks up each required child by id and
 * throws as soon as one is absent. Callers reach the children through the public fields and the
 * LinearLayout root through getRoot.
 */
package com.cyteria.checkout.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyteria.checkout.R;
import com.cyteria.checkout.components.FlexLoaderView;
import com.google.android.material.button.MaterialButton;

/**
 * Typed handles for the flex_interstitial_content layout (the default interstitial).
 */
public final class FlexInterstitialContentBinding implements ViewBinding {
    /**
     * The inflated layout's root, cast to LinearLayout in bind and returned by getRoot.
     */
    private final LinearLayout rootView;
    public final LinearLayout flexBottomBlock;
    public final View flexBottomShadow;
    public final ImageButton flexCloseBtn;
    /**
     * The call-to-action button; its neighbour flexCtaLoading is the three-dot loader view from
     * the components package.
     */
    public final MaterialButton flexCtaBtn;
    public final FlexLoaderView flexCtaLoading;
    public final LinearLayout flexListCard;
    public final TextView flexPrivacyNotice;
    public final ScrollView flexScrollView;
    public final View flexTopShadow;

    private FlexInterstitialContentBinding(LinearLayout rootView, LinearLayout flexBottomBlock, View flexBottomShadow, ImageButton flexCloseBtn, MaterialButton flexCtaBtn, FlexLoaderView flexCtaLoading, LinearLayout flexListCard, TextView flexPrivacyNotice, ScrollView flexScrollView, View flexTopShadow) {
        this.rootView = rootView;
        this.flexBottomBlock = flexBottomBlock;
        this.flexBottomShadow = flexBottomShadow;
        this.flexCloseBtn = flexCloseBtn;
        this.flexCtaBtn = flexCtaBtn;
        this.flexCtaLoading = flexCtaLoading;
        this.flexListCard = flexListCard;
        this.flexPrivacyNotice = flexPrivacyNotice;
        this.flexScrollView = flexScrollView;
        this.flexTopShadow = flexTopShadow;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static FlexInterstitialContentBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the root's XML layout params are not applied until it is
        // added to a container.
        return inflate(inflater, null, false);
    }

    public static FlexInterstitialContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates detached, even when attaching, so the parent still supplies layout
        // params; the addView below then attaches the root explicitly.
        View root = inflater.inflate(R.layout.flex_interstitial_content, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static FlexInterstitialContentBinding bind(View rootView) {
        // id is updated before each lookup, so when a lookup returns null it still holds the
        // missing view's id for the error message.
        int id = R.id.flex_bottom_block;
        // findChildViewById searches below the root, not the root itself. Each cast assumes the
        // XML declares that type and throws ClassCastException otherwise.
        LinearLayout flexBottomBlock = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (flexBottomBlock != null) {
            id = R.id.flex_bottom_shadow;
            View flexBottomShadow = ViewBindings.findChildViewById(rootView, id);
            if (flexBottomShadow != null) {
                id = R.id.flex_close_btn;
                ImageButton flexCloseBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                if (flexCloseBtn != null) {
                    id = R.id.flex_cta_btn;
                    MaterialButton flexCtaBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                    if (flexCtaBtn != null) {
                        id = R.id.flex_cta_loading;
                        FlexLoaderView flexCtaLoading = (FlexLoaderView) ViewBindings.findChildViewById(rootView, id);
                        if (flexCtaLoading != null) {
                            id = R.id.flex_list_card;
                            LinearLayout flexListCard = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                            if (flexListCard != null) {
                                id = R.id.flex_privacy_notice;
                                TextView flexPrivacyNotice = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (flexPrivacyNotice != null) {
                                    id = R.id.flex_scroll_view;
                                    ScrollView flexScrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
                                    if (flexScrollView != null) {
                                        id = R.id.flex_top_shadow;
                                        View flexTopShadow = ViewBindings.findChildViewById(rootView, id);
                                        if (flexTopShadow != null) {
                                            // The root is cast to LinearLayout here, so bind fails
                                            // with ClassCastException if it is given a root of
                                            // another type.
                                            return new FlexInterstitialContentBinding((LinearLayout) rootView, flexBottomBlock, flexBottomShadow, flexCloseBtn, flexCtaBtn, flexCtaLoading, flexListCard, flexPrivacyNotice, flexScrollView, flexTopShadow);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. For example, a missing flex_cta_btn reports
        // its full resource name in the form package:id/flex_cta_btn.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
