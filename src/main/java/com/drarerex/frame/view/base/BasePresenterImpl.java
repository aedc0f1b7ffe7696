package com.drarerex.frame.view.base;

import com.drarerex.frame.provider.event.EventBusManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The presenter half of a screen: holds the view and the view's disposables while attached, and
 * is a subscriber of the event bus for that time.
 */
public class BasePresenterImpl<V extends BaseView> {

    protected static final EventBusManager eventBusManager = new EventBusManager();

    protected final String TAG = getClass().getSimpleName();

    protected V view;

    private CompositeDisposable compositeDisposable;

    public static EventBusManager getEventBusManager() {
        return eventBusManager;
    }

    public void attachView(V view, CompositeDisposable compositeDisposable) {
        this.view = view;
        this.compositeDisposable = compositeDisposable;
        eventBusManager.register(this);
    }

    /**
     * @param isReleased true when the view goes away for good
     */
    public void detachView(boolean isReleased) {
        eventBusManager.unregister(this);
        this.view = null;
    }

    /**
     * The disposable is disposed with the view; without an attached view it is disposed at once.
     */
    protected void addDisposable(Disposable disposable) {
        if (compositeDisposable != null) {
            compositeDisposable.add(disposable);
        } else {
            disposable.dispose();
        }
    }
}
