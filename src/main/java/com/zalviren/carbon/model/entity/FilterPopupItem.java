package com.zalviren.carbon.model.entity;

/**
 * One row of a filter popup: what it filters by, its title and whether it is checked.
 */
public class FilterPopupItem {

    private final Object data;
    private final String title;
    private boolean checked;

    public FilterPopupItem(Object data, String title, boolean checked) {
        this.data = data;
        this.title = title;
        this.checked = checked;
    }

    public Object getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
