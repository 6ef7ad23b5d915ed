package com.sylatix.incmobile.common.widget;

/**
 * Passed to onLeaveRequest; the base fragments allow leaving for either reason.
 */
public enum LeaveReason {

    /** 
     * Leaving because of back button pressed
     */
    LEAVE_BACK_PRESSED, 
    
    /** 
     * Leaving because the sliding menu is opened
     */    
    LEAVE_TO_SLIDING_MENU
}
