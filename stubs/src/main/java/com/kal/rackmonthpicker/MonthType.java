/*
 * Stand-in for MonthType of the rackmonthpicker library (com.kal.rackmonthpicker, not served by the registry):
 * how RackMonthPicker labels the months. The app only asks for NUMBER (01 to 12).
 */
package com.kal.rackmonthpicker;

public enum MonthType {
    NUMBER
}
