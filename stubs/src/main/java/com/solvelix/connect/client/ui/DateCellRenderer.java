// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/** Shows Calendar and Date cells in the given format. */
public class DateCellRenderer extends DefaultTableCellRenderer {
    private DateFormat dateFormat = DateFormat.getDateTimeInstance();

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    protected void setValue(Object value) {
        if (value instanceof Calendar calendar) {
            value = calendar.getTime();
        }
        super.setValue(value instanceof Date date ? dateFormat.format(date) : value);
    }
}
