package com.zc.screenrecord.data;

/**
 * State of a screen recording session: stopped, recording or paused. Shared by the tools
 * recorders (com.zc.screenrecord) and the workspace recorders (com.lorlanor).
 */
public enum ERSRecordState {
    Stop,
    Record,
    Pause
}
