package com.ralsadex.ota;

/**
 * A view that is given its presenter.
 */
public interface TypedCallback<T> {

    void setPresenter(T presenter);
}
