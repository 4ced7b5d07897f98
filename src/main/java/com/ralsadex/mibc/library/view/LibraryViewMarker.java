/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.ralsadex.mibc.library.view;

class LibraryViewMarker {
}
