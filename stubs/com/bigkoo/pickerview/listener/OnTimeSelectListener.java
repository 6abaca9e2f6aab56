// Android-PickerView's time-selected callback (the library is not served; see TimePickerBuilder).
package com.bigkoo.pickerview.listener;

import android.view.View;
import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
