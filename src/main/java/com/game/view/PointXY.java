package com.game.view;

/**
 * A rectangle or point kept as a view tag: a node's laid-out bounds (LineOptionView), or the
 * origin / last touch position of a dragged word (MakeSentenceFragment, FillBlanksFragment).
 */
public class PointXY {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
