/*
 * Display states a presenter switches a list screen between.
 */
package com.amazon.drive.recents;

interface DataListView<T> {
    void showList(T data);
    void showColdBootView();
    void showEmptyState();
}
