/*
 * Builds the main menu screen and its settings panel. onCreateView inflates the layout and
 * registers this fragment as click handler, so every menu image and toggle is dispatched by id in
 * onClick. onClick opens another fragment, shows or hides the settings panel, or hands toggles to
 * their handlers. onViewCreated then sets the label font, copies stored settings into the toggles,
 * creates the AdHelper and starts the theme music. Every step casts getActivity() to MainActivity
 * and reads or writes its shared settings object, so the fragment only works hosted by that
 * activity.
 */
package uk.co.lanratia.lanratia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

public class MainMenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Null until onViewCreated runs; rebuilt each time the view is created, from the layout's
	 * AdView and the activity's Settings.
	 */
	public AdHelper adHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.main_menu_fragment, container, false);
		
		// This fragment is passed for each of the five images, and onClick has a case for each of
		// these ids.
		Utilities.setUpButton((ImageView)rootView.findViewById(R.id.button_race), this);
		Utilities.setUpButton((ImageView)rootView.findViewById(R.id.button_settings), this);
		Utilities.setUpButton((ImageView)rootView.findViewById(R.id.button_scores), this);
		Utilities.setUpButton((ImageView)rootView.findViewById(R.id.button_extras), this);
		Utilities.setUpButton((ImageView)rootView.findViewById(R.id.button_settings_close), this);
		
		// The toggles get this fragment as listener directly; the local variable is reused for the
		// second toggle.
		ToggleButton tb = (ToggleButton)rootView.findViewById(R.id.toggle_music);
		tb.setOnClickListener(this);
		tb = (ToggleButton)rootView.findViewById(R.id.toggle_performance);
		tb.setOnClickListener(this);
		
		return rootView;
	}
		
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		Utilities.setFont((TextView)view.findViewById(R.id.label_settings_title), "fonts/courbd.ttf", getActivity().getAssets());        	
		Utilities.setFont((TextView)view.findViewById(R.id.label_settings_music), "fonts/courbd.ttf", getActivity().getAssets());        	
		Utilities.setFont((TextView)view.findViewById(R.id.label_settings_performance), "fonts/courbd.ttf", getActivity().getAssets());        	
		Utilities.setFont((TextView)view.findViewById(R.id.label_settings_details), "fonts/courbd.ttf", getActivity().getAssets());        	
		
		// The toggles are found through the activity's view hierarchy rather than through the view
		// argument.
		setUpSettingsToggles();
		
		AdView adView = (AdView)view.findViewById(R.id.adView);
		Settings settings = ((MainActivity)getActivity()).settings;
		// The helper takes the same Settings instance that the toggles write to.
		adHelper = new AdHelper(adView, settings);
		
	    ((MainActivity)getActivity()).playMusic("lanratia_theme");			
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		// Each screen change replaces the whole container and is added to the back stack, so the
		// back button pops the transaction and restores this menu.
		case R.id.button_race:
			Fragment newFragment = new ChooseGameFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.container, newFragment);
			transaction.addToBackStack(null);
			transaction.commit();
			
			break;
		case R.id.button_settings:
			// The panel is looked up through the activity; ImageView.VISIBLE is the inherited View
			// constant.
			LinearLayout settings = (LinearLayout)getActivity().findViewById(R.id.settings_container);
            settings.setVisibility(ImageView.VISIBLE);
            
   	        // Fades the panel from fully transparent to opaque over 500 ms.
   	        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
   	        anim.setDuration(500);
   	        settings.startAnimation(anim);
   	        
			break;
		case R.id.button_scores:
			newFragment = new HighScoresFragment();
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.container, newFragment);
			transaction.addToBackStack(null);
			transaction.commit();
			
			break;
		case R.id.button_extras:
			newFragment = new ExtrasFragment();
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.container, newFragment);
			transaction.addToBackStack(null);
			transaction.commit();
			
			break;
		case R.id.button_settings_close:
			Log.i("Lanratia", "Clicked close");
			// Closing hides the panel at once with no fade; GONE also removes it from layout.
			settings = (LinearLayout)getActivity().findViewById(R.id.settings_container);
            settings.setVisibility(ImageView.GONE);
            
			break;
		case R.id.toggle_music:
			onToggleMusic(v);
			break;
		case R.id.toggle_performance:
			onTogglePerformance(v);
			break;
		}
		
	}
	
	/**
	 * Copies stored settings into the toggles. The performance toggle is disabled unless the
	 * enhancers are purchased, so it cannot be switched by the user without the purchase, though
	 * its checked state still mirrors performanceEnhancersEnabled.
	 */
	public void setUpSettingsToggles() {
		Settings settings = ((MainActivity)getActivity()).settings;

        ToggleButton toggleButton_Music = (ToggleButton) getActivity().findViewById(R.id.toggle_music);
        toggleButton_Music.setChecked(settings.musicEnabled);
        
        ToggleButton toggleButton_Performance = (ToggleButton) getActivity().findViewById(R.id.toggle_performance);
        toggleButton_Performance.setChecked(settings.performanceEnhancersEnabled);
        toggleButton_Performance.setEnabled(settings.performanceEnhancersPurchased);
	}
	
	/**
	 * A ToggleButton flips its checked state before the click listener runs, so isChecked here is
	 * the new state; it is saved first, then the theme is played or music stopped to match.
	 */
	public void onToggleMusic(View v) {
		ToggleButton toggleButton_Music = (ToggleButton) getActivity().findViewById(R.id.toggle_music);
	    ((MainActivity)getActivity()).settings.setMusicEnabled(toggleButton_Music.isChecked());
	    
	    if (toggleButton_Music.isChecked()) {
	    	((MainActivity)getActivity()).playMusic("lanratia_theme");			
		}
	    else {
	    	((MainActivity)getActivity()).stopMusic();			
	    }
	}

	/**
	 * Only saves the new state; nothing here applies it immediately.
	 */
	public void onTogglePerformance(View v) {
	    ToggleButton toggleButton_Performance = (ToggleButton) getActivity().findViewById(R.id.toggle_performance);
	    ((MainActivity)getActivity()).settings.setPerformanceEnhancersEnabled(toggleButton_Performance.isChecked());
	}
}
