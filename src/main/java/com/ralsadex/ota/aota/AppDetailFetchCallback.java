/*
 * Handles the Retrofit result of the app-detail request for an AppDetailFragment. A successful
 * body is parsed into the fragment's appDetail and then shown with showDetail. An error status or
 * a network failure shows a network-error toast and hides the loading text and spinner.
 */
package com.ralsadex.ota.aota;

import android.view.View;
import android.widget.Toast;

import com.ralsadex.ota.R;
import com.ralsadex.ota.utils.AppJsonParser;
import com.ralsadex.ota.utils.Logger;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class AppDetailFetchCallback implements Callback<String> {

    final AppDetailFragment fragment;

    AppDetailFetchCallback(AppDetailFragment fragment){
        this.fragment = fragment;
    }

    /**
     * Retrofit calls this for any HTTP response; an error status, whose body is null, is handled
     * as a failure.
     */
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (!response.isSuccessful()) {
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        String appDetailJsonString = response.body();

        AppJsonParser jparser = new AppJsonParser(fragment.getActivity());
        // The parse result is only logged. showDetail runs whatever ret is, so it must cope with a
        // partly filled appDetail.
        int ret = jparser.parseAppDetail(appDetailJsonString,fragment.appDetail);
        Logger.info("AppDetailFragment", "appDetail:" + appDetailJsonString + "\nresult:"+ret);
        fragment.showDetail();
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // The toast needs the hosting activity, so it is shown only while the fragment is added.
        // The loading views below are hidden either way.
        if (fragment.isAdded()) {
            Toast.makeText(fragment
                            .getActivity(),
                    fragment.getActivity()
                            .getResources()
                            .getString(R.string.network_error),
                    Toast.LENGTH_SHORT)
                    .show();
        }
        fragment.loadingText.setVisibility(View.GONE);
        fragment.loadingProgress.setVisibility(View.GONE);
        Logger.info("AppDetailFragment", "GET APPDETAIL FAILED"+t.toString());
    }
}
