// Stand-in for HappyBubble (com.xujiaji.happybubble), written from the app's calls.
package com.xujiaji.happybubble;

/** Where a BubbleDialog places itself relative to the clicked view. */
public enum Auto {
    /** On whichever side of the clicked view (below, above, right, left) has the most room. */
    AROUND
}
