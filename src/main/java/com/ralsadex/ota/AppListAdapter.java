/*
 * Feeds a RecyclerView with one flat list built from three lists of app update records: apps to
 * update, new apps and installed apps, in that order, with one up-to-date placeholder row in front
 * when the update list is empty. onBindViewHolder hands each row to initView, which maps the row
 * number to a list and an index, then calls bindApp2View to fill the holder according to download
 * or install status. updateItem refreshes one record or moves it to the installed list when its
 * install succeeds. Row buttons get listener objects built with this adapter, whose sendMessage
 * posts message codes to the handler given to setListItemHandler.
 */
package com.ralsadex.ota;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.ota.downloadengine.AsyncImageLoader;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.model.AppViewHolder;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.AppUpdateInfoNameComparator;
import com.ralsadex.ota.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;

public class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {
    /**
     * The three lists hold the caller's own objects, since the constructor and updateList assign
     * references; updateItem and getRealPosition then change them in place, so the caller sees
     * those changes too.
     */
    private ArrayList<AppUpdateInfo> mFollowAppsList = new ArrayList<AppUpdateInfo>();
    private ArrayList<AppUpdateInfo> mNewAppsList = new ArrayList<AppUpdateInfo>();
    private ArrayList<AppUpdateInfo> mInstalledAppsList = new ArrayList<AppUpdateInfo>();
    private Context mContext;
    /**
     * Section flags passed from initView to bindApp2View; FLAG_INSTALLED_APP makes bindApp2View
     * hide every download control whatever the status.
     */
    public  static final int FLAG_UPDATE_APP = 1;
    public static final int FLAG_NEW_APP = 2;
    static final int FLAG_INSTALLED_APP = 3;
    private LayoutInflater inflater;
    private static final String TAG = "AppListAdapter";
    /**
     * Cached section sizes read by initView for the row arithmetic; they must equal the list
     * sizes, so each path that changes the lists (constructor, updateList, updateItem) recomputes
     * them before the rows are redrawn.
     */
    private int followAppSize;
    private int newAppSize;
    private int installedAppSize;
    /**
     * Format for byte counts turned into megabytes with one decimal, followed by a space and the
     * localized unit string, set in the constructor.
     */
    private String sizeFormat = null;
    private AsyncImageLoader mAsyncImageLoader;
    private Handler mHandler;
    /**
     * Message codes handed to sendMessage and posted as Message.what to the handler set by
     * setListItemHandler.
     */
    public static final int MSG_LIST_DOWNLOAD = 201;
    public static final int MSG_ITEM_DOWNLOAD = 200;
    public static final int MSG_ITEM_DOWNLOAD_PAUSE = 203;
    static final int MSG_LIST_DOWNLOAD_RESTART = 204;
    static final int MSG_LIST_DOWNLOAD_FAIL = 205;
    static final int MSG_LIST_INSTALLED = 207;
    public static final int MSG_ITEM_DOWNLOAD_CANCEL = 210;
    public static final int MSG_LIST_CANCEL_ALL = 206;
    public static final int MSG_LIST_ITEM_CLICK = 202;
    static final int MSG_LIST_UPDATE_ITEM_CLICK = 209;
    public static final int MSG_LIST_INSTALLED_ITEM_CLICK = 208;
    long lastClickTime = 0;
    long lastClickItemTime = 0;

    public AppListAdapter( Context context,
                         ArrayList<AppUpdateInfo> followAppsList, ArrayList<AppUpdateInfo> newAppsList, ArrayList<AppUpdateInfo> installedAppsList){

        mContext = context;
        mFollowAppsList = followAppsList;
        mNewAppsList = newAppsList;
        newAppSize = mNewAppsList.size();
        followAppSize = mFollowAppsList.size();
        installedAppSize = installedAppsList.size();
        mInstalledAppsList = installedAppsList;
        mAsyncImageLoader = new AsyncImageLoader(mContext, true);
        sizeFormat = "%.1f " + mContext.getString(R.string.MB);
        lastClickItemTime = System.currentTimeMillis();
    }

    /**
     * Swaps in three new lists, recomputes the cached sizes and redraws every row.
     */
    public void updateList(ArrayList<AppUpdateInfo> followAppsList, ArrayList<AppUpdateInfo> newAppsList, ArrayList<AppUpdateInfo> installedAppsList){
        mFollowAppsList = followAppsList;
        mNewAppsList = newAppsList;
        mInstalledAppsList = installedAppsList;
        newAppSize = mNewAppsList.size();
        followAppSize = mFollowAppsList.size();
        installedAppSize = mInstalledAppsList.size();
        notifyDataSetChanged();

    }

    /**
     * True when every update-list app has a status that Ota.App.isStatusRunning accepts; the first
     * app that fails ends the loop with false, and an empty list gives true.
     */
    private boolean isAllFellowAppDownloading() {
        for (int i = 0; i < mFollowAppsList.size(); i++) {
            if (Ota.App.isStatusRunning(mFollowAppsList.get(i).getUpdateStatus()))
                continue;

            return false;
        }

        return true;
    }

    /**
     * Only STATUS_INSTALLING counts here; initView uses the result to disable the update-all
     * button while any update-list app is installing.
     */
    private boolean isSomeAppInTransientState() {
        for (int i = 0; i < mFollowAppsList.size(); i++) {
            int status = mFollowAppsList.get(i).getUpdateStatus();
            if (status == Ota.App.STATUS_INSTALLING)
                return true;
        }

        return false;
    }

    public void setListItemHandler(Handler handler){
        mHandler = handler;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The inflater is fetched once and reused for every later holder.
        if (inflater == null) {
            inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View view = inflater.inflate(R.layout.app_item_view, viewGroup, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        initView(holder, position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Counts all three lists plus the placeholder row when the update list is empty, e.g. 0
     * updates, 2 new and 3 installed give 6 rows: row 0 placeholder, rows 1 to 2 new, rows 3 to 5
     * installed.
     */
    @Override
    public int getItemCount() {
        int count =0;
        int followSize = mFollowAppsList.size();
        count +=followSize + mNewAppsList.size() + mInstalledAppsList.size();
        if(mFollowAppsList.size()==0)
            count++;

        return count;
    }



    /**
     * Posts the code with key as msg.obj; if a message with the same code is still queued, the new
     * one is dropped, so repeated taps before the handler runs yield one message, and without a
     * handler nothing is sent.
     */
    final void sendMessage(Object key, int message) {
        Logger.debug(TAG,"sendMessage message: "+message);
        if (mHandler != null) {
            if (mHandler.hasMessages(message))
                return;

            mHandler.removeMessages(message);
            Message msg = Message.obtain(mHandler, message, key);
            mHandler.sendMessage(msg);
            return;
        }
    }

    /**
     * Format list view in different conditions
     */

    public void initView(AppViewHolder holder, int position) {
        // Holders are recycled, so the views a previous row may have shown or hidden are reset
        // here before the section is chosen.
        int flag = FLAG_UPDATE_APP;
        holder.mAppUpToDate.setVisibility(View.GONE);
        holder.mAppUpdateAva.setVisibility(View.GONE);
        holder.mAppItem.setVisibility(View.VISIBLE);
        //show all up to date
        if(followAppSize ==0&& position ==0){
            holder.mHeaderTittle.setText(R.string.up_to_date_title);
            holder.mHeaderTittle.setVisibility(View.GONE);
            holder.mHearderLayout.setVisibility(View.VISIBLE);
            holder.mHearderLayout.setVisibility(View.GONE);
            holder.mAppUpToDate.setVisibility(View.VISIBLE);
            holder.mAppItem.setVisibility(View.GONE);
            holder.mUpdateAll.setVisibility(View.GONE);
            holder.mDivider.setVisibility(View.GONE);
            return;
        }

        // When the update list is empty, every offset below uses 1 instead of followAppSize to
        // skip the placeholder row.
        holder.mHeaderTittle.setVisibility(View.VISIBLE);
        AppUpdateInfo info = null;
        boolean isAppListDividerVisible = true;

        //Format follow list view
        if(mFollowAppsList.size() != 0 && position < followAppSize){
            info = this.mFollowAppsList.get(position);
            flag = FLAG_UPDATE_APP;
            // The divider is hidden on the last row of each section, e.g. with 3 update apps
            // position 2 gives realPosition 3 and no divider.
            int realPosition = position + 1;
            if(realPosition == followAppSize)
                isAppListDividerVisible = false;

            // Only the first update row carries the header with the update-all button; the button
            // is hidden when just one app is listed.
            if (position == 0) {

                holder.mHeaderTittle.setText(R.string.update_app_title);
                holder.mHearderLayout.setVisibility(View.VISIBLE);
                holder.mAppUpdateAva.setVisibility(View.VISIBLE);
                if(mFollowAppsList.size() ==1)
                    holder.mUpdateAll.setVisibility(View.GONE);
                else
                    holder.mUpdateAll.setVisibility(View.VISIBLE);

                if (isSomeAppInTransientState())
                    holder.mUpdateAll.setEnabled(false);
                 else
                    holder.mUpdateAll.setEnabled(true);

                // The button becomes cancel-all when every update app is already running and
                // update-all otherwise, with a listener to match.
                if (isAllFellowAppDownloading()) {
                    holder.mUpdateAll.setText(R.string.cancel_all);
                    holder.mUpdateAll.setOnClickListener(new AppListCancelAllListener(this));
                } else {
                    holder.mUpdateAll.setText(R.string.refresh_button_title);
                    holder.mUpdateAll.setOnClickListener(new AppListUpdateAllListener(this));
                }

            }else{
                holder.mHearderLayout.setVisibility(View.GONE);
            }

        //Format new app list view
        } else if (this.mNewAppsList.size() != 0 && position< newAppSize+(followAppSize ==0 ?1:followAppSize)) {

            info = this.mNewAppsList.get(position -(followAppSize ==0 ?1:followAppSize) );

            flag = FLAG_NEW_APP;

            if(position -(followAppSize ==0 ?1:followAppSize) +1 == newAppSize)
                isAppListDividerVisible= false;

            // The header goes on the first new-app row: position equal to followAppSize, or
            // position 1 when the placeholder takes row 0.
            if (position -followAppSize == 0 || (followAppSize ==0 && position ==1)) {
                holder.mHeaderTittle.setText(R.string.new_app_header_title);
                holder.mHearderLayout.setVisibility(View.VISIBLE);
                holder.mUpdateAll.setVisibility(View.GONE);
            } else {
                holder.mHearderLayout.setVisibility(View.GONE);
            }

        //Format Installed app list view
        } else {

            // Remaining rows are installed apps, indexed after the update (or placeholder) rows
            // and the new rows, e.g. 3 updates and 2 new apps map position 5 to installed index 0.
            info = this.mInstalledAppsList.get(position -(followAppSize ==0 ?1:followAppSize) -newAppSize);
            flag = FLAG_INSTALLED_APP;

            if(position - (followAppSize ==0 ?1:followAppSize) - newAppSize + 1 == installedAppSize)
                isAppListDividerVisible= false;

            if (position-(followAppSize ==0 ?1:followAppSize) -newAppSize == 0) {
                holder.mHeaderTittle.setText(R.string.installed_app_header_title);
                holder.mHearderLayout.setVisibility(View.VISIBLE);
                holder.mUpdateAll.setVisibility(View.GONE);
            } else {
                holder.mHearderLayout.setVisibility(View.GONE);
            }
            // do not let installed APP show status or progress
            holder.mStatusandprogress.setVisibility(View.GONE);

        }
        // The divider is hidden after binding because bindApp2View starts with initAllVisible on
        // the holder.
        bindApp2View(info, holder, flag);
        if (!isAppListDividerVisible)
            holder.mDivider.setVisibility(View.GONE);

    }


    /**
     * Fills one row from a record: name, icon, size, optional content and a status-specific set of
     * controls, with click listeners that capture this record.
     */
    private void bindApp2View(AppUpdateInfo info, AppViewHolder holder, int flag){
        // The click listener is cleared and visibility reset first so nothing from the holder's
        // previous record survives the rebind.
        holder.mAppItem.setOnClickListener(null);
        String content = "";
        String desc = "";
        holder.initAllVisible();
        desc = info.getName();
        holder.mName.setText(desc);
        // The icon view is tagged with its icon key before the loader call; when getBitmap returns
        // null the default drawable is shown.
        holder.mIcon.setTag(info.getIcon());
        if (mAsyncImageLoader.getBitmap(mContext, holder.mIcon, info.getIcon(), 1) == null) {
            holder.mIcon.setImageResource(R.drawable.ota_app_default);
        }

        long size = info.getSize();
        String sizeStr = "";
        // Bytes are divided twice by 1024 to get megabytes, e.g. 5,242,880 bytes formats as 5.0
        // followed by the unit.
        sizeStr = String.format(sizeFormat, ((float)size/1024/1024));
        content = info.getAppContent();
        // Content is hidden for installed rows and empty text; for apps with isFollowing equal to
        // 1 a bracketed recommended tag is prefixed as HTML and the whole rendered with
        // Html.fromHtml.
        if (TextUtils.isEmpty(content) || flag == FLAG_INSTALLED_APP) {
            holder.mAppContent.setVisibility(View.GONE);
        } else {
            if (info.getIsFollowing()==1)
            {
               content ="<a><strong><font color='#88000000'>"+ "[" + mContext.getResources().getString(R.string.recommended_tag)
                        +"] </strong></font>"+  content+"</a>";
            }
            holder.mAppContent.setVisibility(View.VISIBLE);
            holder.mAppContent.setText(Html.fromHtml(content));
        }
        holder.mDescription.setText(sizeStr);


        int appStatus = info.getUpdateStatus();
        // size is a long, so the multiply and divide are done in long before the cast. Example:
        // 3,000,000 of 6,000,000 bytes gives 50; an app without a size gives 0.
        int percent = size == 0 ? 0 : (int)(info.getDownloadSize()*100/size);
        long downloadSize = info.getDownloadSize();
        String downloadStr = String.format(sizeFormat, ((float)downloadSize/1024/1024));

        switch (appStatus){
            // Not yet downloading: the button reads update for update-list apps and download
            // otherwise, except after a failed install, where it reads retry and the description
            // shows the failure text formatted with an empty detail.
            case Ota.App.STATUS_IDLE:
            case Ota.App.STATUS_CANCELED:
            case Ota.App.STATUS_INSTALL_FAIL:

                holder.mProgress.setVisibility(View.GONE);
                holder.status.setVisibility(View.GONE);
                holder.mDownloadSize.setVisibility(View.GONE);
                holder.mDescription.setVisibility(View.VISIBLE);

                if(info.getIsFollowing()==1 ){
                    holder.mUpdateButton.setText(R.string.update_title);
                }else{
                    holder.mUpdateButton.setText(R.string.download_title);
                }
                if(appStatus==Ota.App.STATUS_INSTALL_FAIL){
                    holder.mUpdateButton.setText(R.string.retry);
                    String reason = mContext.getResources().getString(R.string.download_fail_reason_with_desc) ;
                    reason = String.format(reason, "");
                    holder.mDescription.setText(reason);
                }
                holder.mUpdateButton.setOnClickListener(new AppItemStartClickListener(this, info));
                break;
            case Ota.App.STATUS_DOWNLOADING:
                holder.mProgress.setIndeterminate(false);
                holder.mUpdateButton.setText(R.string.cancel);
                holder.mProgress.setProgress(percent);
                holder.mAppContent.setVisibility(View.GONE);
                holder.mUpdateButton.setOnClickListener(new AppItemCancelClickListener(this, info));
                // Three characters are cut off the downloaded figure so the unit appears only
                // once, e.g. 3.0 and 6.0 megabytes read as 3.0/6.0 plus the unit when the unit
                // string has two characters.
                holder.mDescription.setText(downloadStr.substring(0,downloadStr.length()-3) +"/"+ sizeStr);
                holder.mDescription.setVisibility(View.GONE);
                holder.mDownloadSize.setVisibility(View.VISIBLE);
                holder.mDownloadSize.setText(downloadStr.substring(0,downloadStr.length()-3) + "/" + sizeStr);
                setDownlaodStatus(info,holder);
                break;


            // The download listener set here stays only for pause reasons that setPauseStatus does
            // not replace; network-wait reasons swap in their own listeners.
            case Ota.App.STATUS_PAUSED:

                holder.mUpdateButton.setVisibility(View.VISIBLE);
                holder.mAppContent.setVisibility(View.GONE);

                holder.mUpdateButton.setOnClickListener(new AppItemDownloadClickListener(this, info));
                holder.mProgress.setIndeterminate(false);
                holder.mProgress.setProgress(percent);
                holder.mDescription.setText(downloadStr.substring(0,downloadStr.length()-3) +"/"+ sizeStr);
                holder.mDescription.setVisibility(View.GONE);
                holder.mDownloadSize.setVisibility(View.VISIBLE);
                holder.mDownloadSize.setText(downloadStr.substring(0,downloadStr.length()-3) +"/"+ sizeStr);
                setPauseStatus(info, holder);
                break;
            // Queued apps show an indeterminate bar, the full size and an upgrade-now button.
            case Ota.App.STATUS_QUEUED:

                holder.mProgress.setIndeterminate(true);
                holder.status.setText(R.string.app_status_waiting_upgrade);
                holder.mDescription.setText(sizeStr);
                holder.mDescription.setVisibility(View.GONE);
                holder.mDownloadSize.setVisibility(View.VISIBLE);
                holder.mDownloadSize.setText(sizeStr);
                holder.mUpdateButton.setText(R.string.upgradeNow);
                holder.mAppContent.setVisibility(View.GONE);
                holder.mUpdateButton.setOnClickListener(new AppItemUpgradeClickListener(this, info));
                break;
            // A finished download and a running install look the same: the button is made
            // invisible and the bar spins while the status reads installing.
            case Ota.App.DOWNLOAD_SUCCESS:
            case Ota.App.STATUS_INSTALLING:
                holder.mUpdateButton.setVisibility(View.INVISIBLE);
                holder.mDescription.setVisibility(View.GONE);
                holder.mProgress.setIndeterminate(true);
                holder.status.setText(R.string.app_status_installing);
                holder.mAppContent.setVisibility(View.GONE);
                break;
            case Ota.App.STATUS_INSTALL_SUCCESS:
                holder.mAppContent.setVisibility(View.GONE);
                holder.mUpdateButton.setVisibility(View.GONE);
                holder.mDescription.setVisibility(View.GONE);
                holder.status.setVisibility(View.GONE);
                holder.mProgress.setVisibility(View.GONE);
                holder.mDownloadSize.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        //item clickListener
        holder.mAppItem.setOnClickListener(new AppItemClickListener(this,info));

        // do not let installed APP show status or progress

        if(flag == FLAG_INSTALLED_APP){
            holder.mUpdateButton.setVisibility(View.GONE);
            holder.mDescription.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
            holder.mProgress.setVisibility(View.GONE);
            holder.mDownloadSize.setVisibility(View.GONE);
        }
    }


    /**
     * Removes the first record with the same app id and returns at once, so the index loop never
     * runs on the shortened list; false means no match.
     */
    public  boolean appremoved(ArrayList<AppUpdateInfo> list, AppUpdateInfo appUpdateInfo) {
        int size = list.size();
        for (int i=0; i<size; i++) {
            AppUpdateInfo app = list.get(i);
            if (appUpdateInfo.getAppId() == app.getAppId()) {
                list.remove(i);
                Logger.warn(TAG, "removed app" + appUpdateInfo);
                return true;
            }
        }
        return false;
    }

    public void updateItem(AppUpdateInfo info){


        // A successful install moves the record out of the update list, or else the new list, into
        // the installed list, re-sorts that list by name, recomputes the cached sizes and redraws
        // everything, since row positions shift.
        if(info.getUpdateStatus() ==Ota.App.STATUS_INSTALL_SUCCESS){

            //update list: remove installed app from mFollowAppsList or mNewAppsList and add it to mInstalledAppsList
            int isFollowing = info.getIsFollowing();
            Logger.warn(TAG, info.getPackageName() + " isFollowing " + isFollowing);
            if (!appremoved(mFollowAppsList, info)) {
                appremoved(mNewAppsList, info);

            }
            mInstalledAppsList.add(info);
            Collections.sort(mInstalledAppsList, new AppUpdateInfoNameComparator());

            followAppSize = mFollowAppsList.size();
            newAppSize = mNewAppsList.size();
            installedAppSize = mInstalledAppsList.size();
            this.notifyDataSetChanged();


        }else{
            // The update-list size is read before the lookup because an empty update list means
            // row 0 is the placeholder and the found index must move down one row.
            int originSize = mFollowAppsList.size();
           int index= getRealPosition(info);


           if(index < 0){
               Logger.warn(TAG, "CANNOT FIND " + info.getName());
               return;
           }

            // Row 0 is also redrawn because it holds the header whose update-all button reads the
            // status of every update app.
            notifyItemChanged(originSize ==0?index+1:index);
            notifyItemChanged(0);

        }

    }


    /**
     * Returns the record's index in the concatenated lists (update, new, installed) without the
     * placeholder row, and stores the given record in place of the matched one so the rebind shows
     * its new state; e.g. 2 updates and a match at new index 1 give 3; no match gives -1.
     */
    private int getRealPosition( AppUpdateInfo info){
        int i =0, j = 0;
        for(AppUpdateInfo appUpdateInfo: mFollowAppsList){

            if(info.getAppId() ==appUpdateInfo.getAppId() ){
                mFollowAppsList.set(j, info);
                return i;
            }
            i++;
            j++;
        }

        j = 0;
        for(AppUpdateInfo appUpdateInfo: mNewAppsList){

            if(info.getAppId() ==appUpdateInfo.getAppId() ){
                mNewAppsList.set(j, info);
                return i;
            }
            i++;
            j++;
        }

        j = 0;
        for(AppUpdateInfo appUpdateInfo: mInstalledAppsList){

            if(info.getAppId() ==appUpdateInfo.getAppId() ){
                mInstalledAppsList.set(j, info);
                return i;
            }
            i++;
            j++;
        }

        return  -1;
    }

    /**
     * Pause status text
     */

    private void setPauseStatus(AppUpdateInfo info, AppViewHolder holder){
        // The cancel status holds a pause reason or an error code; each case chooses the status
        // text and button label for a paused row.
        switch (info.getCancelStatus()){
            case Ota.App.PAUSE_REASON_BY_NETWORK_WIFI:
                holder.status.setText(R.string.app_status_fail_wait_for_wifi);
                holder.mUpdateButton.setText(R.string.resume_download);
                // Waiting for Wi-Fi or for mobile data replaces the download listener with a
                // resume listener specific to that reason.
                holder.mUpdateButton.setOnClickListener(new AppItemResumeClickListener(this, info));
                break;
            case Ota.App.PAUSE_REASON_BY_NETWORK_MOBILE:
                holder.status.setText(R.string.app_status_waiting_for_network);
                holder.mUpdateButton.setText(R.string.resume_download);
                holder.mUpdateButton.setOnClickListener(new AppItemMobileDataClickListener(this, info));
                break;
            case Ota.App.PAUSE_REASON_BY_USER:
                holder.mUpdateButton.setText(R.string.resume_download);
                holder.status.setText(R.string.app_status_cause_pause);
                break;
            case Ota.App.STATUS_NETWORK_ERROR:
                holder.mUpdateButton.setText(R.string.retry);
                holder.status.setText(R.string.app_status_no_network);
                break;
            case Ota.App.STATUS_UNKNOWN_ERROR:
            case Ota.App.STATUS_SDCARD_REMOVED_ERROR:
            case Ota.App.STATUS_FILR_CAN_NOT_FOUND:
                holder.mUpdateButton.setText(R.string.retry);
                // Storage errors and lack of space hide the progress block and put their message
                // in the content line instead.
                holder.mAppContent.setVisibility(View.VISIBLE);
                holder.mAppContent.setText(R.string.app_status_storage_pause_message);
                holder.mDescription.setVisibility(View.GONE);
                holder.mProgress.setVisibility(View.GONE);
                holder.status.setVisibility(View.GONE);
                holder.mDownloadSize.setVisibility(View.GONE);
                break;
            case Ota.App.STATUS_FILE_ERROR:
                holder.mUpdateButton.setText(R.string.retry);
                holder.status.setText(R.string.app_status_failed);
                break;
            case Ota.App.STATUS_UNHANDLED_HTTP_CODE:
                holder.mUpdateButton.setText(R.string.retry);
                holder.status.setText(R.string.app_status_no_network);
                break;
            case Ota.App.STATUS_HTTP_TIMEOUT_EXCEPTION:
                holder.mUpdateButton.setText(R.string.retry);
                holder.status.setText(R.string.app_status_no_network);
                break;
            case Ota.App.STATUS_INSUFFICIENT_SPACE_ERROR:
                holder.mUpdateButton.setText(R.string.retry);
                holder.mAppContent.setVisibility(View.VISIBLE);
                holder.mAppContent.setText(R.string.download_app_size_error);
                holder.mDescription.setVisibility(View.GONE);
                holder.mProgress.setVisibility(View.GONE);
                holder.status.setVisibility(View.GONE);
                holder.mDownloadSize.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    /**
     * Releases the loader's bitmaps; the loader is created in the constructor, so the null check
     * only matters if that creation failed.
     */
    public void onDestroy() {
        if(mAsyncImageLoader != null) {
            mAsyncImageLoader.recycleBitmap();
        }
    }


    public void onRecycleBitmap(int start) {

        // Nothing is recycled until the loader caches more than 20 bitmaps; the window is 20 rows
        // starting 5 rows before start, e.g. start 12 covers rows 7 to 26, cut off at the row
        // count.
        int recycleNumer = 20;
        int half = recycleNumer/2-5;
        if (mAsyncImageLoader == null || mAsyncImageLoader.getCacheNum() <= 20)
            return;

        start = start-half>=0 ? start-half: 0;
        int end = start+recycleNumer;
        ArrayList<String> list = new ArrayList<String>();
        int followAppSize = mFollowAppsList.size();

        for(int i = start; i < end && i < getItemCount(); i++) {

            if(mFollowAppsList.size() ==0)
                followAppSize=1;
            else if (mFollowAppsList.size()!=0 && i < followAppSize) {
                list.add(mFollowAppsList.get(i).getIcon());
            } else if(mNewAppsList.size()!=0 && i < followAppSize + mNewAppsList.size()) {
                list.add(mNewAppsList.get(i-followAppSize).getIcon());
            } else {
                list.add(mInstalledAppsList.get(i-followAppSize-mNewAppsList.size()).getIcon());
            }
        }
        // The icon keys collected for the rows in the window are passed to the loader.
        mAsyncImageLoader.recycleBitmapByCacheArray(list);
    }

    /**
     * Sets the status text of a downloading row from its pause reason; other codes leave the
     * status text as it was.
     */
    private void setDownlaodStatus(AppUpdateInfo info, AppViewHolder holder){
        switch (info.getCancelStatus()){
            case Ota.App.PAUSE_REASON_NOT_PAUSE:
                holder.status.setText(R.string.app_status_downloading);
                break;
            case Ota.App.PAUSE_REASON_BY_NETWORK_WIFI:
                holder.status.setText(R.string.app_status_fail_wait_for_wifi);
                break;
            case Ota.App.PAUSE_REASON_BY_NETWORK_MOBILE:
                holder.status.setText("WAITING MOBILE DATA");
                break;
            default:
                break;
        }
    }

}
