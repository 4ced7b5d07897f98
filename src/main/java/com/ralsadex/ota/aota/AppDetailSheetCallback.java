/*
 * Links the detail fragment to its bottom-sheet gestures. Hiding the sheet dismisses the fragment,
 * and the close button is enabled only while the sheet is fully expanded. While the sheet is
 * dragged, onSlide sets the detail container's height and fades the theme-colored background, name
 * and close button. They are transparent up to half-way and opaque at full expansion.
 */
package com.ralsadex.ota.aota;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

// 支持手势交互
final class AppDetailSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    final AppDetailFragment fragment;

    AppDetailSheetCallback(AppDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            fragment.dismiss();
        }
        if (newState == BottomSheetBehavior.STATE_EXPANDED){
            fragment.closeButton.setEnabled(true);
        } else {
            fragment.closeButton.setEnabled(false);
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // 设置背景渐进色，热过渡效果
        int calculatedHeight = 0;
        // On every slide call the sheet is set to 1.5 times the screen height, so it can be
        // dragged past the collapsed content.
        int height = (int)(fragment.getResources().getDisplayMetrics().heightPixels * 1.5);
        bottomSheet.getLayoutParams().height = height;
        float progress = 1f;
        if (slideOffset == 1f){
            calculatedHeight = (int)fragment.collapsedHeight;
            fragment.closeButton.setEnabled(true);
        } else if (slideOffset >= .5f){
            // Maps offsets 0.5 to 1 onto 0 to 1. For example, an offset of 0.75 gives scaled 0.5,
            // a container height of half of collapsedHeight and a progress of 0.5.
            float scaled = 2 * (slideOffset - .5f);
            calculatedHeight = (int)(fragment.collapsedHeight * scaled);
            if (scaled > 1f){
                calculatedHeight = (int)fragment.collapsedHeight;
            } else {
                progress = scaled;
            }

        } else {
            progress = 0f;
        }
        // Keeps the RGB bits of themeColor and ANDs its alpha with 0xff times progress. With an
        // opaque themeColor and a progress of 0.5, the alpha becomes 0x7f.
        int calculatedThemeColor = fragment.themeColor & ((int)(0xff * progress) << 24 | 0xffffff);
        fragment.detailContainer.setBackgroundColor(calculatedThemeColor);
        fragment.layoutParams.height = calculatedHeight;
        fragment.detailContainer.setLayoutParams(fragment.layoutParams);
        fragment.rootView.setBackgroundColor(calculatedThemeColor);
        fragment.nameText.setAlpha(progress);
        fragment.closeButton.setAlpha(progress);
    }
}
