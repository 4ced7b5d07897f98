/*
 * Copies a device-owner system update policy into the "fotasystempolicy" preferences whenever the
 * policy-changed broadcast arrives. It stores the policy type, and for a windowed policy also its
 * start and end minutes. Out-of-range types and windows fall back to automatic install. For any
 * non-automatic policy, it records through FotaSystemUpdatePolicy, keyed by device id, the first
 * time such a policy was seen.
 */
package com.ralsadex.ota.receiver;

import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.ralsadex.ota.FotaSystemUpdatePolicy;
import com.ralsadex.ota.utils.OtaUtils;

public class PolicyReceiver extends BroadcastReceiver{
    protected DevicePolicyManager devicePolicyManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if ((action != null) && action.equals(DevicePolicyManager.ACTION_SYSTEM_UPDATE_POLICY_CHANGED)) {
            int policytype = SystemUpdatePolicy.TYPE_INSTALL_AUTOMATIC;
            // getSystemUpdatePolicy is only available from API 23 (M), so older devices stop here.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                return;
            }

            SystemUpdatePolicy policy = devicePolicyManager.getSystemUpdatePolicy();
            // With no policy returned, the stored preferences are left as they were.
            if(policy == null){
                return;
            }
            //下发策略,策略内容可能是 设置/更改/取消
            final SharedPreferences fotaSystemPolicy = context.getSharedPreferences("fotasystempolicy", Context.MODE_PRIVATE);
            policytype = policy.getPolicyType();
            // Any type outside the range from TYPE_INSTALL_AUTOMATIC to TYPE_POSTPONE is stored as
            // automatic.
            if(policytype < SystemUpdatePolicy.TYPE_INSTALL_AUTOMATIC || policytype > SystemUpdatePolicy.TYPE_POSTPONE){
                policytype = SystemUpdatePolicy.TYPE_INSTALL_AUTOMATIC;
            }
            Log.i("PolicyReceiver", "new device policy update , new policy type is "+policytype);
            fotaSystemPolicy.edit().putInt("policytype", policytype).apply();
            if(policytype == SystemUpdatePolicy.TYPE_INSTALL_WINDOWED){
                int startTime = policy.getInstallWindowStart();
                int endTime = policy.getInstallWindowEnd();
                Log.i("PolicyReceiver", "new device TYPE_INSTALL_WINDOWED , start time is "+startTime+" end time is "+endTime);
                // both times are minutes of the day
                if(startTime >= 0 && startTime < 1440
                        && endTime >=0 && endTime < 1440) {
                    fotaSystemPolicy.edit().putInt("installwindowstarttime", startTime).apply();
                    fotaSystemPolicy.edit().putInt("installwindowendtime", endTime).apply();
                }else {
                    fotaSystemPolicy.edit().putInt("policytype", SystemUpdatePolicy.TYPE_INSTALL_AUTOMATIC).apply();
                    policytype = SystemUpdatePolicy.TYPE_INSTALL_AUTOMATIC;
                }
            }
            // The start time is written only while the stored value is 0, so repeated broadcasts
            // keep the first time. A null device id skips this step.
            if(policytype != SystemUpdatePolicy.TYPE_INSTALL_AUTOMATIC){
                Long savedPolicyStartTime = 0l;
                String imei = OtaUtils.getDeviceId(context, null);
                if(imei==null){
                    return;
                }
                savedPolicyStartTime = FotaSystemUpdatePolicy.loadPolicyStartTime(imei, 0L);
                if(savedPolicyStartTime == 0l){
                    FotaSystemUpdatePolicy.savePolicyStartTime(imei, System.currentTimeMillis());
                }
            }
        }
    }
}
