// Stand-in for the support library's fragment transaction (obfuscated name s): wraps the platform FragmentTransaction.
package android.support.v4.a;

import android.app.FragmentTransaction;

public class s {

    private final FragmentTransaction transaction;

    public s(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public s a(int enter, int exit) {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    public s a(int containerId, i fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    public s a(i fragment) {
        transaction.remove(fragment);
        return this;
    }

    public int c() {
        return transaction.commit();
    }
}
