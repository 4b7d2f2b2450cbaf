/*
 * Inflates the kill-switch layout under the Flex bottom-sheet theme and wires two taps: close
 * dismisses the sheet, and help hands a view intent to whichever app handles the link.
 */
package com.cyteria.checkout.checkout

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cyteria.checkout.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Shown instead of checkout while the kill-switch flag is on: tells the user checkout is
 * unavailable, with a help link and a close button.
 */
class KillSwitchBottomSheetDialogFragment : BottomSheetDialogFragment() {
    /**
     * Applies the SDK's bottom-sheet theme to the dialog this fragment creates.
     */
    override fun getTheme() = R.style.Theme_Flex_BottomSheetDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.flex_killswitch_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.flex_killswitch_close_btn).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.flex_killswitch_help).setOnClickListener {
            // runCatching swallows failures such as ActivityNotFoundException when no app can open
            // the link, so the tap never crashes the host app.
            runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(HELP_URL))) }
        }
    }

    companion object {
        private const val HELP_URL = "https://help.vendor.example/hc/en-us?utm_medium=partner_embed"

        fun newInstance(): KillSwitchBottomSheetDialogFragment = KillSwitchBottomSheetDialogFragment()
    }
}
