/* Stand-in for RongCloud's conversation types. */
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
    /**
     * Lacks RongCloud's DISCUSSION and SYSTEM types.
     */
    public enum ConversationType {
        PRIVATE, GROUP, CHATROOM, CUSTOMER_SERVICE, APP_PUBLIC_SERVICE;

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
