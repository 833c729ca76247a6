/*
 * Mutable holder for one custom dialog's state: the AlertDialog, the left and right button titles,
 * the message text, a text-edit flag, a response callback per button, a list of message items with
 * an indicator and an item-response callback, and finish and canceled flags. All fields are public
 * and set directly by callers, and the class has no behavior of its own.
 */
package su.lanleto.maxgroup.merchandiser2.SharedFunctions;

import android.app.AlertDialog;

import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.AbstractIndicator;
import su.lanleto.maxgroup.merchandiser2.message.MessageItem;
import su.lanleto.maxgroup.merchandiser2.message.MessageItemResponse;
import su.lanleto.maxgroup.merchandiser2.message.MessageResponse;

public class CustomBuilderData {
    public AlertDialog alertDialog;
    public String titleOfLeftButton;
    public String titleOfRightButton;
    public String textOfMessage;
    public boolean showTextEdit;
    public MessageResponse messageResponse_Left;
    public MessageResponse messageResponse_Right;
    public List<? extends MessageItem> items;
    public AbstractIndicator indicator;
    public MessageItemResponse messageItemResponse;
    /**
     * Both flags start false, and nothing in this class changes them.
     */
    public boolean finish = false;
    public boolean canceled = false;
}
