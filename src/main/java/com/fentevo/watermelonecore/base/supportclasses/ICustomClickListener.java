package com.fentevo.watermelonecore.base.supportclasses;

/**
 * Action run by a button of an AlertDialogManager dialog.
 */
public interface ICustomClickListener {
    void onClick();
}
