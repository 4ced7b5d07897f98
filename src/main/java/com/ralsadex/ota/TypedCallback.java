package com.ralsadex.ota;

/**
 * Has no methods; the type parameter constrains nothing.
 */
public interface TypedCallback<T> {

}
