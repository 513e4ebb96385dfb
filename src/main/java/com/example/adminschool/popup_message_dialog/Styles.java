/*
 * Picks PopupDialog's look: a progress spinner, or a titled message with OK.
 */
package com.example.adminschool.popup_message_dialog;

public enum Styles {
    PROGRESS,
    FAILED
}
