/*
 * Hosts the health screens in its own child fragment manager. onCreate registers three tagged
 * screen classes and opens the 3D car screen. changeFragment looks a tag up in that list, creates
 * a new instance, places it in the container and pushes the change onto the back stack. Child
 * screens call changeFragment through getParentFragment. Activity results are passed on to the 3D
 * car child.
 */
package com.quavivio.obdcardoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavivio.obdcardoctor.R;
import com.umeng.common.Log;

import java.util.ArrayList;

public class HealthStateFragment extends Fragment {
	private static final String TAG = HealthStateFragment.class.getSimpleName();
	
	/**
	 * These strings also serve as fragment tags in the child manager, which is how
	 * onActivityResult finds the 3D car screen.
	 */
	public static final String TAG_HEALTH_3D_CAR = "TAG_3D_CAR";
	public static final String TAG_HEALTH_PART = "TAG_HEALTH_PART";
	public static final String TAG_HEALTH_DETAIL = "TAG_HEALTH_DETAIL";
	/**
	 * Searched in order by changeFragment; the first entry with a matching tag wins.
	 */
	public final ArrayList<FragmentInfo> fragments = new ArrayList<FragmentInfo>();
	private FragmentManager mFragmentManager;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("HealthStateFragment:onActivityCreated");
	}

	@Override
	public void onAttach(Activity activity) {
		System.out.println("HealthStateFragment:onAttach");
		super.onAttach(activity);
	}
	
	@Override
	public void onStart() {
		System.out.println("HealthStateFragment:onStart");
		super.onStart();
	}
	
	@Override
	public void onResume() {
		System.out.println("HealthStateFragment:onResume");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		System.out.println("HealthStateFragment:onPause");
		super.onPause();
	}
	
	@Override
	public void onStop() {
		System.out.println("HealthStateFragment:onStop");
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		System.out.println("HealthStateFragment:onDestroyView");
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		System.out.println("HealthStateFragment:onDetach");
		super.onDetach();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		
		// The screens must be registered before the changeFragment call below, or the tag lookup
		// finds nothing.
		fragments.add(new FragmentInfo(TAG_HEALTH_3D_CAR, Health3DCarFragment.class));

		fragments.add(new FragmentInfo(TAG_HEALTH_PART, HealthPartFragment.class));
		
		fragments.add(new FragmentInfo(TAG_HEALTH_DETAIL, HealthDetailFragment.class));

		// Child screens live inside this fragment, so its own manager holds their back stack.
		mFragmentManager = getChildFragmentManager();
		// Like every change, the first screen goes on the back stack, so popping it removes it
		// again. A recreated fragment gets it back from the child manager's saved state.
		if (savedInstanceState == null) {
			changeFragment(TAG_HEALTH_3D_CAR, null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("HealthStateFragment:onCreateView");
		return inflater.inflate(R.layout.fragment_health_state, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("HealthStateFragment:onDestroy");
	}
	
	/**
	 * Hands a result on to the 3D car screen, which started the activity through this fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment car = mFragmentManager.findFragmentByTag(TAG_HEALTH_3D_CAR);
		if (car != null) {
			car.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Each call builds a fresh instance and overwrites the stored fragment field, so that field
	 * holds only the latest one. Earlier instances stay reachable only through the back stack.
	 */
	public void changeFragment(String tag, Bundle arguments) {
		FragmentInfo newInfo = null;
		for (FragmentInfo info : fragments) {
			if (info.tag.equals(tag)) {
				newInfo = info;
				break;
			}
		}
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (newInfo != null) {
			// Fragment.instantiate needs a public no-argument constructor on the class.
			newInfo.fragment = Fragment.instantiate(getActivity(), newInfo.clss.getName());
			newInfo.fragment.setArguments(arguments);
			// replace removes the screen now in the container; addToBackStack lets a pop restore
			// it.
			ft.replace(R.id.container, newInfo.fragment, newInfo.tag);
		}
		ft.addToBackStack(null);
		// commit runs later on the main thread, and it throws IllegalStateException if called
		// after this fragment's state is saved.
		ft.commit();
	}

	/**
	 * Links a tag to the screen class to create for it, and keeps the last instance that
	 * changeFragment made.
	 */
	public static class FragmentInfo {
		private Fragment fragment;
		private final String tag;
		private final Class<?> clss;

		public FragmentInfo(String tag, Class<?> clss) {
			this.tag = tag;
			this.clss = clss;
		}
	}

}
