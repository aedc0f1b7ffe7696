package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

// Stand-in for Firestore's DocumentReference: reads and writes one document of the in-memory store.
public class DocumentReference {

    private final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    /**
     * This overload is package-private here, so outside code must pass SetOptions, while the real
     * set(Object) is public.
     */
    Task<Void> set(Object data) {
        return firestore.write(path, FirebaseFirestore.asMap(FirebaseFirestore.toValue(data)), false, false);
    }

    public Task<Void> set(Object data, SetOptions options) {
        return firestore.write(path, FirebaseFirestore.asMap(FirebaseFirestore.toValue(data)), options.merge, false);
    }

    public Task<Void> update(Map<String, Object> data) {
        return firestore.write(path, data, false, true);
    }

    public Task<Void> delete() {
        return firestore.write(path, null, false, false);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            return Tasks.forResult(new DocumentSnapshot(path, firestore.documents.get(path)));
        }
    }

    @Override
    public String toString() {
        return "DocumentReference{" + path + "}";
    }
}
