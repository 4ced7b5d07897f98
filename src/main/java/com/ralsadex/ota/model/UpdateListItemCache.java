package com.ralsadex.ota.model;

import android.support.v4.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.ota.widget.BaseImageView;

/**
 * Holds the item views to reduce the number of findViewById calls.
 */
public class UpdateListItemCache {

    public TextView mHeaderTittle;
    public RelativeLayout mHearderLayout;
    public Button mUpdateAll;

    public BaseImageView mIcon;
    public Button mUpdateButton;
    public TextView mName;
    public ProgressBar mProgress;
    public TextView mDescription;
    public TextView status;
    public RelativeLayout mStatusandprogress;

    public ViewGroup mAppUpToDate;
    public ViewGroup mAppItem;

    /**
     * Looks up the views once for each row. An id missing from the layout leaves its field null,
     * and each cast must match the layout's view type.
     */
    public UpdateListItemCache(View base) {
        mHeaderTittle=(TextView)base.findViewById(2131755192);
        mHearderLayout=(RelativeLayout)base.findViewById(2131755191);
        mUpdateAll=(Button)base.findViewById(2131755193);

        mIcon=(BaseImageView)base.findViewById(R.id.icon);
        mUpdateButton = (Button) base
                .findViewById(2131755183);
        mName=(TextView)base.findViewById(2131755175);
        mProgress=(ProgressBar)base.findViewById(2131755177);
        mDescription=(TextView)base.findViewById(2131755181);
        status=(TextView)base.findViewById(2131755182);
        mStatusandprogress=(RelativeLayout)base.findViewById(2131755178);
        mAppUpToDate=(ViewGroup)base.findViewById(2131755194);
        mAppItem=(ViewGroup)base.findViewById(2131755173);
    }

    /**
     * Resets a reused row before binding. It leaves the header views and mAppUpToDate unchanged,
     * and every view it touches must exist in the layout.
     */
    public void initAllVisible(){
        mIcon.setVisibility(View.VISIBLE);
        mUpdateButton.setVisibility(View.VISIBLE);
        mName.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mDescription.setVisibility(View.VISIBLE);
        status.setVisibility(View.VISIBLE);
        mStatusandprogress.setVisibility(View.VISIBLE);
        mAppItem.setVisibility(View.VISIBLE);
    }
}
