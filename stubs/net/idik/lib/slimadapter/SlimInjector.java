// Stand-in for SlimAdapter's SlimInjector (not served): fills one row for one item of type T.
package net.idik.lib.slimadapter;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public interface SlimInjector<T> {
    void onInject(T data, IViewInjector injector);
}
