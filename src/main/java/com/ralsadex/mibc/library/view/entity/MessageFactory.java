/*
 * Picks the Message class by the payload's protocolVersion and parses the JSON into it, so callers
 * get a filled message without checking the version themselves.
 */
package com.ralsadex.mibc.library.view.entity;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFactory {

    @NonNull
    public static Message create(final Context context, @NonNull JSONObject json) throws JSONException, IllegalArgumentException {

        Message message;
        // A missing key yields -1, which matches no case and throws IllegalArgumentException with
        // the full JSON text; for example, protocolVersion 2 selects MessageV2.
        int messageVersion = json.optInt("protocolVersion", -1);
        switch (messageVersion) {
            case Message.MESSAGE_VERSION:
                message = new Message();
                message.parse(context, json);
                break;
            case MessageV2.MESSAGE_VERSION:
                message = new MessageV2();
                message.parse(context, json);
                break;
            default:
                throw new IllegalArgumentException("unsupported message version : " + json.toString());
        }

        return message;
    }
}
