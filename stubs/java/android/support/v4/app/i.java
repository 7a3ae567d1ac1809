package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the shrunk support-library Fragment: each short name hands on to the platform
 * android.app.Fragment.
 */
public class i extends Fragment {
    /** View creation. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** Activity result. */
    public void a(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    /** Destruction of the fragment. */
    public void e() {
        super.onDestroy();
    }

    @Override
    public final void onDestroy() {
        e();
    }

    /** Destruction of the fragment's view. */
    public void w() {
        super.onDestroyView();
    }

    @Override
    public final void onDestroyView() {
        w();
    }

    public final Activity l() {
        return getActivity();
    }

    public final Context j() {
        return getActivity();
    }

    public final void a(Intent intent) {
        startActivity(intent);
    }

    public final String a(int resId) {
        return getString(resId);
    }
}
