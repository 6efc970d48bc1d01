// Stand-in for the support library's fragment manager (obfuscated name n): wraps the platform FragmentManager.
package android.support.v4.a;

import android.app.FragmentManager;

public class n {

    private final FragmentManager manager;

    public n(FragmentManager manager) {
        this.manager = manager;
    }

    public s a() {
        return new s(manager.beginTransaction());
    }

    public i a(int containerId) {
        return (i) manager.findFragmentById(containerId);
    }
}
