package com.ralvadex.joedriver.events;

import java.awt.event.ActionEvent;
import java.util.EventListener;

/**
 * Receives the events that a JoeDriverEvent posts, such as one per scan and one after averaging.
 */
public interface JoeDriverEventListener extends EventListener {

	public void jdEventOccurred(ActionEvent e);
}
