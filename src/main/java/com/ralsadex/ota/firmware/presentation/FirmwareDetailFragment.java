/*
 * Shows the current update's description in a bottom-sheet dialog. setupDialog inflates and sizes
 * the sheet, fills the subtitle from the presenter's download task and sets the content. It
 * attaches the sheet callback last, because the behavior lives on a parent that exists only after
 * setContentView.
 */
package com.ralsadex.ota.firmware.presentation;

import android.app.Dialog;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.ota.R;
import com.ralsadex.ota.model.DownloadTask;

@SuppressWarnings("PMD")
public class FirmwareDetailFragment extends BottomSheetDialogFragment {
    private final static String TAG = FirmwareDetailFragment.class.getSimpleName();
    private TextView tvContent;

    // 设定bsd变化回调
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback =
            new FirmwareDetailSheetCallback(this);

    /**
     * These views and the color are package-private, so helper objects in this package that are
     * given the fragment can reach them.
     */
    View content;
    TextView tvTitle;
    TextView tvTitleShadow;
    FrameLayout appBar;
    ImageView ivClose;

    int colorPrimary;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // 状态栏状态
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 加载布局
        content = View.inflate(getContext(), R.layout.layout_bs_dialog_detail, null);
        tvTitle = (TextView) content.findViewById(R.id.tv_bsd_title);
        tvTitleShadow = (TextView) content.findViewById(R.id.tv_bsd_title_shadow);
        tvContent = (TextView) content.findViewById(R.id.tv_bsd_subtitle);
        appBar = (FrameLayout) content.findViewById(R.id.fl_bsd_app_bar);
        ivClose = (ImageView) content.findViewById(R.id.iv_bsd_close);
        // The close icon starts disabled, so taps on it are ignored until other code enables it;
        // the listener is attached now so it works once enabled.
        ivClose.setEnabled(false);
        ivClose.setOnClickListener(new DetailCloseListener(this));

        // 设定Dialog高度
        content.findViewById(
                R.id.fl_bs_dialog_detail).getLayoutParams().height =
                (int) (getResources().getDisplayMetrics().heightPixels * 0.83);

        // 颜色
        colorPrimary = getResources().getColor(R.color.colorPrimary);
        // The subtitle is filled only when the presenter holds a download task; otherwise it keeps
        // the layout's own text. The sheet height set above is 83% of the screen height cut to an
        // int, e.g. 1920 px gives 1593 px.
        DownloadTask downloadTask = FirmwarePresenter.getInstance().getDownloadTask();
        if (null != downloadTask) {

            tvContent.setText(
                    downloadTask.getUpdateInfo().mUpdateDesc);
        }

        // 加入布局
        dialog.setContentView(content);

        // 设定参数
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) ((View) content.getParent()).getLayoutParams();
        // content's parent exists only after setContentView, so this lookup must stay after it;
        // the callback is attached only when that parent's behavior is a BottomSheetBehavior.
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }
}
