/*
 * Binds the list-item variant of the split-rent button, inflated straight into a caller-supplied
 * parent that then serves as the binding's root. It looks up the same two IDs as the plain
 * split-rent button binding, flex_split_rent_btn and flex_split_rent_label, but from its own
 * layout resource.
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

public final class FlexSplitRentButtonListItemBinding implements ViewBinding {
    private final View rootView;
    public final LinearLayout flexSplitRentBtn;
    public final TextView flexSplitRentLabel;

    private FlexSplitRentButtonListItemBinding(View rootView, LinearLayout flexSplitRentBtn, TextView flexSplitRentLabel) {
        this.rootView = rootView;
        this.flexSplitRentBtn = flexSplitRentBtn;
        this.flexSplitRentLabel = flexSplitRentLabel;
    }

    @Override // androidx.viewbinding.ViewBinding
    public View getRoot() {
        return this.rootView;
    }

    public static FlexSplitRentButtonListItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // parent is required since it is both the inflation target and the root handed to bind;
        // null is rejected before any inflation.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Inflated into parent with attachment; bind then searches parent, so views already in
        // parent that carry these IDs are also covered by the lookup.
        inflater.inflate(R.layout.flex_split_rent_button_list_item, parent);
        return bind(parent);
    }

    public static FlexSplitRentButtonListItemBinding bind(View rootView) {
        int id = R.id.flex_split_rent_btn;
        LinearLayout flexSplitRentBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (flexSplitRentBtn != null) {
            id = R.id.flex_split_rent_label;
            TextView flexSplitRentLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (flexSplitRentLabel != null) {
                return new FlexSplitRentButtonListItemBinding(rootView, flexSplitRentBtn, flexSplitRentLabel);
            }
        }
        // id names the first of the two IDs not found: the button container when it is missing,
        // otherwise the label.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
