/*
 * Single-method callback through which background work returns its string result.
 */
package ru.talrolor.kino.hd.Helpers;

/**
 * Receives the result of a background request (see Rating).
 */
public interface AsyncResponse {
    void processFinish(String output);
}
