/*
 * Runs a guided, step-by-step check of the drone's remote-control input readings, in one of two
 * modes picked with radio buttons. RC_IN drone events store channel 0 or 1 into directNum or
 * gasNum, depending on the current step. The Next, Yes and No button handlers move `step` forward
 * and may append numbered lines to `result`, based on those readings or the user's answers. Each
 * handler then calls updateStep, which chooses which of four panels to show and what text it
 * carries. onAttach must run first, because it supplies `drone` and `context`. onResume and
 * onPause add and remove the event listener and change the stream rates.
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

import org.britevel.core.MAVLink.MavLinkStreamRates;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;

public class TestFragment extends Fragment implements DroneInterfaces.OnDroneListener{
	
	/**
	 * Set in onAttach from the application object; every button handler and lifecycle method reads
	 * it without a null check.
	 */
	Drone          drone   = null;
	Context        context = null;
		
	/**
	 * Latest channel-0 reading. -1 means no reading yet, and the `> 0` guards treat it as neither
	 * low nor high.
	 */
	int directNum = -1;
	/**
	 * Latest channel-1 reading, stored only while `step` is one, so later steps judge the value
	 * last seen in step one.
	 */
	int gasNum = -1;
	
	/**
	 * Numbered findings shown on the final panel; resultNum is the number given to the next
	 * appended line.
	 */
	StringBuffer result = new StringBuffer();
	int resultNum = 1;
	
	public static enum TypeMode {
		NONE, ONE, TWO
	}
	
	/**
	 * Mode ONE uses steps one to five and mode TWO uses one to six; `none` is the idle state
	 * before a mode is chosen.
	 */
	public static enum TypeModeStep {
		none, one, two, three, four, five, six
	}
	
	public static enum TypeBoatMode {
		NONE, UP, DOWN, LEFT, RIGHT
	}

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
	
	/**
	 * Resets the test to its idle state. It needs oneRadio and twoRadio to be bound already, so
	 * onCreateView calls it only after findViewById. Unchecking the radios fires their listeners
	 * with isChecked false, which they ignore, and it lets the same radio be chosen again to
	 * restart.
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
	 * Hides all four panels and then shows v, so exactly one of them is visible when v is one of
	 * the four.
	 */
	public void updateShow(View v) {
		step1.setVisibility(View.GONE);
		step2.setVisibility(View.GONE);
		step3.setVisibility(View.GONE);
		step4.setVisibility(View.GONE);
		v.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Renders the current step for the current mode. A reading outside both bands shows a toast,
	 * sets step back to one and calls itself once; the step-one branch does not recurse, so the
	 * depth is at most one. For example, gasNum 1500 at step two gives a toast and the step-one
	 * panel again.
	 */
	public void updateStep() {
		if (mode == TypeMode.ONE) {
			if (step == TypeModeStep.one) {
				step2Text.setText(R.string.test_one_one_one);
				updateShow(step2);
			} else if (step == TypeModeStep.two) {
				// Exact values of 1400 and 1600 fall into the else branch, as does -1.
				if (gasNum > 1600) {
					boatMode = TypeBoatMode.UP;
					step3Text.setText(R.string.test_two_one_one);
					updateShow(step3);
				} else if (gasNum < 1400 && gasNum > 0) {
					boatMode = TypeBoatMode.DOWN;
					step3Text.setText(R.string.test_two_two_one);
					updateShow(step3);
				} else {
					Toast.makeText(context, R.string.test_two_three_one, Toast.LENGTH_SHORT).show();
					boatMode = TypeBoatMode.NONE;
					step = TypeModeStep.one;
					updateStep();
				}
			} else if (step == TypeModeStep.three) {
				step2Text.setText(R.string.test_three_one_one);
				updateShow(step2);
			} else if (step == TypeModeStep.four) {
				if (directNum < 1400 && directNum > 0) {
					boatMode = TypeBoatMode.LEFT;
					step3Text.setText(R.string.test_four_one_one);
					updateShow(step3);
				} else if (directNum > 1600) {
					boatMode = TypeBoatMode.RIGHT;
					step3Text.setText(R.string.test_four_two_one);
					updateShow(step3);
				} else {
					Toast.makeText(context, R.string.test_four_three_one, Toast.LENGTH_SHORT).show();
					boatMode = TypeBoatMode.NONE;
					step = TypeModeStep.one;
					updateStep();
				}
			} else if (step == TypeModeStep.five) {
				// When no finding was recorded, a single success line is shown so the final panel
				// is never blank.
				if (result.length() == 0) {
					result.append(getString(R.string.test_right));
				}
				updateShow(step4);
				step4Text.setText(result);
			}
		} else if (mode == TypeMode.TWO) {
			if (step == TypeModeStep.one) {
				step2Text.setText(R.string.test_one_one_one);
				updateShow(step2);
			} else if (step == TypeModeStep.two) {
				if (gasNum > 1600) {
					boatMode = TypeBoatMode.UP;
					step3Text.setText(R.string.test_two_one_two);
					updateShow(step3);
				} else if (gasNum < 1400 && gasNum > 0) {
					boatMode = TypeBoatMode.DOWN;
					step3Text.setText(R.string.test_two_two_two);
					updateShow(step3);
				} else {
					Toast.makeText(context, R.string.test_two_three_one, Toast.LENGTH_SHORT).show();
					boatMode = TypeBoatMode.NONE;
					step = TypeModeStep.one;
					updateStep();
				}
			} else if (step == TypeModeStep.three) {
				// Mode TWO step three judges the same gasNum as step two, because RC_IN updates
				// gasNum only during step one.
				if (gasNum > 1600) {
					boatMode = TypeBoatMode.UP;
					step3Text.setText(R.string.test_three_one_two);
					updateShow(step3);
				} else if (gasNum < 1400 && gasNum > 0) {
					boatMode = TypeBoatMode.DOWN;
					step3Text.setText(R.string.test_three_two_two);
					updateShow(step3);
				} else {
					Toast.makeText(context, R.string.test_two_three_one, Toast.LENGTH_SHORT).show();
					boatMode = TypeBoatMode.NONE;
					step = TypeModeStep.one;
					updateStep();
				}
			} else if (step == TypeModeStep.four) {
				step2Text.setText(R.string.test_three_one_one);
				updateShow(step2);
			} else if (step == TypeModeStep.five) {
				// Mode TWO step five is reached only when no findings exist yet; see the Next
				// handler for step four.
				step3Text.setText(R.string.test_five);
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
		// Needed so that onCreateOptionsMenu is called and the restart item appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_test, container, false);
		step1 = v.findViewById(R.id.step_1);
		step2 = v.findViewById(R.id.step_2);
		step3 = v.findViewById(R.id.step_3);
		step4 = v.findViewById(R.id.step_4);
		oneRadio = (RadioButton) v.findViewById(R.id.step_1_radio1);
		oneRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if (isChecked) {
            		// Without a connection the mode is not set, and the toast is the only effect.
            		if (drone.MavClient.isConnected()) {
            			mode = TypeMode.ONE;
                		step = TypeModeStep.one;
                		updateStep();
            		} else {
            			Toast.makeText(context, R.string.toast_no_connect, Toast.LENGTH_SHORT).show();
            		}
            	}
            }
        });
		twoRadio = (RadioButton) v.findViewById(R.id.step_1_radio2);
		twoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if (isChecked) {
            		if (drone.MavClient.isConnected()) {
            			mode = TypeMode.TWO;
                		step = TypeModeStep.one;
                		updateStep();
            		} else {
            			Toast.makeText(context, R.string.toast_no_connect, Toast.LENGTH_SHORT).show();
            		}
            	}
            }
        });
		step2Text = (TextView) v.findViewById(R.id.step_2_text);
		step2Value = (TextView) v.findViewById(R.id.step_2_value);
		v.findViewById(R.id.step_2_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mode == TypeMode.ONE) {
					if (step == TypeModeStep.one) {
						step = TypeModeStep.two;
						updateStep();
					} else if (step == TypeModeStep.three) {
						step = TypeModeStep.four;
						updateStep();
					}
				} else if (mode == TypeMode.TWO) {
					if (step == TypeModeStep.one) {
						// A low reading is recorded as a finding and the test advances. A reading
						// strictly between 1400 and 1600 stops here with a toast. Exactly 1400,
						// 1600 or -1 matches neither branch and advances, and updateStep then
						// sends it back to step one.
						if (gasNum < 1400 && gasNum > 0) {
							result.append(resultNum + "." + getString(R.string.test_result1) + "\n");
							resultNum ++;
						} else if (gasNum > 1400 && gasNum < 1600) {
							Toast.makeText(context, R.string.test_two_three_one, Toast.LENGTH_SHORT).show();
							return;
						}
						step = TypeModeStep.two;
						updateStep();
					} else if (step == TypeModeStep.four) {
						// Like the throttle check, a reading of 0 or less (no reading yet)
						// matches neither branch and advances.
						if (directNum < 1400 && directNum > 0) {
							result.append(resultNum + "." + getString(R.string.test_result2) + "\n");
							resultNum ++;
						} else if (directNum > 1400 && directNum < 1600) {
							Toast.makeText(getActivity(), R.string.test_four_three_one, Toast.LENGTH_SHORT).show();
							return;
						}
						// With no findings so far, the flow goes to the extra yes/no question in
						// step five; otherwise it jumps straight to the final panel.
						if (result.length() == 0) {
							step = TypeModeStep.five;
						} else {
							step = TypeModeStep.six;
						}
						updateStep();
					}
				}
			}
		});
		step3Text = (TextView) v.findViewById(R.id.step_3_text);
		v.findViewById(R.id.step_3_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mode == TypeMode.ONE) {
					if (step == TypeModeStep.two) {
						// In mode ONE, a Yes answer on a DOWN reading still records result1, while
						// a Yes on an UP reading records nothing.
						if (boatMode == TypeBoatMode.DOWN) {
							result.append(resultNum + "." + getString(R.string.test_result1) + "\n");
							resultNum ++;
						}
						step = TypeModeStep.three;
						updateStep();
					} else if (step == TypeModeStep.four) {
						if (boatMode == TypeBoatMode.LEFT) {
							result.append(resultNum + "." + getString(R.string.test_result2) + "\n");
							resultNum ++;
						}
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
					} else if (step == TypeModeStep.five) {
						step = TypeModeStep.six;
						updateStep();
					}
				}
			}
		});
		v.findViewById(R.id.step_3_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mode == TypeMode.ONE) {
					if (step == TypeModeStep.two) {
						if (boatMode == TypeBoatMode.UP) {
							result.append(resultNum + "." + getString(R.string.test_result3) + "\n");
							resultNum ++;
						} else if (boatMode == TypeBoatMode.DOWN) {
							result.append(resultNum + "." + getString(R.string.test_result1) + "\n");
							resultNum ++;
							result.append(resultNum + "." + getString(R.string.test_result3) + "\n");
							resultNum ++;
						}
						step = TypeModeStep.three;
						updateStep();
					} else if (step == TypeModeStep.four) {
						if (boatMode == TypeBoatMode.RIGHT) {
							result.append(resultNum + "." + getString(R.string.test_result4) + "\n");
							resultNum ++;
						} else if (boatMode == TypeBoatMode.LEFT) {
							result.append(resultNum + "." + getString(R.string.test_result2) + "\n");
							resultNum ++;
							result.append(resultNum + "." + getString(R.string.test_result4) + "\n");
							resultNum ++;
						}
						step = TypeModeStep.five;
						updateStep();
					}
				} else if (mode == TypeMode.TWO) {
					if (step == TypeModeStep.two) {
						result.append(resultNum + "." + getString(R.string.test_result5) + "\n");
						resultNum ++;
						step = TypeModeStep.three;
						updateStep();
					} else if (step == TypeModeStep.three) {
						result.append(resultNum + "." + getString(R.string.test_result6) + "\n");
						resultNum ++;
						step = TypeModeStep.four;
						updateStep();
					} else if (step == TypeModeStep.five) {
						// This line is appended without a trailing newline; it is the last line
						// before the final panel.
						result.append(resultNum + "." + getString(R.string.test_result7));
						resultNum ++;
						step = TypeModeStep.six;
						updateStep();
					}
				}
			}
		});
		step4Text = (TextView) v.findViewById(R.id.step_4_text);
		// Start on the mode-choice panel; initData follows because it touches the radio buttons
		// bound above.
		updateShow(step1);
		initData();
		return v;
	}

	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone)  {
		switch (event) {
		case RC_IN:
			// Checks only `step`, not `mode`, so the same steps record readings in both modes.
			// step2Value shows each value as it arrives.
			if (step == TypeModeStep.three || step == TypeModeStep.four) {
				directNum = drone.RC.in[0];
				step2Value.setText("" + directNum);
			}
			if (step == TypeModeStep.one) {
				gasNum = drone.RC.in[1];
				step2Value.setText("" + gasNum);
			}
		// RC_IN falls through to here, and this case only breaks.
		default:
			break;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The item's order is 1, which is the value onOptionsItemSelected tests to restart.
		menu.add(0, 0, 1, R.string.test_start).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shows the mode-choice panel again and clears all state and findings.
		if (item.getOrder() == 1) {
			updateShow(step1);
			initData();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onAttach(Context C) {
    	context = C;
        // Casts the context to Activity, so the fragment must be attached to an Activity whose
        // application is MyApplication.
        drone = ((MyApplication) ((Activity) C).getApplication()).drone;
        super.onAttach(C);
    }

    @Override
    public void onDestroy() {
    	drone.events.removeDroneListener(this);
        if (drone.MavClient.isConnected()){
            // Same stream-rate setup as in onPause, applied only while a connection is open.
            MavLinkStreamRates.setupStreamRates(drone.MavClient, 3, 2, 1, 0, 2, 1, 0, 0);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listener registration is paired with removal in onPause, so events arrive only while the
        // fragment is resumed.
        drone.events.addDroneListener(this);
        if (drone.MavClient.isConnected()){
            // Requests the data stream only if already connected; a later connection gets no
            // request from this method.
            MavLinkStreamRates.requestMavlinkDataStream(drone.MavClient, 3, 3);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        drone.events.removeDroneListener(this);
        if (drone.MavClient.isConnected()){
            MavLinkStreamRates.setupStreamRates(drone.MavClient, 3, 2, 1, 0, 2, 1, 0, 0);
        }
    }
}
