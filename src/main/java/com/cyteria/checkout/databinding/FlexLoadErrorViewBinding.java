/*
 * Follows the same binding pattern for the load-error layout. inflate creates the view tree, and
 * bind resolves five required children by id in a fixed order. The first child that is absent
 * aborts the whole binding with an exception that names it.
 */
package com.cyteria.checkout.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyteria.checkout.R;
import com.google.android.material.button.MaterialButton;

/**
 * Typed handles for the flex_load_error_view layout.
 */
public final class FlexLoadErrorViewBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView flexLoadErrorBody;
    public final ImageButton flexLoadErrorCloseBtn;
    public final TextView flexLoadErrorHeader;
    public final TextView flexLoadErrorHelp;
    /**
     * The retry button; the binding only exposes it and attaches no listeners to any view.
     */
    public final MaterialButton flexLoadErrorTryAgain;

    private FlexLoadErrorViewBinding(LinearLayout rootView, TextView flexLoadErrorBody, ImageButton flexLoadErrorCloseBtn, TextView flexLoadErrorHeader, TextView flexLoadErrorHelp, MaterialButton flexLoadErrorTryAgain) {
        this.rootView = rootView;
        this.flexLoadErrorBody = flexLoadErrorBody;
        this.flexLoadErrorCloseBtn = flexLoadErrorCloseBtn;
        this.flexLoadErrorHeader = flexLoadErrorHeader;
        this.flexLoadErrorHelp = flexLoadErrorHelp;
        this.flexLoadErrorTryAgain = flexLoadErrorTryAgain;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static FlexLoadErrorViewBinding inflate(LayoutInflater inflater) {
        // A parentless inflate; the caller attaches the returned root itself.
        return inflate(inflater, null, false);
    }

    public static FlexLoadErrorViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates detached; attaching happens only through the explicit addView, which
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.flex_load_error_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FlexLoadErrorViewBinding bind(View rootView) {
        // Lookups run body, close button, header, help, then try-again. If header and help are
        // both absent, the error names header, the first failure.
        int id = R.id.flex_load_error_body;
        // Each cast trusts the XML type, so a child of another class throws ClassCastException
        // rather than the missing-view error.
        TextView flexLoadErrorBody = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (flexLoadErrorBody != null) {
            id = R.id.flex_load_error_close_btn;
            ImageButton flexLoadErrorCloseBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (flexLoadErrorCloseBtn != null) {
                id = R.id.flex_load_error_header;
                TextView flexLoadErrorHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (flexLoadErrorHeader != null) {
                    id = R.id.flex_load_error_help;
                    TextView flexLoadErrorHelp = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (flexLoadErrorHelp != null) {
                        id = R.id.flex_load_error_try_again;
                        MaterialButton flexLoadErrorTryAgain = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                        if (flexLoadErrorTryAgain != null) {
                            // All five children were found; the root cast requires the layout's
                            // root to be a LinearLayout.
                            return new FlexLoadErrorViewBinding((LinearLayout) rootView, flexLoadErrorBody, flexLoadErrorCloseBtn, flexLoadErrorHeader, flexLoadErrorHelp, flexLoadErrorTryAgain);
                        }
                    }
                }
            }
        }
        // id holds the last id tried, which is the one whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
