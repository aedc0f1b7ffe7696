/*
 * Contract for end-to-end encryption of chat texts, with each result a Single. initClient prepares
 * the signed-in user's client. The other four encrypt or decrypt either a 1:1 Message or a
 * GroupChatMessage, and the group forms also take the current user id.
 */
package com.zalviren.carbon.provider.manager.firestore.crypto;

import android.content.Context;

import com.zalviren.carbon.model.chatkit.Message;
import com.zalviren.carbon.model.entity.GroupChatMessage;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface CryptoInteractor {

    Completable initClient(Context context);

    Single<Message> encryptMessage(Message message);

    Single<Message> decryptMessage(Message message);

    Single<GroupChatMessage> encryptGroupChatMessage(GroupChatMessage groupChatMessage, long currentUserId);

    Single<GroupChatMessage> decryptGroupChatMessage(GroupChatMessage groupChatMessage, long currentUserId);
}
