/*
 * Declares one callback method through which a String is handed to an implementer.
 */
package asu.mcq.callbacks;

public interface StringCallback {
    void onTextReady(String text);
}
