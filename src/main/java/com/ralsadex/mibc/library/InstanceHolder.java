/*
 * Holds the single FirebaseOptionsSync, created when this class initializes.
 */
package com.ralsadex.mibc.library;

class InstanceHolder {

    private InstanceHolder() {
    }

    static final FirebaseOptionsSync INSTANCE = new FirebaseOptionsSync();
}
