/*
 * Callback with no arguments, run when a linked span is tapped.
 */
package com.ralsadex.ota.utils;

/**
 * Called when the linked part of a text is tapped (see LinkHelper).
 */
public interface ClickCallback {

    void onClick();
}
