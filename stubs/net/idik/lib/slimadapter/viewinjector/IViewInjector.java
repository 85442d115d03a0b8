// Stand-in for SlimAdapter's IViewInjector (not served): sets up the views of one row.
package net.idik.lib.slimadapter.viewinjector;

import android.view.View;

/**
 * Only a few of the library's setters.
 */
public interface IViewInjector {
    <V extends View> V findViewById(int id);

    IViewInjector text(int id, CharSequence text);

    IViewInjector clicked(int id, View.OnClickListener listener);

    IViewInjector visible(int id);

    IViewInjector gone(int id);
}
