/*
 * Parcelable creator for Message: createFromParcel delegates to Message's Parcel constructor, and
 * newArray allocates an empty typed array.
 */
package com.ralsadex.mibc.library.view.entity;

import android.os.Parcel;
import android.os.Parcelable;

class MessageCreator implements Parcelable.Creator<Message> {

    @Override
    public Message createFromParcel(Parcel in) {
        return new Message(in);
    }

    @Override
    public Message[] newArray(int size) {
        return new Message[size];
    }
}
