/*
 * Receives the text entered in an edit field.
 */
package rentebex.listeners;

public interface EditTextListener {
    void onEditText(String text);
}
