/*
 * Binds the quick-onboarding content layout into sixteen typed view fields plus its LinearLayout
 * root. It is used on its own through inflate, or from a parent binding that calls bind on an
 * already-inflated include, as the interstitial bottom-sheet binding does. bind checks every
 * required child in one fixed order and constructs the instance only when all are present. The
 * first miss throws a NullPointerException carrying that view's resource name, and no later views
 * are checked. The binding holds view references only and keeps no other state.
 */
package com.cyteria.checkout.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyteria.checkout.R;
import com.cyteria.checkout.components.FlexLoaderView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;

public final class FlexQuickOnboardingContentBinding implements ViewBinding {
    /**
     * bind casts the incoming view to LinearLayout, so the layout's top-level element must be one
     * or a subclass of it.
     */
    private final LinearLayout rootView;
    public final TextView flexQoAdditionalBullet;
    public final TextView flexQoBody;
    public final LinearLayout flexQoBottomBlock;
    /**
     * Both shadow fields are plain Views looked up without a cast, so any view type carrying these
     * IDs is accepted.
     */
    public final View flexQoBottomShadow;
    public final TextView flexQoBulletIntro;
    public final LinearLayout flexQoBulletList;
    public final ImageButton flexQoCloseBtn;
    /**
     * Typed with Material library widgets, so the layout must use MaterialButton and
     * ShapeableImageView, or subclasses, for the casts in bind to succeed.
     */
    public final MaterialButton flexQoCtaBtn;
    public final FlexLoaderView flexQoCtaLoading;
    public final LinearLayout flexQoDetails;
    public final TextView flexQoDisclaimer;
    public final ShapeableImageView flexQoHeroImage;
    public final ImageView flexQoLogo;
    public final ScrollView flexQoScrollView;
    public final TextView flexQoTitle;
    public final View flexQoTopShadow;

    /**
     * Private, so instances come only from bind, which passes this constructor only non-null
     * views.
     */
    private FlexQuickOnboardingContentBinding(LinearLayout rootView, TextView flexQoAdditionalBullet, TextView flexQoBody, LinearLayout flexQoBottomBlock, View flexQoBottomShadow, TextView flexQoBulletIntro, LinearLayout flexQoBulletList, ImageButton flexQoCloseBtn, MaterialButton flexQoCtaBtn, FlexLoaderView flexQoCtaLoading, LinearLayout flexQoDetails, TextView flexQoDisclaimer, ShapeableImageView flexQoHeroImage, ImageView flexQoLogo, ScrollView flexQoScrollView, TextView flexQoTitle, View flexQoTopShadow) {
        this.rootView = rootView;
        this.flexQoAdditionalBullet = flexQoAdditionalBullet;
        this.flexQoBody = flexQoBody;
        this.flexQoBottomBlock = flexQoBottomBlock;
        this.flexQoBottomShadow = flexQoBottomShadow;
        this.flexQoBulletIntro = flexQoBulletIntro;
        this.flexQoBulletList = flexQoBulletList;
        this.flexQoCloseBtn = flexQoCloseBtn;
        this.flexQoCtaBtn = flexQoCtaBtn;
        this.flexQoCtaLoading = flexQoCtaLoading;
        this.flexQoDetails = flexQoDetails;
        this.flexQoDisclaimer = flexQoDisclaimer;
        this.flexQoHeroImage = flexQoHeroImage;
        this.flexQoLogo = flexQoLogo;
        this.flexQoScrollView = flexQoScrollView;
        this.flexQoTitle = flexQoTitle;
        this.flexQoTopShadow = flexQoTopShadow;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Convenience overload with no parent and no attachment; the root then gets no layout params
     * from a parent.
     */
    public static FlexQuickOnboardingContentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FlexQuickOnboardingContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the layout's own root is returned and handed to
        // bind; when attachToParent is true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.flex_quick_onboarding_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FlexQuickOnboardingContentBinding bind(View rootView) {
        // id is updated before each lookup, so when a check fails it still names the view being
        // searched for.
        int id = R.id.flex_qo_additional_bullet;
        TextView flexQoAdditionalBullet = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (flexQoAdditionalBullet != null) {
            id = R.id.flex_qo_body;
            TextView flexQoBody = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (flexQoBody != null) {
                id = R.id.flex_qo_bottom_block;
                LinearLayout flexQoBottomBlock = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                if (flexQoBottomBlock != null) {
                    id = R.id.flex_qo_bottom_shadow;
                    View flexQoBottomShadow = ViewBindings.findChildViewById(rootView, id);
                    if (flexQoBottomShadow != null) {
                        id = R.id.flex_qo_bullet_intro;
                        TextView flexQoBulletIntro = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (flexQoBulletIntro != null) {
                            id = R.id.flex_qo_bullet_list;
                            LinearLayout flexQoBulletList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                            if (flexQoBulletList != null) {
                                id = R.id.flex_qo_close_btn;
                                ImageButton flexQoCloseBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                                if (flexQoCloseBtn != null) {
                                    id = R.id.flex_qo_cta_btn;
                                    // A view with this ID that is not a MaterialButton fails here
                                    // with ClassCastException, not with the missing-view error
                                    // below.
                                    MaterialButton flexQoCtaBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                                    if (flexQoCtaBtn != null) {
                                        id = R.id.flex_qo_cta_loading;
                                        FlexLoaderView flexQoCtaLoading = (FlexLoaderView) ViewBindings.findChildViewById(rootView, id);
                                        if (flexQoCtaLoading != null) {
                                            id = R.id.flex_qo_details;
                                            LinearLayout flexQoDetails = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                            if (flexQoDetails != null) {
                                                id = R.id.flex_qo_disclaimer;
                                                TextView flexQoDisclaimer = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (flexQoDisclaimer != null) {
                                                    id = R.id.flex_qo_hero_image;
                                                    ShapeableImageView flexQoHeroImage = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
                                                    if (flexQoHeroImage != null) {
                                                        id = R.id.flex_qo_logo;
                                                        ImageView flexQoLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                        if (flexQoLogo != null) {
                                                            id = R.id.flex_qo_scroll_view;
                                                            ScrollView flexQoScrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
                                                            if (flexQoScrollView != null) {
                                                                id = R.id.flex_qo_title;
                                                                TextView flexQoTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                if (flexQoTitle != null) {
                                                                    id = R.id.flex_qo_top_shadow;
                                                                    View flexQoTopShadow = ViewBindings.findChildViewById(rootView, id);
                                                                    if (flexQoTopShadow != null) {
                                                                        // Every child was found by this point; the root is
                                                                        // cast to LinearLayout only now, after all children
                                                                        // were checked.
                                                                        return new FlexQuickOnboardingContentBinding((LinearLayout) rootView, flexQoAdditionalBullet, flexQoBody, flexQoBottomBlock, flexQoBottomShadow, flexQoBulletIntro, flexQoBulletList, flexQoCloseBtn, flexQoCtaBtn, flexQoCtaLoading, flexQoDetails, flexQoDisclaimer, flexQoHeroImage, flexQoLogo, flexQoScrollView, flexQoTitle, flexQoTopShadow);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if the layout lacks flex_qo_disclaimer, the first ten lookups pass, id
        // holds R.id.flex_qo_disclaimer, and later views such as the hero image are never checked.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
