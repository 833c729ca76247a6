/*
 * Mutable holder pairing a View with an arbitrary event object. The view is set at construction,
 * and both can be read or replaced later through the accessors.
 */
package su.lanleto.maxgroup.merchandiser2.eventbus;

import android.view.View;

public class EventMessage {
    private View view;
    private Object eventobject;
    private EventType eventType;
    private String eventLabel;

    public EventMessage(View v) {
        this.view = v;
    }

    public Object getEventobject() {
        return eventobject;
    }

    public void setEventobject(Object eventobject) {
        this.eventobject = eventobject;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
