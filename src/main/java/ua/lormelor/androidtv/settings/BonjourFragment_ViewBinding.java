/*
 * Binds BonjourFragment's four view fields from the view passed in and clears them on unbind. Each
 * lookup throws if the ID is missing or the view has the wrong type.
 */
package ua.lormelor.androidtv.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ua.utels.tv.tv.R;

public class BonjourFragment_ViewBinding implements Unbinder {
    private BonjourFragment target;

    public BonjourFragment_ViewBinding(BonjourFragment target, View source) {
        this.target = target;
        target.instructionsView = Utils.findRequiredView(
                source, R.id.instructions, "field 'instructionsView'");
        target.accountView = Utils.findRequiredView(
                source, R.id.account, "field 'accountView'");
        target.accountName = Utils.findRequiredViewAsType(source,
                R.id.account_name, "field 'accountName'", TextView.class);
        target.avatarImage = Utils.findRequiredViewAsType(source,
                R.id.avatar, "field 'avatarImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        BonjourFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.instructionsView = null;
        target.accountView = null;
        target.accountName = null;
        target.avatarImage = null;
    }
}
