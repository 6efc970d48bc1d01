// Stand-in for the support library's dialog fragment (obfuscated name h): the platform DialogFragment.
package android.support.v4.a;

public class h extends android.app.DialogFragment {

    public void a() {
        dismiss();
    }
}
