// Stand-in for com.vrgsoft.calendar.CalendarDay: one day of VRCalendarView with the view it draws.
package com.vrgsoft.calendar;

import android.view.View;

import java.util.Date;

public class CalendarDay {

    private Date date;
    private IconFactory iconFactory;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setIconFactory(IconFactory iconFactory) {
        this.iconFactory = iconFactory;
    }

    View createIcon() {
        return iconFactory != null ? iconFactory.createIcon() : null;
    }

    public interface IconFactory {
        View createIcon();
    }
}
