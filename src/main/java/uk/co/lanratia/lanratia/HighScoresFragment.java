/*
 * Shows high-score lists for three events, switching between them with buttons, plus an exit
 * button built in code that returns to the previous screen. onCreateView inflates the layout and
 * wires the buttons. onViewCreated sets the fonts, waits for a layout pass before attaching the
 * exit button, and binds a ScoreListHelper to the list view using the host activity's settings.
 * Event clicks go through loadScoreList, which reloads the helper's list and retitles the event
 * label, so it needs onViewCreated to have run first.
 */
package uk.co.lanratia.lanratia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HighScoresFragment extends Fragment implements View.OnClickListener  {

    /**
     * Root view from onViewCreated, read later by the layout listener and by loadScoreList; it is
     * null until onViewCreated runs.
     */
    private View mView;
    private ImageButton button_exit;
    private boolean viewSetup = false;
    private ScoreListHelper scoreListHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.high_scores_fragment, container, false);
        Utilities.setUpButton((ImageView) rootView.findViewById(R.id.button_event_sprint), this);
        Utilities.setUpButton((ImageView) rootView.findViewById(R.id.button_event_hurdles), this);
        Utilities.setUpButton((ImageView) rootView.findViewById(R.id.button_event_longjump), this);
        // The exit button is configured and given its click listener here, but it is only attached
        // to the container inside the layout listener, once the container has been laid out.
        button_exit = new ImageButton(getActivity());
        Utilities.exitButtonCreate(button_exit);
        Utilities.setUpButton(button_exit, this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utilities.setFont((TextView) view.findViewById(R.id.label_high_scores_title), "fonts/courbd.ttf", getActivity().getAssets());
        Utilities.setFont((TextView) view.findViewById(R.id.label_high_scores_event), "fonts/cour.ttf", getActivity().getAssets());

        mView = view;
        // Layout passes can run many times; the listener draws the exit button only while no view
        // with the button_exit id exists, so it is added once, and then stops listening.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!(mView.findViewById(R.id.button_exit) == null)) return;
                viewSetup = true;
                RelativeLayout canvas = (RelativeLayout) mView.findViewById(R.id.high_scores_container);
                Utilities.exitButtonDraw(button_exit, canvas, mView);
                mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // The cast assumes the host is MainActivity; the helper reads the activity's shared
        // Settings object.
        Settings settings = ((MainActivity) getActivity()).settings;
        ListView listview = (ListView) mView.findViewById(R.id.listView_scores);
        scoreListHelper = new ScoreListHelper(mView.getContext(), listview, settings);
        // The first list shown is event 1, the sprint; unlike loadScoreList, this call leaves the
        // event label's text unchanged.
        scoreListHelper.loadScores(1);
    }

    @Override
    public void onClick(View v) {
        // Event buttons map to game ids 1 (sprint), 2 (hurdles) and 3 (long jump); exit pops the
        // back stack to return to the previous fragment.
        switch (v.getId()) {
            case R.id.button_exit:
                getFragmentManager().popBackStack();
                break;
            case R.id.button_event_sprint:
                loadScoreList(1);
                break;
            case R.id.button_event_hurdles:
                loadScoreList(2);
                break;
            case R.id.button_event_longjump:
                loadScoreList(3);
                break;
            default:
                break;
        }
    }

    /**
     * Must only be called after onViewCreated, because it uses scoreListHelper and mView. Ids
     * other than 1 to 3 are still passed to the helper, but the label keeps its old text: for
     * example, 4 reloads with id 4 while the label still reads "Long Jump" if that was shown last.
     */
    public void loadScoreList(int gameId) {
        scoreListHelper.loadScores(gameId);
        TextView label_event = (TextView) mView.findViewById(R.id.label_high_scores_event);
        switch (gameId) {
            case 1:
                label_event.setText("Sprint");
                break;
            case 2:
                label_event.setText("Hurdles");
                break;
            case 3:
                label_event.setText("Long Jump");
                break;
            default:
                break;
        }
    }
}
