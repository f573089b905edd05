/*
 * Adds nothing to DatePickerDialog: every constructor argument is passed through unchanged, and
 * the picked date reaches the caller only through callBack.
 */
package net.renvifen.waawor.android.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择对话框，用法与系统 DatePickerDialog 相同（month 从 0 开始，与 Calendar.MONTH 一致）。
 */
public class CustomDatePickerDialog extends DatePickerDialog {

    public CustomDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }
}
