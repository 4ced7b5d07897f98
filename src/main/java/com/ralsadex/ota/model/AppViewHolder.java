package com.ralsadex.ota.model;

import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
     * One holder serves both header rows and app rows. An id missing from the inflated layout
     * leaves its field null, and each cast must match that layout's view type.
     */
    public AppViewHolder(View itemView) {
        super(itemView);
        mHeaderTittle=(TextView)itemView.findViewById(2131755192);
        mHearderLayout=(RelativeLayout)itemView.findViewById(2131755191);
        mUpdateAll=(Button)itemView.findViewById(2131755193);

        mIcon=(BaseImageView)itemView.findViewById(R.id.icon);
        mUpdateButton = (Button) itemView
                .findViewById(2131755183);
        mName=(TextView)itemView.findViewById(2131755175);
        mProgress=(ProgressBar)itemView.findViewById(2131755177);
        mDescription=(TextView)itemView.findViewById(2131755181);
        mDownloadSize=(TextView)itemView.findViewById(2131755176);
        status=(TextView)itemView.findViewById(2131755182);
        mStatusandprogress=(LinearLayout)itemView.findViewById(2131755178);
        mAppUpToDate=(ViewGroup)itemView.findViewById(2131755194);
        mAppUpdateAva=(ViewGroup)itemView.findViewById(2131755190);
        mAppItem=(ViewGroup)itemView.findViewById(2131755173);
        mDivider=(View)itemView.findViewById(2131755184);
        mAppContent=(TextView)itemView.findViewById(2131755180);
    }

    /**
     * Recycled rows keep the visibility set by an earlier bind, so call this before binding. It
     * leaves the header views, download size and the two state groups unchanged. Every view it
     * touches must exist in the layout.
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
