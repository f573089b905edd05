/*
 * Adds nothing to TimePickerDialog: the constructor passes every argument through, and the chosen
 * time reaches the caller only through callBack.
 */
package net.renvifen.waawor.android.widget;

import android.content.Context;

/**
 * 时间选择对话框，用法与系统 TimePickerDialog 相同。
 * 本包里有一个同名的 Activity（TimePickerDialog），所以父类写全名。
 */
public class CustomTimePickerDialog extends android.app.TimePickerDialog {

    public CustomTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
    }
}
