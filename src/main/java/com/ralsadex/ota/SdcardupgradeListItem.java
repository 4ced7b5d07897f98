/*
 * A list row that shows a package title, an optional subtitle with an action area, and a more
 * button. The button is wired to PopupAnchorClickListener in onFinishInflate. getListPopupWindow
 * builds an install/delete popup once and reuses it. Picking an entry posts a Message to the
 * handler from setListItemHandler, with what 0 for install or 1 for delete and the bound file path
 * as obj, then closes the popup.
 */
package com.ralsadex.ota;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SdcardupgradeListItem extends LinearLayout implements AdapterView.OnItemClickListener {
    private Context context;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Static, so every row shares it. SDcardUpgradeActivity.onCreate sets it from the display
     * metrics; it stays 0 until then.
     */
    public static float density = 0f;
    private Handler handler;
    ListPopupWindow popupWindow;
    private ImageView moreButton;
    private String filePath;
    private RelativeLayout actionLayout;

    public SdcardupgradeListItem(Context context) {
        super(context);
        this.context = context;
    }

    public SdcardupgradeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        moreButton = (ImageView) findViewById(R.id.more);
        PopupAnchorClickListener anchorClickListener = new PopupAnchorClickListener(this);
        moreButton.setOnClickListener(anchorClickListener);
        actionLayout = (RelativeLayout) findViewById(R.id.update_action);
    }

    /**
     * Built lazily on first use. Item order sets the positions onItemClick reads: install is 0 and
     * delete is 1. Modal mode makes the popup take touches outside it.
     */
    final ListPopupWindow getListPopupWindow() {
        if (popupWindow == null) {
            String[] items = {
                    getResources().getString(R.string.fota_file_chooser_install),
                    getResources().getString(R.string.fota_file_chooser_delete)
            };

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.item_popup_menu, android.R.id.text1, items);
            popupWindow = new ListPopupWindow(getContext());
            popupWindow.setAdapter(adapter);
            popupWindow.setModal(true);
            popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);

            popupWindow.setOnItemClickListener(this);
        }
        return popupWindow;
    }

    /**
     * Must be called before a menu choice, because Message.sendToTarget needs a target handler.
     */
    public void setListItemHandler(Handler handler) {
        this.handler = handler;
    }


    /**
     * Call after inflation, since it uses the views found in onFinishInflate. Only the exact
     * string "hide" hides the action layout and leaves the subtitle as it was; any other value,
     * null included, is shown. The path is kept for later messages.
     */
    public void bind(String title, String value, String path) {
        titleView.setText(title);
        if (!"hide".equals(value)) {
            actionLayout.setVisibility(View.VISIBLE);
            subtitleView.setText(value);
        } else {
            actionLayout.setVisibility(View.GONE);
        }
        this.filePath = path;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // message 0 asks to install the file, message 1 to delete it
        switch (position) {
            case 0:
                Message.obtain(handler, 0, filePath).sendToTarget();
                break;

            case 1:
                Message.obtain(handler, 1, filePath).sendToTarget();
                break;
        }
        // Runs for every position. popupWindow is non-null here because this listener is attached
        // only inside getListPopupWindow.
        popupWindow.dismiss();

    }
}
