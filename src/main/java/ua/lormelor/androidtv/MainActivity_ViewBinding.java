package ua.lormelor.androidtv;

import android.view.View;

import butterknife.Unbinder;

import ua.utels.tv.tv.R;
import ua.lormelor.androidtv.widget.DeptView;
import ua.lormelor.androidtv.widget.ExitConfirtationDlg;
import ua.lormelor.androidtv.widget.SplashScreen;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity_ViewBinding(MainActivity target, View source) {
    target.splash = n0.a_2.c(source, R.id.splash, "field 'splash'", SplashScreen.class);
    target.exitConfirtationDlg = n0.a_2.c(source, R.id.exit_confirmation_dlg, "field 'exitConfirtationDlg'", ExitConfirtationDlg.class);
    target.deptView = n0.a_2.c(source, R.id.dept_view, "field 'deptView'", DeptView.class);
  }
}
