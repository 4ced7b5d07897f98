/*
 * Callback interface that receives a ToggleSwitch and its requested state and returns a boolean.
 */
package com.ralsadex.faext;

import com.ralsadex.ota.widget.ToggleSwitch;

public interface ToggleRequestListener {
    /**
     * 当开关进行切换时，回调此方法。
     */
    boolean onToggleRequest(ToggleSwitch switchObj, boolean newState);
}
