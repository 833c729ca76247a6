/*
 * Shows modal AlertDialogs on the current activity and reports the user's answer through
 * callbacks. Every public show variant fills in defaults and ends in the nine-argument show. That
 * method records the request as a CustomBuilderData in a shared synchronized list, builds the
 * dialog, and posts its creation to the main looper. Each button, item or Done handler first
 * removes that record, then checks its finish flag, so only the first answer reaches a callback.
 * recreateAlerts walks the records still pending, cancels their old dialogs and, when asked, opens
 * fresh copies of them.
 */
package su.lanleto.maxgroup.merchandiser2.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.CustomBuilderData;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.customList.CustomList;
import su.lanleto.maxgroup.merchandiser2.base.tables.AbstractIndicator;

/**
 * Simple dialog/message window.<br>
 */




public class Message {

    
	/**
	 * Simple message window.<br>
	 */
	public static void show(final String messageText, final String buttonText, final MessageResponse messageResponse) {
		
		// Calls the five-argument overload with no right button, so the dialog has a single
		// positive button labelled buttonText.
		Message.show(messageText, buttonText, messageResponse, null, null);
	}

    private final static String TAG = "Message";

	public static void showOk(final String messageText) {
		
		// Same as the two-argument form but with no callback, so pressing OK only closes the
		// dialog.
		Message.showOk(messageText, null);
	}
	
	public static void showOk(final String messageText, final MessageResponse messageResponse) {
		
		final Context mContext = SharedFunctions.getContext();
		// The OK label is read from string resources, so SharedFunctions must already hold a
		// context here.
		final String titleButton = mContext.getString(R.string.titleOfButtonOK);
		
		Message.show(false, messageText, titleButton, messageResponse, null, null);
	}
	
	
	public static void showYesAndNo(final String messageText, final MessageResponse messageResponse_Yes, final MessageResponse messageResponse_NO) {

		final Context mContext = SharedFunctions.getContext();
		final String titleOfButtonYES = mContext.getString(R.string.titleOfButtonYES);
		final String titleOfButtonNO = mContext.getString(R.string.titleOfButtonNO);
		
		boolean showTextEdit = false;
		
		// Yes becomes the positive (left) button and No the negative (right) one; with no edit
		// field shown, both callbacks receive null.
		Message.show(showTextEdit, messageText, titleOfButtonYES, messageResponse_Yes, titleOfButtonNO, messageResponse_NO);
	}
	
	public static void showEditSaveAndCancel(final String messageText, final MessageResponse messageResponse_Save, final MessageResponse messageResponse_NO) {

		final String titleOfButtonSave = "Сохранить";
		final String titleOfButtonCancel = "Отмена";
		
		// With the edit field on, both callbacks receive the text typed into the numeric field.
		final boolean showTextEdit = true;
		
		Message.show(showTextEdit, messageText, titleOfButtonSave, messageResponse_Save, titleOfButtonCancel, messageResponse_NO);
	}
	
	public static void showEditIndicator(final AbstractIndicator indicator, final MessageResponse messageResponse_Save, final MessageResponse messageResponse_NO) {

		final String titleOfButtonSave = "Сохранить"; // FIXME must read from resource
		final String titleOfButtonCancel = "Отмена"; // FIXME must read from resource
		
		final boolean showTextEdit = false;
		
		
		// No message text is passed: the indicator supplies the message, view or item list, and
		// the Save callback receives the indicator's value.
		show(showTextEdit, null, titleOfButtonSave, messageResponse_Save, titleOfButtonCancel, messageResponse_NO, indicator);
	}
	
	public static void show(final String messageText, final String titleLeftButton, final MessageResponse messageResponse_Left, final String titleRightButton, final MessageResponse messageResponse_Right) {
		
		final boolean showTextEdit = false; 
		show(showTextEdit, messageText, titleLeftButton, messageResponse_Left, titleRightButton, messageResponse_Right);
	}

	public static void show(final boolean showTextEdit, final String messageText, final String titleLeftButton, final MessageResponse messageResponse_Left, final String titleRightButton, final MessageResponse messageResponse_Right) {
        show(showTextEdit,  messageText, titleLeftButton, messageResponse_Left, titleRightButton, messageResponse_Right, null);
    }

    public static void recreateAlerts() {
        recreateAlerts(true);
    }

    public static void clearAlerts() {
        // Cancels and forgets every pending dialog without showing copies.
        recreateAlerts(false);
    }

    /**
     * Works on a copy because show adds records to the shared list and removeBuilder removes them
     * inside this loop; iterating the live list while it changes would throw
     * ConcurrentModificationException.
     */
    public static void recreateAlerts(boolean isRecreate) {
        if (0!=Message.arrOfCustomBuilderData.size()) {
            List<CustomBuilderData> alertsForDelete = new ArrayList<CustomBuilderData>();
            alertsForDelete.addAll(Message.arrOfCustomBuilderData);
            for (CustomBuilderData customBuilderData : alertsForDelete) {
                // The record is marked canceled first, so a creation runnable that was posted but
                // has not run yet does not show the old dialog.
                customBuilderData.canceled = true;
                if(isRecreate) {
                    // The copy is shown before removeBuilder runs, because removeBuilder nulls the
                    // very fields passed here.
                    show(customBuilderData.showTextEdit
                            , customBuilderData.textOfMessage
                            , customBuilderData.items
                            , customBuilderData.messageItemResponse
                            , customBuilderData.titleOfLeftButton
                            , customBuilderData.messageResponse_Left
                            , customBuilderData.titleOfRightButton
                            , customBuilderData.messageResponse_Right
                            , customBuilderData.indicator);
                }
                try {
                    // A record whose dialog was never created, for example because no activity was
                    // current, has a null alertDialog and is only removed.
                    if (customBuilderData.alertDialog!=null) customBuilderData.alertDialog.cancel();
                } catch (Exception e) {e.printStackTrace();}
                Message.removeBuilder(customBuilderData);
            }
            alertsForDelete.clear();
        }

    }


    public static void show(final boolean showTextEdit, final String messageText, final String titleLeftButton, final MessageResponse messageResponse_Left, final String titleRightButton, final MessageResponse messageResponse_Right, final AbstractIndicator indicator) {
        show(showTextEdit, messageText, null,null, titleLeftButton, messageResponse_Left, titleRightButton, messageResponse_Right, indicator);
    }

    public static void showWithItems(final String messageText, final List<? extends MessageItem> items, final MessageItemResponse messageItemResponse) {
        show(false, messageText, items,messageItemResponse, null, null, null, null, null);
    }

    public static void showWithItems(final String messageText, final List<? extends MessageItem> items, final MessageItemResponse messageItemResponse,
                                     final String titleLeftButton, final MessageResponse messageResponse_Left, final String titleRightButton, final MessageResponse messageResponse_Right) {
        show(false, messageText, items,messageItemResponse, titleLeftButton, messageResponse_Left, titleRightButton, messageResponse_Right, null);
    }

    /**
     * Records of dialogs that were requested but not yet answered or cleared, shared by show, the
     * click handlers and recreateAlerts; the list wrapper synchronizes each single add and remove.
     */
    private static List<CustomBuilderData> arrOfCustomBuilderData = Collections.synchronizedList(new ArrayList<CustomBuilderData>());

    public static void show(final boolean showTextEdit,
                            final String messageText,
                            final List<? extends MessageItem> items,
                            final MessageItemResponse messageItemResponse,
                            final String titleLeftButton,
                            final MessageResponse messageResponse_Left,
                            final String titleRightButton,
                            final MessageResponse messageResponse_Right,
                            final AbstractIndicator indicator) {

        // If no activity is current, the record is still added below but no dialog is built, so it
        // waits in the list until recreateAlerts handles it.
        final Activity mCurrentActivity = SharedFunctions.getCurrentActivity();
        final CustomBuilderData customBuilderData = new CustomBuilderData();
        Message.arrOfCustomBuilderData.add(customBuilderData);
        customBuilderData.showTextEdit = showTextEdit;
        customBuilderData.textOfMessage = messageText;
        customBuilderData.items = items;
        customBuilderData.messageItemResponse = messageItemResponse;
        customBuilderData.titleOfLeftButton = titleLeftButton;
        customBuilderData.messageResponse_Left = messageResponse_Left;
        customBuilderData.titleOfRightButton = titleRightButton;
        customBuilderData.messageResponse_Right = messageResponse_Right;
        customBuilderData.indicator = indicator;

        if (mCurrentActivity != null) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mCurrentActivity);
            // The dialog is not cancelable, so it closes only through a button, a list item or the
            // Done key, and each of these goes through a handler.
            alertDialogBuilder.setCancelable(false);

            EditText _input = null;
            View _viewOfIndicator = null;
            boolean showButtonOK = true;
            // An indicator overrides the plain content: messageText, items and showTextEdit are
            // not used in this branch, and the text, view and choices all come from the indicator.
            if (indicator != null) {
                _viewOfIndicator = indicator.getViewForEdit(mCurrentActivity);
                String _textOfMessageForEdit = indicator.textOfMessageForEdit();
                final CharSequence[] _items = indicator.getItems();
                if (null != _textOfMessageForEdit)
                    alertDialogBuilder.setMessage(_textOfMessageForEdit);
                if (null != _viewOfIndicator)
                    alertDialogBuilder.setView(_viewOfIndicator);
                if (null != _items) {
                    // With an item list, tapping an item is the answer, so the positive button is
                    // left out; the right button is still added if it has a title.
                    showButtonOK = false;
                    alertDialogBuilder.setItems(_items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface listDialog, final int which) {
                            Message.removeBuilder(customBuilderData);
                            // The finish flag stops a second answer for the same record from
                            // reaching a callback, such as a tap that arrives after another
                            // handler has already answered.
                            if (!customBuilderData.finish) {
                                customBuilderData.finish = true;
                                CustomList.enable();
                                if (indicator != null) {
                                    // The chosen label goes to the left callback as text; for
                                    // items {"A","B"}, tapping the second gives "B".
                                    final String selectedValue = _items[which].toString();
                                    // The callback is skipped while
                                    // SharedFunctions.appIsNotActive() returns true, but the
                                    // record is still finished and removed.
                                    if (messageResponse_Left != null && !SharedFunctions.appIsNotActive())
                                        messageResponse_Left.buttonPress(selectedValue);
                                }
                            }
                        }
                    });
                }
            } else {
                // With a list, the text goes into the title and the body is left for the items.
                if (items != null)
                    alertDialogBuilder.setTitle(messageText);
                else
                    alertDialogBuilder.setMessage(messageText);
                if (showTextEdit) {
                    _input = new EditText(mCurrentActivity);
                    // The input type is numeric only, so the soft keyboard offers digits.
                    _input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    alertDialogBuilder.setView(_input);
                }
                if (items != null) {
                    CharSequence[] _items = Message.getCharItemsForItems(items);
                    alertDialogBuilder.setItems(_items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface listDialog, final int which) {
                            Message.removeBuilder(customBuilderData);
                            if (!customBuilderData.finish) {
                                customBuilderData.finish = true;
                                CustomList.enable();
                                // Labels were built in list order, so the tapped index which maps
                                // straight back to the same MessageItem.
                                final MessageItem messageItem = items.get(which);
                                if (messageItemResponse != null && !SharedFunctions.appIsNotActive())
                                    messageItemResponse.itemSelected(messageItem);
                            }
                        }
                    });
                }
            }
            final EditText input = _input;
            final View viewOfIndicator = _viewOfIndicator;
            final boolean _showButtonOK = showButtonOK; // flag for item

            // The positive button needs a title and is left out when an indicator's item list has
            // taken its place.
            if (titleLeftButton != null && _showButtonOK) {
                alertDialogBuilder.setPositiveButton(titleLeftButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Message.possitiveButtonPress(customBuilderData, viewOfIndicator, showTextEdit, messageText, titleLeftButton, messageResponse_Left, titleRightButton, messageResponse_Right, indicator, input);
                    }
                });

            }
            // The negative button runs no indicator validation; its callback gets the typed text,
            // or null when there is no edit field.
            if (titleRightButton != null) {
                alertDialogBuilder.setNegativeButton(titleRightButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Message.removeBuilder(customBuilderData);
                        if (!customBuilderData.finish) {
                            customBuilderData.finish = true;
                            CustomList.enable();
                            if (messageResponse_Right != null) {
                                String text = null;
                                if (input != null)
                                    text = input.getText().toString();
                                messageResponse_Right.buttonPress(text);
                            }
                        }
                    }
                });
            }

            // Dialog creation is posted to the activity's main looper, so it runs on the UI thread
            // after this method returns, and recreateAlerts can cancel it before then.
            Handler mainHandler = new Handler(mCurrentActivity.getMainLooper());
            final EditText finalInput = input;
            final Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // A record canceled in the meantime creates nothing here; any copy made by
                    // recreateAlerts has its own runnable.
                    if (!customBuilderData.canceled) {
                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        customBuilderData.alertDialog = alertDialog;

                        if (indicator != null || showTextEdit) {
                            // Dialogs with an edit field or an indicator get top gravity.
                            android.view.WindowManager.LayoutParams wlp = alertDialog.getWindow().getAttributes();
                            wlp.gravity = Gravity.TOP;
                        }
                        if (null != finalInput) {
                            finalInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    boolean handled = false;
                                    // The keyboard's Done key acts like the positive button, even
                                    // when no left title was set, and then closes the dialog.
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        Message.possitiveButtonPress(customBuilderData,viewOfIndicator,showTextEdit, messageText, titleLeftButton, messageResponse_Left, titleRightButton, messageResponse_Right, indicator, finalInput);
                                        alertDialog.cancel();
                                    }
                                    // Every editor action is reported as handled, including
                                    // actions other than Done.
                                    handled = true;
                                    return handled;
                                }
                            });
                        }
                        alertDialog.show();
                        if (null != finalInput)
                            finalInput.requestFocus();
                    }
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    /**
     * The positive button and the Done key both answer through this one path.
     */
    private static void possitiveButtonPress(CustomBuilderData customBuilderData, View viewOfIndicatorFinal, boolean showTextEdit, String messageText, String titleLeftButton, MessageResponse messageResponse_Left, String titleRightButton, MessageResponse messageResponse_Right, AbstractIndicator indicator, EditText finalInput) {
        Message.removeBuilder(customBuilderData);
        if (!customBuilderData.finish) {
            customBuilderData.finish = true;
            CustomList.enable();
            if (indicator != null) {
                // checkView returns an error text or null. On an error, the OK message's callback
                // reopens the same dialog with the same arguments as a new record, since this
                // record is already removed and finished.
                final String errorMessage = indicator.checkView(viewOfIndicatorFinal);
                if (null != errorMessage) {
                    showOk(errorMessage, new MessageResponse() {

                        @Override
                        public void buttonPress(String EditText) {
                            show(showTextEdit, messageText, titleLeftButton, messageResponse_Left, titleRightButton, messageResponse_Right, indicator);
                        }
                    });
                } else {
                    final String valueFromView = indicator.valueFromView(viewOfIndicatorFinal);
                    // A valid value goes to the left callback unless the app is inactive.
                    if (messageResponse_Left != null && !SharedFunctions.appIsNotActive())
                        messageResponse_Left.buttonPress(valueFromView);
                }
            } else if (messageResponse_Left != null) {
                // Without an indicator, the callback gets the typed text, or null when the dialog
                // had no edit field.
                String text = null;
                if (finalInput != null)
                    text = finalInput.getText().toString();
                messageResponse_Left.buttonPress(text);
            }
        }
    }


    private static CharSequence[] getCharItemsForItems(List<? extends MessageItem> items) {
        // One label per item, index for index, so list taps map back to items by position.
        CharSequence[] _items = new CharSequence[items.size()];
        int i = 0;
        for (MessageItem item : items) {
            _items[i] = item.titleOfItem();
            i++;
        }
        return _items;
    }

    /**
     * Removing a record that is not in the list does nothing, so handlers can call this first and
     * more than once. Clearing the fields drops the references to the dialog, callbacks and
     * indicator, while finish and canceled are kept, so a late handler still sees the record as
     * answered.
     */
    private static void removeBuilder(CustomBuilderData customBuilderData) {
        Message.arrOfCustomBuilderData.remove(customBuilderData);
        customBuilderData.alertDialog = null;
        customBuilderData.textOfMessage = null;
        customBuilderData.titleOfLeftButton=null;
        customBuilderData.messageResponse_Left=null;
        customBuilderData.titleOfRightButton=null;
        customBuilderData.messageResponse_Right=null;
        customBuilderData.indicator=null;
        customBuilderData.items=null;
        customBuilderData.messageItemResponse=null;
    }


}
