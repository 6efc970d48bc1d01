// Stand-in for the support library's fragment (obfuscated name i): hands on to the platform Fragment.
package android.support.v4.a;

import android.content.Context;

public class i extends android.app.Fragment {

    public Context k() {
        return getActivity();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public boolean s() {
        return isVisible();
    }

    public void w() {
    }

    public void x() {
    }

    public void h() {
    }

    @Override
    public void onResume() {
        super.onResume();
        w();
    }

    @Override
    public void onPause() {
        x();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        h();
        super.onDestroyView();
    }
}
