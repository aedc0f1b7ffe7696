/*
 * Builds chat-kit users from app users: fromId fills both the string id and the numeric primary id
 * from one number, and initCurrentUser adds the name and avatar of the session's user, which must
 * be set.
 */
package com.zalviren.carbon.provider.helper;

import com.zalviren.carbon.model.chatkit.ChatUser;
import com.zalviren.carbon.model.chatkit.entity.Image;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.manager.session.SessionManager;

public class ChatUserHelper {

    public static ChatUser fromId(long userId) {
        ChatUser chatUser = new ChatUser();
        chatUser.setId(String.valueOf(userId));
        chatUser.setPrimaryId(userId);
        return chatUser;
    }

    public static ChatUser initCurrentUser() {
        User user = SessionManager.getCurrentUser();
        ChatUser chatUser = fromId(user.getId());
        chatUser.setName(user.getFullName());
        chatUser.setAvatar(new Image(user.getPictureUrl()));
        return chatUser;
    }
}
