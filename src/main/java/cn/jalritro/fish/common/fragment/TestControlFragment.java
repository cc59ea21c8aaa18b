/*
 * Runs a guided test screen that drives a connected drone through one of two check sequences by
 * overriding its RC inputs. Picking a radio button in the first panel sets mode and step. The
 * yes/no buttons in the third panel then advance the step, and every "no" adds a numbered line to
 * a result shown in the fourth panel. While resumed, the fragment listens for drone events: on
 * each RC input it rewrites channels 0 and 1 for the current step, sends an override and sets
 * AutoCheckService.ISTest. onAttach must run first, as it supplies the drone and context.
 */
package cn.jalritro.fish.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.communication.service.AutoCheckService;

import org.britevel.core.MAVLink.MavLinkRC;
import org.britevel.core.MAVLink.MavLinkStreamRates;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;

public class TestControlFragment extends Fragment implements DroneInterfaces.OnDroneListener {

    /**
     * Taken from the application object in onAttach; read by the radio listeners, the resume/pause
     * pair and onDestroy.
     */
    Drone drone = null;
    Context context = null;

    int directNum = -1;
    int gasNum = -1;
    /**
     * Holds one numbered line per "no" answer, and resultNum is the next number, starting at 1.
     * For example, two failures give "1.<text>\n2.<text>\n" and leave resultNum at 3.
     */
    StringBuffer result = new StringBuffer();
    int resultNum = 1;

    /**
     * mode picks the sequence and step is the position within it. The button handlers move ONE
     * through two, four, five and TWO through two, three, four, six.
     */
    public TypeMode mode = TypeMode.NONE;
    public TypeModeStep step = TypeModeStep.none;
    public TypeBoatMode boatMode = TypeBoatMode.NONE;


    View step1 = null;
    View step2 = null;
    View step3 = null;
    View step4 = null;

    RadioButton oneRadio = null;
    RadioButton twoRadio = null;


    TextView step2Text = null;
    TextView step3Text = null;
    TextView step4Text = null;
    TextView step2Value = null;



    public enum TypeMode {
        NONE, ONE, TWO
    }

    public enum TypeModeStep {
        none, one, two, three, four, five,six
    }

    public enum TypeBoatMode {
        NONE, UP, DOWN, LEFT, RIGHT
    }

    /**
     * Returns to the state before any sequence was chosen. It must run after onCreateView, since
     * it touches the radios. Unchecking them fires their listeners with isChecked false, which
     * they ignore, so no sequence starts.
     */
    public void initData() {
        mode = TypeMode.NONE;
        boatMode = TypeBoatMode.NONE;
        step = TypeModeStep.none;
        directNum = -1;
        gasNum = -1;
        oneRadio.setChecked(false);
        twoRadio.setChecked(false);
        result = new StringBuffer();
        resultNum = 1;
    }

    /**
     * Hides all four panels before showing the given one, so only the requested panel stays
     * visible.
     */
    public void updateShow(View view) {
        step1.setVisibility(View.GONE);
        step2.setVisibility(View.GONE);
        step3.setVisibility(View.GONE);
        step4.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the screen for the current mode and step: a prompt in the third panel, or the result
     * in the fourth at the final step. Any mode and step pair not listed here leaves the display
     * unchanged.
     */
    public void updateStep() {
        if (mode == TypeMode.ONE) {
            if (step == TypeModeStep.two) {
                step3Text.setText(R.string.test_two_one_one);
                updateShow(step3);
            } else if (step == TypeModeStep.four) {
                step3Text.setText(R.string.test_four_one_one);
                updateShow(step3);
            } else if (step == TypeModeStep.five) {
                // An empty buffer at the end means every answer was yes, so the success text is
                // shown. Because it is appended, showing this step again does not add it twice.
                if (result.length() == 0) {
                    result.append(getString(R.string.test_right));
                }
                updateShow(step4);
                step4Text.setText(result);
            }
        } else if (mode == TypeMode.TWO) {
            if (step == TypeModeStep.two) {
                step3Text.setText(R.string.test_two_one_two);
                updateShow(step3);
            } else if (step == TypeModeStep.three) {
                step3Text.setText(R.string.test_three_one_two);
                updateShow(step3);
            } else if (step == TypeModeStep.four) {
                step3Text.setText(R.string.test_four_one_two);
                updateShow(step3);
            } else if (step == TypeModeStep.five) {
                step3Text.setText(R.string.test_five_1);
                updateShow(step3);
            } else if (step == TypeModeStep.six) {
                if (result.length() == 0) {
                    result.append(getString(R.string.test_right));
                }
                updateShow(step4);
                step4Text.setText(result);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called to add the start item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        step1 = view.findViewById(R.id.step_1);
        step2 = view.findViewById(R.id.step_2);
        step3 = view.findViewById(R.id.step_3);
        step4 = view.findViewById(R.id.step_4);

        oneRadio = view.findViewById(R.id.step_1_radio1);
        oneRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a check starts a sequence, and only while the MAVLink client is connected.
                // Otherwise a toast appears and mode stays unchanged, although the radio remains
                // checked.
                if (isChecked) {
                    if(drone.MavClient.isConnected()) {
                        mode = TypeMode.ONE;
                        step = TypeModeStep.two;
                        updateStep();
                    }else{
                        Toast.makeText(context, R.string.toast_no_connect, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        twoRadio = view.findViewById(R.id.step_1_radio2);
        twoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if(drone.MavClient.isConnected()) {
                        mode = TypeMode.TWO;
                        step = TypeModeStep.two;
                        updateStep();
                    }else{
                        Toast.makeText(context, R.string.toast_no_connect, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        step3Text = view.findViewById(R.id.step_3_text);
        // "Yes" advances without recording anything. In mode TWO, step four jumps straight to six.
        view.findViewById(R.id.step_3_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == TypeMode.ONE) {
                    if (step == TypeModeStep.two) {
                        step = TypeModeStep.four;
                        updateStep();
                    } else if (step == TypeModeStep.four) {
                        step = TypeModeStep.five;
                        updateStep();
                    }
                } else if (mode == TypeMode.TWO) {
                    if (step == TypeModeStep.two) {
                        step = TypeModeStep.three;
                        updateStep();
                    } else if (step == TypeModeStep.three) {
                        step = TypeModeStep.four;
                        updateStep();
                    } else if (step == TypeModeStep.four) {
                        step = TypeModeStep.six;
                        updateStep();
                    }
                }
            }
        });
        // "No" records a failure line and then advances exactly as "yes" does. For example, in
        // mode ONE at step two it appends "1.<test_result3>\n", raises resultNum to 2 and moves to
        // step four.
        view.findViewById(R.id.step_3_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == TypeMode.ONE) {
                    if (step == TypeModeStep.two) {
                        result.append(resultNum + "." + getString(R.string.test_result3) + "\n");
                        resultNum++;
                        step = TypeModeStep.four;
                        updateStep();
                    } else if (step == TypeModeStep.four) {
                        result.append(resultNum + "." + getString(R.string.test_result4) + "\n");
                        resultNum++;
                        step = TypeModeStep.five;
                        updateStep();
                    }
                } else if (mode == TypeMode.TWO) {
                    if (step == TypeModeStep.two) {
                        result.append(resultNum + "." + getString(R.string.test_result5) + "\n");
                        resultNum++;
                        step = TypeModeStep.three;
                        updateStep();
                    } else if (step == TypeModeStep.three) {
                        result.append(resultNum + "." + getString(R.string.test_result6) + "\n");
                        resultNum++;
                        step = TypeModeStep.four;
                        updateStep();
                    } else if (step == TypeModeStep.four) {
                        result.append(resultNum + "." + getString(R.string.test_result7) + "\n");
                        resultNum++;
                        step = TypeModeStep.six;
                        updateStep();
                    }
                }
            }
        });


        step4Text = view.findViewById(R.id.step_4_text);

        // initData runs after the radios are assigned above, because it unchecks them.
        updateShow(step1);
        initData();

        return view;
    }

    @Override
    public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
        // On each RC input, the override values are written into the array held by drone.RC.in and
        // then sent back. For example, mode TWO at step three sets rc[1] to 1900 and rc[0] to
        // 1500.
        switch (event) {
            case RC_IN:
                int[] rc = drone.RC.in;
                if (mode == TypeMode.ONE) {
                    if (step == TypeModeStep.two) {
                        AutoCheckService.ISTest = true;
                        // Each matching case ends with a break that leaves the switch. This skips
                        // the ISTest reset below, so the flag stays true while a step is being
                        // driven.
                        rc[1] = 1900;
                        MavLinkRC.sendRcOverrideMsg(drone, rc);
                        break;
                    } else if (step == TypeModeStep.four) {
                        AutoCheckService.ISTest = true;
                        rc[0] = 1100;
                        rc[1] = 1900;
                        MavLinkRC.sendRcOverrideMsg(drone, rc);
                        break;
                    }
                } else if (mode == TypeMode.TWO) {
                    if (step == TypeModeStep.two || step == TypeModeStep.three) {
                        AutoCheckService.ISTest = true;
                        rc[1] = 1900;
                        rc[0] = 1500;
                        MavLinkRC.sendRcOverrideMsg(drone, rc);
                        break;
                    } else if (step == TypeModeStep.four) {
                        AutoCheckService.ISTest = true;
                        rc[0] = 1100;
                        rc[1] = 1900;
                        MavLinkRC.sendRcOverrideMsg(drone, rc);
                        break;
                    }
                }
                // Reached when no case matched, such as mode NONE or a final step. The flag is
                // cleared and no override is sent.
                AutoCheckService.ISTest = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item is added with order 1, and onOptionsItemSelected recognises it by that order
        // rather than by its id.
        menu.add(0, 0, 1, R.string.test_start)
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Restarts the test: shows the first panel and clears every answer and counter.
        if (item.getOrder() == 1) {
            updateShow(step1);
            initData();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onAttach(Context activity) {
        this.context = activity;
        // The host activity's application must be MyApplication, otherwise this cast throws.
        this.drone = ((MyApplication) ((Activity) activity).getApplication()).drone;
        super.onAttach(context);
    }

    /**
     * Stops listening to drone events and restores the default stream rates.
     */
    @Override
    public void onDestroy() {
        // The listener is removed again here, even though onPause may already have removed it.
        drone.events.removeDroneListener(this);

        if (drone.MavClient.isConnected()) {
            // Reapplies the same fixed stream rates as onPause, but only while the link is still
            // up.
            MavLinkStreamRates.setupStreamRates(drone.MavClient, 3, 2,
                    1, 0, 2, 1,0,0);
        }
        super.onDestroy();
    }

    /**
     * Keeps listener registration to once per resume/pause pair. onPause sets it back to false, so
     * the next resume registers the listener again.
     */
    private boolean hasInit = false;

    @Override
    public void onResume() {
        super.onResume();
        // Without a drone from onAttach, nothing is registered, and hasInit stays false.
        if (drone == null) {
            return;
        }
        if (!hasInit) {
            drone.events.addDroneListener(this);
            if (drone.MavClient.isConnected()) {
                // Requests higher-rate data streams only if the link is already connected when the
                // screen resumes.
                MavLinkStreamRates.requestMavlinkDataStream(drone.MavClient, 3, 3);
            }
            hasInit = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (drone == null) {
            return;
        }
        if (hasInit) {
            drone.events.removeDroneListener(this);
            if (drone.MavClient.isConnected()) {
                MavLinkStreamRates.setupStreamRates(drone.MavClient, 3, 2, 1, 0, 2, 1,0,0);
            }
            hasInit = false;
            // Clears the flag so that no test state remains once the screen leaves the foreground.
            AutoCheckService.ISTest = false;
        }
    }

}
