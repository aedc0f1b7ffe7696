/*
 * encrypt and decrypt do all the cryptography. The public methods differ only in whether they work
 * on a Gson copy of a Message or change a GroupChatMessage in place, and in which readers get the
 * key. Every result is made inside Single.fromCallable, so nothing runs before subscription. Any
 * key-service or cipher exception arrives as the Single's error.
 */
package com.zalviren.carbon.provider.manager.firestore.crypto;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zalviren.carbon.model.chatkit.Message;
import com.zalviren.carbon.model.entity.GroupChatMessage;
import com.zalviren.carbon.provider.manager.session.SessionManager;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * End-to-end encryption of chat texts with AES-GCM. Each text gets a fresh key from the key
 * service ({@link E2eKeyService}), which the signed-in user joins in {@link #initClient}: a 1:1
 * message's key is for its sender and members, a group chat message's for every user of the key
 * service. Firestore holds "key id:Base64(IV + ciphertext)". A 1:1 message is encrypted and decrypted
 * as a copy: the one it was made from keeps its text.
 */
public class CryptoInteractorImpl implements CryptoInteractor {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * 12 bytes is GCM's standard nonce size, and encrypt draws a fresh one for every text.
     */
    private static final int IV_LENGTH = 12;
    /**
     * Tag length in bits: doFinal appends a 16-byte tag to the ciphertext, and decrypt checks it.
     */
    private static final int TAG_LENGTH = 128;
    /**
     * A key id must not contain it, since decrypt splits at the first one.
     */
    private static final String SEPARATOR = ":";

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    @Override
    public Completable initClient(Context context) {
        return Completable.fromAction(() -> E2eKeyService.getInstance().signIn(SessionManager.getCurrentUser().getId()));
    }

    @Override
    public Single<Message> encryptMessage(Message message) {
        return Single.fromCallable(() -> {
            // A new list of the not-received ids plus the sender, so the message's own list is
            // untouched: ids [4, 9] from sender 2 give readers [4, 9, 2].
            List<Long> readerIds = new ArrayList<>(message.getNotReceivedIds());
            readerIds.add(message.getSenderId());
            // A JSON round trip makes a deep copy, so the caller's message keeps its plaintext.
            // Fields Gson skips, such as transient ones, are not carried over.
            Message encryptedMessage = gson.fromJson(gson.toJson(message), Message.class);
            encryptedMessage.setText(encrypt(message.getText(), readerIds));
            return encryptedMessage;
        });
    }

    @Override
    public Single<Message> decryptMessage(Message message) {
        return Single.fromCallable(() -> {
            Message decryptedMessage = gson.fromJson(gson.toJson(message), Message.class);
            decryptedMessage.setText(decrypt(message.getText()));
            return decryptedMessage;
        });
    }

    @Override
    public Single<GroupChatMessage> encryptGroupChatMessage(GroupChatMessage groupChatMessage, long currentUserId) {
        return Single.fromCallable(() -> {
            // The same object is changed and returned, so after subscription the caller's message
            // holds the stored form.
            groupChatMessage.setBody(encrypt(groupChatMessage.getBody(), null));
            return groupChatMessage;
        });
    }

    @Override
    public Single<GroupChatMessage> decryptGroupChatMessage(GroupChatMessage groupChatMessage, long currentUserId) {
        return Single.fromCallable(() -> {
            groupChatMessage.setBody(decrypt(groupChatMessage.getBody()));
            return groupChatMessage;
        });
    }

    @Nullable
    private String encrypt(@Nullable String text, @Nullable Collection<Long> readerIds) throws GeneralSecurityException {
        // A null text stays null, and no key is created for it.
        if (text == null) {
            return null;
        }
        String keyId = E2eKeyService.getInstance().createKey(readerIds);
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, E2eKeyService.getInstance().getKey(keyId), new GCMParameterSpec(TAG_LENGTH, iv));
        // Ciphertext and tag come out together. A 5-byte text gives 21 bytes, 33 with the IV,
        // which Base64 turns into 44 characters.
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] ivAndSealed = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
        return keyId + SEPARATOR + Base64.encodeToString(ivAndSealed, Base64.NO_WRAP);
    }

    @Nullable
    private static String decrypt(@Nullable String stored) throws GeneralSecurityException {
        if (stored == null) {
            return null;
        }
        // Base64 has no colon in its alphabet, so the first separator is the one after the key id.
        int separator = stored.indexOf(SEPARATOR);
        byte[] ivAndSealed = Base64.decode(stored.substring(separator + 1), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, E2eKeyService.getInstance().getKey(stored.substring(0, separator)),
                new GCMParameterSpec(TAG_LENGTH, ivAndSealed, 0, IV_LENGTH));
        // doFinal checks the tag over the rest and throws AEADBadTagException for a changed
        // payload or a wrong key.
        byte[] text = cipher.doFinal(ivAndSealed, IV_LENGTH, ivAndSealed.length - IV_LENGTH);
        return new String(text, StandardCharsets.UTF_8);
    }
}
