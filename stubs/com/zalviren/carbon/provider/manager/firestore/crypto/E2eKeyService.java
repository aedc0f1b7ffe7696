// Stand-in for the end-to-end encryption key service (outside the app; it can't be had here): in
// memory, one per process, with its client's signed-in user as the service's SDK keeps it on a
// device. A signed-in user creates a fresh AES key for the readers it names (null: any user of the
// service); the key is handed only to its creator and those readers.
package com.zalviren.carbon.provider.manager.firestore.crypto;

import androidx.annotation.Nullable;

import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class E2eKeyService {

    private static final E2eKeyService INSTANCE = new E2eKeyService();

    private final Map<String, SecretKey> keys = new HashMap<>();
    private final Map<String, Set<Long>> readers = new HashMap<>();
    private Long signedInUserId;

    private E2eKeyService() {
    }

    public static E2eKeyService getInstance() {
        return INSTANCE;
    }

    public synchronized void signIn(long userId) {
        signedInUserId = userId;
    }

    public synchronized String createKey(@Nullable Collection<Long> readerIds) throws GeneralSecurityException {
        long userId = requireSignedIn();
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        String keyId = UUID.randomUUID().toString();
        keys.put(keyId, generator.generateKey());
        if (readerIds != null) {
            Set<Long> keyReaders = new HashSet<>(readerIds);
            keyReaders.add(userId);
            readers.put(keyId, keyReaders);
        }
        return keyId;
    }

    public synchronized SecretKey getKey(String keyId) throws GeneralSecurityException {
        long userId = requireSignedIn();
        SecretKey key = keys.get(keyId);
        Set<Long> keyReaders = readers.get(keyId);
        if (key == null || (keyReaders != null && !keyReaders.contains(userId))) {
            throw new GeneralSecurityException("No key " + keyId + " for user " + userId);
        }
        return key;
    }

    private long requireSignedIn() throws GeneralSecurityException {
        if (signedInUserId == null) {
            throw new GeneralSecurityException("Not signed in to the key service");
        }
        return signedInUserId;
    }
}
