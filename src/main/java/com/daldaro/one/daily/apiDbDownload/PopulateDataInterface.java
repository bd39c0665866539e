/*
 * Declares a one-method callback, populateQuotes, taking no arguments and returning nothing, for a
 * class to implement.
 */
package com.daldaro.one.daily.apiDbDownload;

public interface PopulateDataInterface {
    void populateQuotes();
}
