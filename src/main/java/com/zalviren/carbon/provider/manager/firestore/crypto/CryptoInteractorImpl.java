package com.zalviren.carbon.provider.manager.firestore.crypto;

import android.content.Context;

import com.zalviren.carbon.model.chatkit.Message;
import com.zalviren.carbon.model.entity.GroupChatMessage;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * No end-to-end encryption client is set up here (its key service is not part of the app), so
 * messages are stored and read as they are.
 */
public class CryptoInteractorImpl implements CryptoInteractor {

    @Override
    public Completable initClient(Context context) {
        return Completable.complete();
    }

    @Override
    public Single<Message> encryptMessage(Message message) {
        return Single.just(message);
    }

    @Override
    public Single<Message> decryptMessage(Message message) {
        return Single.just(message);
    }

    @Override
    public Single<GroupChatMessage> encryptGroupChatMessage(GroupChatMessage groupChatMessage, long currentUserId) {
        return Single.just(groupChatMessage);
    }

    @Override
    public Single<GroupChatMessage> decryptGroupChatMessage(GroupChatMessage groupChatMessage, long currentUserId) {
        return Single.just(groupChatMessage);
    }
}
