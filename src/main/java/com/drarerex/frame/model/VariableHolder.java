package com.drarerex.frame.model;

import com.drarerex.frame.provider.widget.OnAsyncSetter;

/**
 * A value saved with the instance state and the setter that writes it back on restore.
 */
public class VariableHolder {

    private final Object value;
    private final OnAsyncSetter<Object> setter;

    @SuppressWarnings("unchecked")
    public <T> VariableHolder(T value, OnAsyncSetter<T> setter) {
        this.value = value;
        this.setter = (OnAsyncSetter<Object>) setter;
    }

    public Object getValue() {
        return value;
    }

    public OnAsyncSetter<Object> getSetter() {
        return setter;
    }
}
