/*
 * Callback a listener implements to be told that a new post was added.
 */
package com.selrovio.backpackr.commonroom;

public interface PostAddedInterface {
    void newPostAdded();
}
