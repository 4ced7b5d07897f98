/*
 * Opens the list item's popup anchored to the clicked view. Size and offsets are in density-scaled
 * pixels when a density is known, and in fixed pixels otherwise.
 */
package com.ralsadex.ota;

import android.view.View;

final class PopupAnchorClickListener implements View.OnClickListener {
	final SdcardupgradeListItem item;

	PopupAnchorClickListener(SdcardupgradeListItem item) {
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// Each click builds a new popup through getListPopupWindow and replaces the stored one.
		item.popupWindow = item.getListPopupWindow();
		item.popupWindow.setAnchorView(v);
		if (SdcardupgradeListItem.density != 0.0F) {
			// For example, density 2.0 gives a vertical offset of -80 px, a width of 200 px and a
			// horizontal offset of -124 px.
			item.popupWindow.setVerticalOffset((int) (-40 * SdcardupgradeListItem.density));
			item.popupWindow.setWidth((int) (100 * SdcardupgradeListItem.density));
			item.popupWindow.setHorizontalOffset((int) (-62 * SdcardupgradeListItem.density));
		} else {
			// The fallback sets no vertical offset.
			item.popupWindow.setWidth(250);
			item.popupWindow.setHorizontalOffset(-15);
		}
		item.popupWindow.show();
	}
}
