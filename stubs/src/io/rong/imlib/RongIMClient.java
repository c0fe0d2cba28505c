/* Stand-in for the RongCloud IMLib client: no chat server exists here, so a connect succeeds with
 * the token given and a message sent is handed to the registered receive listener. */
package io.rong.imlib;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.Map;

public class RongIMClient {

    public enum ErrorCode { UNKNOWN, RC_NET_UNAVAILABLE, RC_CONN_USER_OR_PASSWD_ERROR }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);
        public abstract void onError(ErrorCode errorCode);
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);
        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);
        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    private static final RongIMClient instance = new RongIMClient();
    private static OnReceiveMessageListener receiveListener;
    private static String token;
    private final Map<String, Integer> members = new HashMap<>();
    private int nextId;

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * A non-empty token connects at once and is itself passed to onSuccess as the user id;
     * RongCloud instead connects to its server and reports the token's user id.
     */
    public static RongIMClient connect(String t, ConnectCallback callback) {
        if (t == null || t.isEmpty()) {
            callback.onTokenIncorrect();
        } else {
            token = t;
            callback.onSuccess(t);
        }
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public int getTotalUnreadCount() {
        return 0;
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, SendMessageCallback callback) {
        if (token == null) {
            callback.onError(null, ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        int id = ++nextId;
        if (type == Conversation.ConversationType.CHATROOM && !members.containsKey(targetId)) {
            members.put(targetId, 1);
        }
        callback.onSuccess(id);
        if (receiveListener != null) {
            // Each message sent here is handed straight to the receive listener, which RongCloud
            // does not do for the sender's own messages.
            receiveListener.onReceived(new Message(type, targetId, content), 0);
        }
    }

    public void getChatRoomInfo(String chatRoomId, int count, ChatRoomInfo.ChatRoomMemberOrder order,
                                ResultCallback<ChatRoomInfo> callback) {
        Integer n = members.get(chatRoomId);
        callback.onSuccess(new ChatRoomInfo(chatRoomId, n == null ? 0 : n));
    }
}
