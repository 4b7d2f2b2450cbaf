/*
 * Binds the split-rent button layout, which inflate places straight into a caller-supplied parent,
 * exposing the button container and its label. Unlike the bottom-sheet and onboarding bindings,
 * the root it reports is that parent itself, and bind searches the parent for the two IDs.
 */
package com.cyteria.checkout.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyteria.checkout.R;

public final class FlexSplitRentButtonBinding implements ViewBinding {
    private final View rootView;
    public final LinearLayout flexSplitRentBtn;
    public final TextView flexSplitRentLabel;

    private FlexSplitRentButtonBinding(View rootView, LinearLayout flexSplitRentBtn, TextView flexSplitRentLabel) {
        this.rootView = rootView;
        this.flexSplitRentBtn = flexSplitRentBtn;
        this.flexSplitRentLabel = flexSplitRentLabel;
    }

    @Override // androidx.viewbinding.ViewBinding
    public View getRoot() {
        return this.rootView;
    }

    public static FlexSplitRentButtonBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            // A parent is mandatory because the layout is inflated into it and then bound against
            // it; null is rejected at once with the message parent.
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the layout to parent; its return value is unused
        // because bind takes parent as the root.
        inflater.inflate(R.layout.flex_split_rent_button, parent);
        return bind(parent);
    }

    public static FlexSplitRentButtonBinding bind(View rootView) {
        int id = R.id.flex_split_rent_btn;
        LinearLayout flexSplitRentBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (flexSplitRentBtn != null) {
            id = R.id.flex_split_rent_label;
            TextView flexSplitRentLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (flexSplitRentLabel != null) {
                return new FlexSplitRentButtonBinding(rootView, flexSplitRentBtn, flexSplitRentLabel);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
