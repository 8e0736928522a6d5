/*
 * Callback handing a received message's text to its implementer.
 */
package com.app.jitya.interfaces;

public interface SmsListener {
    void messageReceived(String messageText);
}
