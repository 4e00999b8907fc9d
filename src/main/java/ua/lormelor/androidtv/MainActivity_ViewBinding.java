/*
 * Assigns MainActivity's splash, exit dialog and debt view fields by id. findRequiredViewAsType
 * throws if a view is absent or of the wrong type. unbind nulls those fields and its own target,
 * so a second unbind throws.
 */
package ua.lormelor.androidtv;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ua.utels.tv.tv.R;
import ua.lormelor.androidtv.widget.DeptView;
import ua.lormelor.androidtv.widget.ExitConfirtationDlg;
import ua.lormelor.androidtv.widget.SplashScreen;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;
    target.splash = Utils.findRequiredViewAsType(source, R.id.splash, "field 'splash'", SplashScreen.class);
    target.exitConfirtationDlg = Utils.findRequiredViewAsType(source, R.id.exit_confirmation_dlg, "field 'exitConfirtationDlg'", ExitConfirtationDlg.class);
    target.deptView = Utils.findRequiredViewAsType(source, R.id.dept_view, "field 'deptView'", DeptView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // The target is null after a first unbind, so calling again is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.splash = null;
    target.exitConfirtationDlg = null;
    target.deptView = null;
  }
}
