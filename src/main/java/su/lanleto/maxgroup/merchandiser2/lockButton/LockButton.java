/*
 * Button subclass that adds no behavior of its own; each of its three constructors only passes its
 * arguments to the matching Button constructor.
 */
package su.lanleto.maxgroup.merchandiser2.lockButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LockButton extends Button {
	public LockButton(Context context) {
		super(context);
		
	}
	
	public LockButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public LockButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

}
