/*
 * Presenter contract: attach a TypedCallback view, start work, and detach the view.
 */
package com.ralsadex.ota;

public interface ViewPresenter {
    void start();

    void attachView(TypedCallback view);

    void detachView();
}
