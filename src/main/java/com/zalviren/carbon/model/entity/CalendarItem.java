package com.zalviren.carbon.model.entity;

import com.drarerex.frame.model.Day;

public class CalendarItem {

    private Day day;

    public Day getDay() {
        return day;
    }
}
