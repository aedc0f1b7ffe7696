/*
 * Stores a post with two comments through the asynchronous copy, reads it back as a detached copy,
 * then deletes the post with deleteCascade inside a transaction. It then checks that the post and
 * its comments are both gone. blockingGet waits for the async write, so the reads that follow see
 * the data.
 */
package com.zalviren.carbon.provider.manager.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zalviren.carbon.model.entity.Comment;
import com.zalviren.carbon.model.entity.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import io.realm.Realm;

/**
 * Stored objects come back as copies; deleting a post deletes its comments with it.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmInteractorImplTest {

    @Test
    public void deleteCascadeTakesTheLinkedObjects() {
        Post post = new Post(41L);
        post.setComments(Arrays.asList(new Comment(1L), new Comment(2L)));
        RealmInteractorImpl.copyToRealmOrUpdateAsync(post).blockingGet();

        try (Realm realm = Realm.getDefaultInstance()) {
            Post stored = RealmInteractorImpl.getAndCopyFromRealmById(realm, Post.class, 41L);
            assertNotNull(stored);
            assertEquals(2, stored.getComments().size());
            // The copy's list and the Comment table both count two, so the comments were stored as
            // objects of their own.
            assertEquals(2, realm.where(Comment.class).findAll().size());

            // deleteCascade is given the managed object from getRealmObjectById, not the detached
            // copy, and runs inside a write transaction.
            realm.executeTransaction(r -> RealmInteractorImpl.deleteCascade(r, RealmInteractorImpl.getRealmObjectById(r, Post.class, 41L)));

            assertNull(RealmInteractorImpl.getRealmObjectById(realm, Post.class, 41L));
            assertEquals(0, realm.where(Comment.class).findAll().size());
        }
    }
}
