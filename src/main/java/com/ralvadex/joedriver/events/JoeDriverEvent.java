package com.ralvadex.joedriver.events;

import java.awt.event.ActionEvent;

import javax.swing.event.EventListenerList;

/**
 * Holds an event mask and a list of JoeDriverEventListener objects. doEvent posts an ActionEvent,
 * with this object as source, to every registered listener. The dispatch code here never reads the
 * mask.
 */
public class JoeDriverEvent {
	// - Public Constants -
	/** The Event mask for a spectrum is ready */
	public static final int SPEC_READY = 1;

	/** The Mask for a spectrum being acquired */
	public static final int SCAN_ACQUIRED = 0xFFF00000;
	/**The Mask for all scans being acquired */
	public static final int ALL_SCANS_ACQUIRED = 0xFFF10000;

    /** The Event mask for spectrometer type events */
	public static final int MASK_SPEC = 0xFFFF0000;
	/** The Event mask for all events */
	public static final int MASK_ALL = 0xFFFFFFFF;

	/**An Event string for usb spectrometers */
	protected static final String	USB_SPEC = "USBBaseSpec";
	/**The Event String for JoeDriver */
	protected static final String	JOE_DRIVER = "JoeDriver";

	/** The Event String for all events */
	public static final String EVENT_STR = new String("JoeDriver");

	// - Private Variables -
	private int EventMask;

	/** List of JoeDriverEvent listeners
	 */
	protected EventListenerList	listenerList = new EventListenerList();

	/**
	 * Default Constructor
	 * Initializes the event to work on all types of events
	 */
	public JoeDriverEvent() {
		super();
		// MASK_ALL has all 32 bits set, so as an int it equals -1.
		EventMask = MASK_ALL;
	}

	/**
	 * The Main Constructor for creating a event type and an event listener to the event
	 * @param EventMask -- the mask of what events are wanted by the listener
	 * @param jdel -- the listener for the JoeDriverEvent
	 */
	public JoeDriverEvent(int EventMask, JoeDriverEventListener jdel) {
		super();
		this.EventMask = EventMask;

		if (jdel != null)
			addEventListener(jdel);
	}

	/**
	 * A null listener is ignored, so the main constructor may be passed null.
	 */
	public void addEventListener(JoeDriverEventListener jdel) {
		if (jdel != null)
			listenerList.add(JoeDriverEventListener.class, jdel);
	}

	public void removeEventListener(JoeDriverEventListener jdel) {
		if (jdel != null)
			listenerList.remove(JoeDriverEventListener.class, jdel);
	}

	public JoeDriverEventListener[] getJoeDriverEventListeners() {
		return (JoeDriverEventListener[])listenerList.getListeners(JoeDriverEventListener.class);
	}

	/**
	 * If a listener throws an unchecked exception, the loop exits and the remaining listeners are
	 * not called.
	 */
	protected void fireActionPerformed(ActionEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
		JoeDriverEventListener jdel = null;

        // Process the listeners in last to first order
        // This is where the listeners list is built with adjacent pairs
        for (int i=listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==JoeDriverEventListener.class) {
                jdel = (JoeDriverEventListener)listeners[i+1];
                jdel.jdEventOccurred(e);
            }
        }
    }

    /** Does a particular Event if there are listener
     */
    public void doEvent(int eventType) {
		// Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        // If we have listeners, post the event to them
        if (listeners.length > 0) {
            // The eventType becomes the ActionEvent id and EVENT_STR the command string. Modifiers
            // are always 0.
            fireActionPerformed(new ActionEvent(this, eventType, EVENT_STR,
            	System.currentTimeMillis(),  0));
		}
	}

	/** Does a particular Event if there are listener
	 * @param eventType -- the type of event for this event to have
	 * @param eventString -- the string identifier for this event
     */
	public void doEvent(int eventType, String eventString) {
		// Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        // If we have listeners, post the event to them
        if (listeners.length > 0) {
            fireActionPerformed(new ActionEvent(this, eventType, eventString,
            	System.currentTimeMillis(),  0));
		}
	}

	/** Get the Mask for this Event
	 * @return the mask for this event
	 */
	public int getEventMask() {
		return EventMask;
	}

	/** Set the Mask for this Event
	 * @param mask -- the new mask to set for the event
	 * @return the new mask for the event read back
	 */
	public int setEventMask(int mask) {
		EventMask = mask;
		return EventMask;
	}
}
