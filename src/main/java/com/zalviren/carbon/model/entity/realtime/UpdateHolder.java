/*
 * Pairs a realtime update with the entity class it affects, an integer type and two Completables,
 * and gives these holders a processing order. compareTo sorts first by getOrder, a priority tier
 * derived from objectClass and the RealTime subtype. Within one tier it sorts by ascending
 * lastUpdatedAt, oldest first, with a null RealTime placed last. equals compares every field by
 * reference identity.
 */
package com.zalviren.carbon.model.entity.realtime;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.Session;

import io.reactivex.Completable;

import java.util.Objects;

public class UpdateHolder implements Comparable<UpdateHolder> {

    private Class<?> objectClass;

    private RealTime realTime;

    private int type;

    private Completable completableSingle;

    private Completable completableAll;

    public UpdateHolder(Class<?> objectClass, RealTime realTime, int type, Completable completableSingle, Completable completableAll) {
        this.objectClass = objectClass;
        this.realTime = realTime;
        this.type = type;
        this.completableSingle = completableSingle;
        this.completableAll = completableAll;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof UpdateHolder) {
            UpdateHolder holder = (UpdateHolder)obj;
            // References are compared with ==, so holders built from equal but distinct RealTime
            // or Completable objects are not equal. The getOrder term adds nothing, since it
            // derives from objectClass and realTime.
            return holder.getObjectClass() == getObjectClass() &&
                    holder.getRealTime() == getRealTime() &&
                    holder.getType() == getType() &&
                    holder.getCompletableSingle() == getCompletableSingle() &&
                    holder.getCompletableAll() == getCompletableAll() &&
                    holder.getOrder() == getOrder();
        }
        return false;
    }

    public Completable getCompletableAll() {
        return completableAll;
    }

    public Completable getCompletableSingle() {
        return completableSingle;
    }

    public Class<?> getObjectClass() {
        return objectClass;
    }

    // Sort priority used by compareTo; lower values come first
    public int getOrder() {
        // A null objectClass falls straight to tier 4, even when realTime is one of the tier-2
        // subtypes.
        if (objectClass != null) {
            // Checked first, so Announcement is tier 1 whatever its RealTime subtype is.
            if (objectClass == Announcement.class) {
                return 1;
            }
            // Checked before the entity-class tier. For example, a SessionJoin update with
            // Session.class yields 2, not 3.
            if (realTime instanceof SessionJoin ||
                realTime instanceof SessionRating ||
                realTime instanceof PostLike ||
                objectClass == Event.class ||
                objectClass == Component.class ||
                objectClass == Connection.class) {
                return 2;
            }
            if (objectClass == Session.class ||
                objectClass == Post.class ||
                objectClass == Item.class ||
                objectClass == Attendee.class) {
                return 3;
            }
        }
        return 4;
    }

    public RealTime getRealTime() {
        return realTime;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Omits getOrder, but that value derives from objectClass and realTime, so equal holders
        // still hash alike.
        return Objects.hash(objectClass, realTime, type, completableSingle, completableAll);
    }

    public void setCompletableAll(Completable completableAll) {
        this.completableAll = completableAll;
    }

    public void setCompletableSingle(Completable completableSingle) {
        this.completableSingle = completableSingle;
    }

    /**
     * Changing objectClass or realTime alters getOrder, hashCode and compareTo, so a holder
     * already stored in a hashed or sorted collection should not be changed in place.
     */
    public void setObjectClass(Class<?> objectClass) {
        this.objectClass = objectClass;
    }

    public void setRealTime(RealTime realTime) {
        this.realTime = realTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    @NonNull
    @Override
    public String toString() {
        return "UpdateHolder{" +
                "objectClass=" + objectClass +
                ", realTime=" + realTime +
                ", type=" + type +
                ", completableSingle=" + completableSingle +
                ", completableAll=" + completableAll +
                '}';
    }

    @Override
    public int compareTo(@NonNull UpdateHolder holder) {
        // Lower tier sorts first. For example, Announcement (1) against Post (3) gives a negative
        // result, so the announcement comes ahead.
        int c = Integer.compare(this.getOrder(), holder.getOrder());
        if (c == 0) {
            RealTime oldRealTime = holder.getRealTime();
            // When the other holder lacks a RealTime, this one sorts ahead of it unless it also
            // lacks one, so null RealTime entries gather at the end of their tier.
            if (oldRealTime == null) {
                return this.getRealTime() == null ? 0 : -1;
            }
            RealTime newRealTime = this.getRealTime();
            if (newRealTime == null) {
                return 1;
            }
            // Ascending by time with this as the first argument. If this has 100 and the other has
            // 200, the result is negative and this comes first.
            return Long.compare(newRealTime.getLastUpdatedAt(), oldRealTime.getLastUpdatedAt());
        }
        return c;
    }
}
