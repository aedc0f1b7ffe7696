/*
 * Holds the weekday-name and day-number text views of one calendar row, looked up once; the fields
 * are package-private so CalendarAdapter fills them in onBindViewHolder.
 */
package com.zalviren.carbon.view.home.pages.events.agenda.calendar;

import android.view.View;
import android.widget.TextView;

import com.zalviren.carbon.R;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;

public class CalendarViewHolder extends BaseRecyclerViewHolder {
    final TextView textDayName;
    final TextView textDayNumber;

    public CalendarViewHolder(View view) {
        super(view);
        textDayName = view.findViewById(R.id.text_day_name);
        textDayNumber = view.findViewById(R.id.text_day_number);
    }
}
