/*
 * Defers a merge write of one document until call runs. call asks the given
 * FirestoreInteractorImpl to merge the document into documentRef and then returns the document it
 * was given.
 */
package com.zalviren.carbon.provider.manager.firestore;

import com.google.firebase.firestore.DocumentReference;

import java.util.concurrent.Callable;

public final class SetDocumentCallable
        implements Callable {

    public final Object document;

    public final DocumentReference documentRef;

    public final FirestoreInteractorImpl interactor;

    public SetDocumentCallable(FirestoreInteractorImpl interactor, Object document, DocumentReference documentRef) {
        this.interactor = interactor;
        this.document = document;
        this.documentRef = documentRef;
    }

    @Override
    public final Object call() {
        FirestoreInteractorImpl interactor = this.interactor;
        Object document = this.document;
        // Whatever setDocumentWithMergeAndReturn produces is ignored; the callable always yields
        // the original document object.
        interactor.setDocumentWithMergeAndReturn(document, this.documentRef);
        return document;
    }

}
