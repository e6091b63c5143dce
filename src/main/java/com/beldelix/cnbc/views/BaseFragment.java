/*
 * Base fragment for the app's screens: onAttach stores the application context, the host activity
 * and a new AlarmTrigger for subclasses before calling super, and the lifecycle callbacks write
 * log lines through Util.writeErrorLog.
 */
package com.beldelix.cnbc.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.beldelix.cnbc.alarmutils.AlarmTrigger;
import com.beldelix.cnbc.util.Util;

/**
 * Base Fragment to initiate the Context.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected FragmentActivity mActivity;
    protected AlarmTrigger mTrigger;


    @Override
    public void onAttach(Activity activity) {
        // The application context is kept rather than the activity, so holding it does not tie the
        // fragment to one activity instance.
        mContext = activity.getApplicationContext();
        mActivity = (FragmentActivity) activity;
        mTrigger = new AlarmTrigger();
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        Util.writeErrorLog("Destroying Fragment");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
    	Util.writeErrorLog("Destroying views of Fragment");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
    	Util.writeErrorLog("Detaching Fragment");
        // Subclasses must not use mContext after detach, because it is null until the next
        // onAttach.
        mContext = null;
        super.onDetach();
    }
    
	@Override
	public void onLowMemory() {
		Util.writeErrorLog("Hola!! low memory");
		super.onLowMemory();
	}
}
