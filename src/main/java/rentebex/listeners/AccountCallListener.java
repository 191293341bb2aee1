/*
 * Receives the logged-in user's data once a login completes.
 */
package rentebex.listeners;

import rentebex.data.UserData;

public interface AccountCallListener {
    void onLogin(UserData userData);
}
