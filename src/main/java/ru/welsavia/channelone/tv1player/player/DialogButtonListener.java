/*
 * Callbacks for a dialog's positive, negative and cancel buttons.
 */
package ru.welsavia.channelone.tv1player.player;

public interface DialogButtonListener {

  void onPositivePressed();

  void onNegativePressed();

  void onCancelPressed();
}
