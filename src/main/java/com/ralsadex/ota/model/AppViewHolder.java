/*
 * RecyclerView view holder for rows of an app update list. The constructor looks up each child
 * view once by id from the item view and keeps it in a public field, so callers read and change
 * those views directly with no further lookups. One holder covers both the header views (title,
 * header layout, update-all button) and the app-row views. Any id absent from the inflated layout
 * leaves its field null. initAllVisible resets the visibility of the app-row views before a row is
 * reused.
 */
package com.ralsadex.ota.model;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.ota.R;
import com.ralsadex.ota.widget.BaseImageView;

/**
 * Holds the item views to reduce the number of findViewById calls.
 */
public class AppViewHolder extends RecyclerView.ViewHolder {

    public TextView mHeaderTittle;
    public RelativeLayout mHearderLayout;
    public Button mUpdateAll;


    public BaseImageView mIcon;
    public Button mUpdateButton;
    public TextView mName;
    public ProgressBar mProgress;
    public TextView mDescription;
    public TextView mDownloadSize;
    public TextView status;
    public LinearLayout mStatusandprogress;

    public ViewGroup mAppUpToDate;
    public ViewGroup mAppUpdateAva;

    public ViewGroup mAppItem;
    public View mDivider;
    public TextView mAppContent;
    /**
     * All lookups search only the subtree of itemView, and each cast throws ClassCastException if
     * the view with that id is of another type.
     */
    public AppViewHolder(View itemView) {
        super(itemView);
        mHeaderTittle=(TextView)itemView.findViewById(R.id.header_title);
        mHearderLayout=(RelativeLayout)itemView.findViewById(R.id.header_layout);
        mUpdateAll=(Button)itemView.findViewById(R.id.header_update_all);

        mIcon=(BaseImageView)itemView.findViewById(R.id.icon);
        mUpdateButton = (Button) itemView
                .findViewById(R.id.app_update_button);
        mName=(TextView)itemView.findViewById(R.id.app_name_text);
        mProgress=(ProgressBar)itemView.findViewById(R.id.app_progress);
        mDescription=(TextView)itemView.findViewById(R.id.app_description);
        mDownloadSize=(TextView)itemView.findViewById(R.id.app_download_size);
        status=(TextView)itemView.findViewById(R.id.app_status);
        // The same id is cast to RelativeLayout in UpdateListItemCache, so each class needs a
        // layout whose view under this id fits its own cast, or construction throws
        // ClassCastException.
        mStatusandprogress=(LinearLayout)itemView.findViewById(R.id.app_status_and_progress);
        mAppUpToDate=(ViewGroup)itemView.findViewById(R.id.app_up_to_date);
        mAppUpdateAva=(ViewGroup)itemView.findViewById(R.id.app_update_available);
        mAppItem=(ViewGroup)itemView.findViewById(R.id.app_item);
        mDivider=itemView.findViewById(R.id.app_divider);
        mAppContent=(TextView)itemView.findViewById(R.id.app_content);
    }

    /**
     * Sets ten app-row views back to VISIBLE, while the header views, mDownloadSize, mAppUpToDate
     * and mAppUpdateAva keep their current visibility. RecyclerView reuses holders, so a view
     * hidden for one item stays hidden for the next unless this runs first. A field left null by a
     * missing id throws NullPointerException here.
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
        mDivider.setVisibility(View.VISIBLE);
        mAppContent.setVisibility(View.VISIBLE);


    }
}
