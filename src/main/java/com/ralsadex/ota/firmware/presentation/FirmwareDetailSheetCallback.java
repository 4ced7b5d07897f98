/*
 * Ties a bottom sheet's state and drag to the detail fragment's header. Hiding the sheet dismisses
 * the fragment, and the close button is enabled only when the sheet is fully expanded. Sliding
 * fades in the header colour and swaps the title for its shadow.
 */
package com.ralsadex.ota.firmware.presentation;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.view.ViewGroup;

final class FirmwareDetailSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    final FirmwareDetailFragment fragment;

    @Override
    public void onStateChanged(@NonNull View view, int newState) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            this.fragment.dismiss();
        }
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            this.fragment.ivClose.setEnabled(true);
        } else {
            this.fragment.ivClose.setEnabled(false);
        }
    }

    @Override
    public void onSlide(@NonNull View view, float offset) {
        float f;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The sheet height is reset to 1.5 times the screen height on every slide callback.
        layoutParams.height = (int) (this.fragment.getResources().getDisplayMetrics().heightPixels * 1.5);
        // The header fades in over the upper half of the slide range
        if (offset == 1.0f) {
            f = 1.0f;
        } else if (offset >= 0.5) {
            f = ((offset - 0.5f) * 2.0f);
            if (f > 1.0f) {
                f = 1.0f;
            }
        } else {
            f = 0.0f;
        }
        // Masks colorPrimary's alpha byte with 255 * f and keeps its RGB. With f = 0.5 the alpha
        // is at most 0x7F.
        int colorPrimary = this.fragment.colorPrimary & (((int) (255.0f * f)) << 24 | 0xffffff);
        this.fragment.appBar.setBackgroundColor(colorPrimary);
        this.fragment.content.setBackgroundColor(colorPrimary);
        this.fragment.tvTitle.setAlpha(1.0f - f);
        this.fragment.tvTitleShadow.setAlpha(f);
        this.fragment.ivClose.setAlpha(f);
    }

    FirmwareDetailSheetCallback(FirmwareDetailFragment fragment) {
        this.fragment = fragment;
    }
}
