// A small stand-in for the library interface com.chinalwb.slidetoconfirmlib.ISlideListener,
// written for this app: what SlideToConfirm reports while the user drags its thumb.
package com.chinalwb.slidetoconfirmlib;

public interface ISlideListener {

    /** The user put a finger on the thumb. */
    void onSlideStart();

    /** The thumb moved; percent is its place on the track, 0 (start) to 1 (end). */
    void onSlideMove(float percent);

    /** The finger was lifted before the end; the thumb went back to the start. */
    void onSlideCancel();

    /** The thumb reached the end of the track. */
    void onSlideDone();
}
