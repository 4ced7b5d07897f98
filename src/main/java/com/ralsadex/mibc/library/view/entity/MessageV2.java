/*
 * A version-2 message that parses like Message except for the activity Intent, which it builds
 * from a nested "activity" object giving action, package, class, categories and extras.
 */
package com.ralsadex.mibc.library.view.entity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class MessageV2 extends Message {

    /**
     * Hides Message.MESSAGE_VERSION; MessageFactory selects this class for protocolVersion 2.
     */
    static final int MESSAGE_VERSION = 2;

    public MessageV2() {
        super();
    }

    @Override
    public String toString() {
        return "MessageV2{} " + super.toString();
    }

    @Override
    protected Intent resolveStartActivityIntent(final Context context, JSONObject data){
        // Unlike the base version, this does not copy the top-level activityExtras map; extras
        // come only from the nested "extras" object, with each value stored as a string.
        Intent intent = new Intent();

        JSONObject jsonObject = data.optJSONObject("activity");
        if (jsonObject == null) {

            // Without an "activity" object this falls back to the app's launch Intent, as the base
            // class does for an empty class name.
            intent = createLaunchIntent(context);
        } else {

            String action = jsonObject.optString("action");
            if (!TextUtils.isEmpty(action)){

                intent.setAction(action);
            }

            // An empty or missing targetPackageName means this app's own package, so a bare action
            // resolves only within it.
            String packageName = jsonObject.optString("targetPackageName", "");
            if (TextUtils.isEmpty(packageName)) {
                packageName = context.getPackageName();
            }

            intent.setPackage(packageName);

            String className= jsonObject.optString("className","");
            if (!TextUtils.isEmpty(className)) {

                // A component pins the exact class; action and categories stay on the Intent but
                // no longer choose the target.
                intent.setComponent(new ComponentName(packageName, className));
            }

            JSONArray jsonArray = jsonObject.optJSONArray("categories");
            if (jsonArray!=null){

                for (int i = 0; i < jsonArray.length(); i++) {

                    String category = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(category)){
                        intent.addCategory(category);
                    }
                }
            }

            JSONObject extrasObject = jsonObject.optJSONObject("extras");
            if (extrasObject!=null){
                Iterator<String> iterator = extrasObject.keys();
                while (iterator.hasNext()) {
                    String keys = iterator.next();
                    String message = extrasObject.optString(keys, "");
                    intent.putExtra(keys, message);
                }
            }
        }

        // setFlags replaces any earlier flags, so both branches end with only SINGLE_TOP and
        // NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

}
