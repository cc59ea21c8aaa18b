/*
 * Callback receiving a NiceSpinner, the selected item's view, its position and its id.
 */
package xsc.cn.nicespinner;

import android.view.View;

public interface OnSpinnerItemSelectedListener {
  void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
