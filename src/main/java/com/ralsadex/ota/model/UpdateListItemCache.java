/*
 * Caches the child views of one list row so that each view is found by id only once, in the
 * constructor. Callers then use the public fields directly. Header views and app-row views share
 * the holder, and any id missing from the base view leaves its field null. initAllVisible makes
 * the app-row views visible again when a row is reused.
 */
package com.ralsadex.ota.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.ota.R;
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
     * Each lookup searches only under base, and each cast throws ClassCastException if the view
     * with that id has another type.
     */
    public UpdateListItemCache(View base) {
        mHeaderTittle=(TextView)base.findViewById(R.id.header_title);
        mHearderLayout=(RelativeLayout)base.findViewById(R.id.header_layout);
        mUpdateAll=(Button)base.findViewById(R.id.header_update_all);

        mIcon=(BaseImageView)base.findViewById(R.id.icon);
        mUpdateButton = (Button) base
                .findViewById(R.id.app_update_button);
        mName=(TextView)base.findViewById(R.id.app_name_text);
        mProgress=(ProgressBar)base.findViewById(R.id.app_progress);
        mDescription=(TextView)base.findViewById(R.id.app_description);
        status=(TextView)base.findViewById(R.id.app_status);
        // Here the id must resolve to a RelativeLayout, while AppViewHolder casts the same id to
        // LinearLayout, so the two classes cannot share one layout for this view.
        mStatusandprogress=(RelativeLayout)base.findViewById(R.id.app_status_and_progress);
        mAppUpToDate=(ViewGroup)base.findViewById(R.id.app_up_to_date);
        mAppItem=(ViewGroup)base.findViewById(R.id.app_item);
    }

    /**
     * Sets eight app-row views to VISIBLE; the header views and mAppUpToDate keep their current
     * visibility. Any field left null by a missing id throws NullPointerException here.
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
