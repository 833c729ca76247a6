/*
 * Callback for a Message dialog answer, receiving typed text, a chosen value, or null.
 */
package su.lanleto.maxgroup.merchandiser2.message;

public interface MessageResponse {
	void buttonPress(String EditText);
}
