/*
 * Lets the user read and write the settings of a radio pair over Bluetooth, with one set of fields
 * for the AT side and one for the RT side. Each edit to a field or checkbox is stored in a map
 * keyed by view id as a ready-to-send command line, so only changed settings are written. The read
 * and save buttons first disconnect any live flight-controller link, then start a background task.
 * Each task opens the Bluetooth link, enters configuration mode, exchanges commands with timed
 * retries, and returns a step code that its UI-thread handler turns into a toast, a field refresh
 * or a device picker. After a failed open, the clicked button is remembered so the action can be
 * run again once a device is chosen.
 */
package cn.jalritro.fish.common.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.communication.connection.BluetoothConnection;
import cn.jalritro.fish.common.entity.RadioInfo;

import java.util.HashMap;
import java.util.Map;

import org.britevel.core.drone.Drone;

/**
 * One instance acts as click and checkbox listener for both buttons and both ECC boxes, telling
 * the sources apart by view id.
 */
public class RadioFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    // 记录变更的控件和变更值
    Map<Integer, String> cstring = new HashMap<Integer, String>();

    //输入文本框
    // AT口
    EditText textAtSeria = null; // 166,7969,384
    /**
     * The range notes on these fields are hints only; no code here checks the entered text against
     * them.
     */
    EditText textAtSky = null;// 3...30
    EditText textAtNet = null;// 0-5
    EditText textAtUnit = null;// 0-255
    EditText textAtMin = null;// 0-24;
    EditText textAtMax = null;// 0-24;
    EditText textAtVersion = null;// 无编辑，仅作显示
    CheckBox checkECCAt = null;

    // RT口
    EditText textRtSeria = null; // 166,7969,384
    EditText textRtSky = null;// 3...30
    EditText textRtNet = null;// 0-5
    EditText textRtUnit = null;// 0-255
    EditText textRtMin = null;// 0-24;
    EditText textRtMax = null;// 0-24;
    EditText textRtVersion = null;// 无编辑，仅作显示
    CheckBox checkECCRt = null;

    /**
     * Created anew each time the view is built; both background tasks and every send/read helper
     * share this one connection object.
     */
    BluetoothConnection myBluetoothManager = null;

    /**
     * Kept as fields so a failed connection attempt can store the right button in selectedButton
     * for a later re-click.
     */
    Button look = null;
    Button save = null;

    //用于在配置数传前断开已有的飞控连接
    Drone drone = null;

    //远程数传读取失败时为true，此时允许保存两端不一致的参数
    boolean remoteError = false;

    /**
     * The host must be an Activity whose Application is MyApplication, otherwise these casts throw
     * ClassCastException while attaching.
     */
    @Override
    public void onAttach(Context context) {
        this.drone = ((MyApplication) ((Activity) context).getApplication()).drone;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every editable field gets its own watcher bound to that field, and both checkboxes
        // report to this fragment; the two version fields get neither, so they never produce a
        // command.
        View view = inflater.inflate(R.layout.fragment_radio, container, false);

        textAtVersion = view.findViewById(R.id.radio_at_version);
        textRtVersion = view.findViewById(R.id.radio_rt_version);

        textAtSeria = (EditText) view.findViewById(R.id.radio_at_seria);
        // From here on, any text change, including setText calls made by this fragment itself,
        // records a pending command for that field.
        textAtSeria.addTextChangedListener(getWatcher(textAtSeria));

        textAtSky = (EditText) view.findViewById(R.id.radio_at_sky);
        textAtSky.addTextChangedListener(getWatcher(textAtSky));

        textAtNet = (EditText) view.findViewById(R.id.radio_at_net);
        textAtNet.addTextChangedListener(getWatcher(textAtNet));

        textAtUnit = (EditText) view.findViewById(R.id.radio_at_unit);
        textAtUnit.addTextChangedListener(getWatcher(textAtUnit));

        textAtMin = (EditText) view.findViewById(R.id.radio_at_min);
        textAtMin.addTextChangedListener(getWatcher(textAtMin));

        textAtMax = (EditText) view.findViewById(R.id.radio_at_max);
        textAtMax.addTextChangedListener(getWatcher(textAtMax));

        checkECCAt = (CheckBox) view.findViewById(R.id.radio_at_ecc);
        checkECCAt.setOnCheckedChangeListener(this);

        textRtSeria = (EditText) view.findViewById(R.id.radio_rt_seria);
        textRtSeria.addTextChangedListener(getWatcher(textRtSeria));

        textRtSky = (EditText) view.findViewById(R.id.radio_rt_sky);
        textRtSky.addTextChangedListener(getWatcher(textRtSky));

        textRtNet = (EditText) view.findViewById(R.id.radio_rt_net);
        textRtNet.addTextChangedListener(getWatcher(textRtNet));

        textRtUnit = (EditText) view.findViewById(R.id.radio_rt_unit);
        textRtUnit.addTextChangedListener(getWatcher(textRtUnit));

        checkECCRt = (CheckBox) view.findViewById(R.id.radio_rt_ecc);
        checkECCRt.setOnCheckedChangeListener(this);

        textRtMin = (EditText) view.findViewById(R.id.radio_rt_min);
        textRtMin.addTextChangedListener(getWatcher(textRtMin));

        textRtMax = (EditText) view.findViewById(R.id.radio_rt_max);
        textRtMax.addTextChangedListener(getWatcher(textRtMax));

        // The connection is only constructed here; it is opened later by a background task, not
        // when the view is created.
        myBluetoothManager = new BluetoothConnection(getContext());

        look = (Button) view.findViewById(R.id.look);
        look.setOnClickListener(this);

        save = (Button) view.findViewById(R.id.save);
        save.setOnClickListener(this);

        return view;
    }

    /**
     * Records the ECC setting as an S5 command for its side, replacing any earlier entry for the
     * same checkbox so only the latest state is sent.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String value;
        switch (buttonView.getId()) {
            case R.id.radio_at_ecc:
                // Reads the checkbox directly rather than the isChecked argument; both give the
                // same state, so checked becomes "ATS5=1\r\n" and unchecked "ATS5=0\r\n".
                value = checkECCAt.isChecked() ? "1" : "0";
                cstring.put(R.id.radio_at_ecc, "ATS5=" + value + "\r\n");
                break;
            case R.id.radio_rt_ecc:
                value = checkECCRt.isChecked() ? "1" : "0";
                cstring.put(R.id.radio_rt_ecc, "RTS5=" + value + "\r\n");
                break;
            default:
                break;
        }
    }

    /**
     * 记录变更
     */
    public TextWatcher getWatcher(final EditText editText) {
        // Only afterTextChanged does work; the other two callbacks are required by the interface
        // and left empty.
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Rebuilds the whole command from the field's full current text on every change, so
            // the map always holds the final value and never a partial one.
            @Override
            public void afterTextChanged(Editable editable) {
                // Maps each field id to its register prefix; an id not listed here records
                // nothing.
                switch (editText.getId()) {
                    // AT口
                    case R.id.radio_at_seria:
                        // Spaces are stripped before building the line, so typing "5 7" gives
                        // "ATS1=57\r\n". An emptied field records "ATS1=\r\n", with nothing after
                        // the equals sign.
                        cstring.put(R.id.radio_at_seria, "ATS1="
                                + textAtSeria.getText().toString().replace(" ", "")
                                + "\r\n");
                        break;
                    case R.id.radio_at_sky:
                        cstring.put(R.id.radio_at_sky, "ATS2="
                                + textAtSky.getText().toString().replace(" ", "")
                                + "\r\n");
                        break;
                    case R.id.radio_at_net:
                        cstring.put(R.id.radio_at_net, "ATS3="
                                + textAtNet.getText().toString().replace(" ", "")
                                + "\r\n");
                        break;
                    case R.id.radio_at_unit:
                        cstring.put(R.id.radio_at_unit, "ATS4="
                                + textAtUnit.getText().toString().replace(" ", "")
                                + "\r\n");
                        break;
                    case R.id.radio_at_min:
                        cstring.put(R.id.radio_at_min, "ATS8="
                                + textAtMin.getText().toString().replace(" ", "")
                                + "\r\n");
                        break;
                    case R.id.radio_at_max:
                        cstring.put(R.id.radio_at_max, "ATS9="
                                + textAtMax.getText().toString().replace(" ", "")
                                + "\r\n");
                        break;
                    // RT口
                    case R.id.radio_rt_seria:
                        cstring.put(R.id.radio_rt_seria, "RTS1="
                                + textRtSeria.getText().toString().replace(" ", "")
                                + "\r\n");
                        break;
                    case R.id.radio_rt_sky:
                        cstring.put(R.id.radio_rt_sky, "RTS2="
                                + textRtSky.getText().toString().replace(" ", "") + "\r\n");
                        break;
                    case R.id.radio_rt_net:
                        cstring.put(R.id.radio_rt_net, "RTS3="
                                + textRtNet.getText().toString().replace(" ", "") + "\r\n");
                        break;
                    case R.id.radio_rt_unit:
                        cstring.put(R.id.radio_rt_unit, "RTS4="
                                + textRtUnit.getText().toString().replace(" ", "") + "\r\n");
                        break;
                    case R.id.radio_rt_min:
                        cstring.put(R.id.radio_rt_min, "RTS8="
                                + textRtMin.getText().toString().replace(" ", "") + "\r\n");
                        break;
                    case R.id.radio_rt_max:
                        cstring.put(R.id.radio_rt_max, "RTS9="
                                + textRtMax.getText().toString().replace(" ", "") + "\r\n");
                        break;

                }

            }
        };
    }

    //选择蓝牙设备后需要重新触发的按钮
    public Button selectedButton = null;

    /**
     * 读写按钮点击
     */
    @Override
    public void onClick(View v) {
        // The look path clears the form first so values from an earlier read never remain on
        // screen if this read fails.
        if (v.getId() == R.id.look) {
            // Toggling only when connected makes the call a disconnect, which frees the link
            // before the radio is configured.
            if (drone.MavClient.isConnected()) {
                drone.MavClient.toggleConnectionState();
            }

            // Each clear fires its watcher and puts an empty command into the map; LookAsyncTask
            // clears the map when it finishes, so these entries are never sent.
            textAtSeria.setText("");
            textAtSky.setText("");
            textAtNet.setText("");
            textAtUnit.setText("");
            // setChecked(false) only calls onCheckedChanged when the box was checked, so an
            // unchecked box adds no entry here.
            checkECCAt.setChecked(false);
            textAtMin.setText("");
            textAtMax.setText("");
            textAtVersion.setText("");

            textRtSeria.setText("");
            textRtSky.setText("");
            textRtNet.setText("");
            textRtUnit.setText("");
            checkECCRt.setChecked(false);
            textRtMin.setText("");
            textRtMax.setText("");
            textRtVersion.setText("");

            // An AsyncTask instance can run only once, so a new one is created for every click.
            LookAsyncTask lookAsyncTask = new LookAsyncTask();
            lookAsyncTask.execute();

        } else if (v.getId() == R.id.save) {
            // The disconnect happens before the consistency check below, so it takes place even
            // when the save is then refused.
            if (drone.MavClient.isConnected()) {
                drone.MavClient.toggleConnectionState();
            }

            // The two sides are compared as the user sees them, with spaces removed exactly as the
            // watchers remove them.
            String atSeria = textAtSeria.getText().toString().replace(" ", "");// 166,7969,384
            String atSky = textAtSky.getText().toString().replace(" ", "");// 3...30
            String atNet = textAtNet.getText().toString().replace(" ", "");// 0-5
            String atUnit = textAtUnit.getText().toString().replace(" ", "");// 0-255
            String atMin = textAtMin.getText().toString().replace(" ", "");// 0-24;
            String atMax = textAtMax.getText().toString().replace(" ", "");// 0-24;
            boolean atEcc = checkECCAt.isChecked();

            String rtSeria = textRtSeria.getText().toString().replace(" ", "");// 166,7969,384
            String rtSky = textRtSky.getText().toString().replace(" ", "");// 3...30
            String rtNet = textRtNet.getText().toString().replace(" ", "");// 0-5
            String rtUnit = textRtUnit.getText().toString().replace(" ", "");// 0-255
            String rtMin = textRtMin.getText().toString().replace(" ", "");// 0-24;
            String rtMax = textRtMax.getText().toString().replace(" ", "");// 0-24;
            boolean rtEcc = checkECCRt.isChecked();
            // Saving is refused when any AT value differs from its RT value, unless the last read
            // marked the remote side as unreachable. For example, AT net "3" with RT net "4" shows
            // radio_error4 and stops.
            if (!(atSeria.equals(rtSeria) && atSky.equals(rtSky)
                    && atNet.equals(rtNet) && atUnit.equals(rtUnit)
                    && atMin.equals(rtMin) && atMax.equals(rtMax) && atEcc == rtEcc)
                    && !remoteError) {
                Toast.makeText(getActivity(), R.string.radio_error4,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // With no recorded changes, the click does nothing further and shows no message.
            if (cstring.values().size() > 0) {
                // The commands come in HashMap iteration order, which does not follow the order in
                // which the fields were edited.
                Object[] str = cstring.values().toArray(); // 要修改的值
                String[] sendValues = new String[str.length];
                for (int i = 0; i < str.length; i++) {
                    sendValues[i] = (String) str[i];
                }
                // The task is given a snapshot array, so edits made while it runs do not change
                // what is sent.
                SaveAsyncTask saveAsyncTask = new SaveAsyncTask(sendValues);
                saveAsyncTask.execute();
            }
        }
    }


    /**
     * 防止出现异常情况，强制重启
     */
    private void restart() {
        // Each reset is in its own try block so a failure on the RTZ side still lets ATZ be sent.
        // Every exception is swallowed, so this method never throws.
        try {
            restartClose("RTZ\r\n");
        } catch (Exception ignored) {
        }//关闭数传重启
        try {
            restartClose("ATZ\r\n");
        } catch (Exception ignored) {
        }//关闭图传重启
    }

    /**
     * 重新触发上次点击的按钮
     */
    public void beigonStart() {
        // Re-runs the stored read or save by invoking that button's click handler, which goes
        // through the same checks and disconnect as a user click.
        if (selectedButton != null) {
            selectedButton.callOnClick();
        }
    }


    /**
     * 发送命令并等待确认
     *
     * @param command 可能值：AT&W\r\n RT&W\r\n RTZ\r\n ATZ\r\n
     * @return 是否成功
     */
    public boolean restartClose(String command) throws Exception {
        // Waits one second, then makes up to three attempts, each read 1.5 s after sending, so the
        // worst case is about 5.5 s. Any InterruptedException from a cancelled task goes up to the
        // caller.
        Thread.sleep(1000);
        // The buffer is read as a whole after each send, so a reply that arrives later than the
        // wait falls to the next attempt's read.
        for (int i = 0; i < 3; i++) {
            myBluetoothManager.sendBuffer(command.getBytes());
            Thread.sleep(1500);
            byte[] readBuffer = myBluetoothManager.getBuffer();
            String returnString = new String(readBuffer);
            // Any of these markers anywhere in the reply counts as success, so a reply that only
            // repeats "ATZ" or "RTZ" is also accepted.
            if (returnString.contains("OK") || returnString.contains("ATO")
                    || returnString.contains("ATZ")
                    || returnString.contains("RTZ")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 进入编辑模式
     *
     * @return 是否进入编辑模式成功
     */
    public boolean inAT() throws Exception {
        // Each of the five attempts sends a line break, waits one second, sends "+++", waits two
        // seconds, then reads; together with the first second, the worst case is about 16 s before
        // false is returned.
        Thread.sleep(1000);
        for (int i = 0; i < 5; i++) {
            byte[] readBuffer;
            String returnString;

            // new String(...) on a null buffer would throw; callers catch this and treat it as a
            // failed step.
            myBluetoothManager.sendBuffer("\r\n".getBytes());
            Thread.sleep(1000);
            myBluetoothManager.sendBuffer("+++".getBytes());
            Thread.sleep(2000);
            readBuffer = myBluetoothManager.getBuffer();
            returnString = new String(readBuffer);
            // Any "OK" in the reply is accepted, regardless of where it appears.
            if (returnString.contains("OK")) {
                return true;
            }
        }
        return false;
    }


    /**
     * 发送读数据的命令
     */
    public RadioInfo getARtParams(String str2Send) throws Exception {
        // Up to five send-and-read rounds, one second apart, stopping at the first reply that
        // getRadioParam can fully parse; null means no round produced a complete set.
        Thread.sleep(1000);
        for (int i = 0; i < 5; i++) {
            byte[] readBuffer;
            String returnString;

            myBluetoothManager.sendBuffer(str2Send.getBytes());
            Thread.sleep(1000);
            readBuffer = myBluetoothManager.getBuffer();
            returnString = new String(readBuffer);

            // A reply that is short, malformed or missing a required key gives null here and leads
            // to another attempt rather than a failure.
            RadioInfo result = getRadioParam(returnString);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * 获取数传版本号
     */
    public String getARtVersion(String str2Send) throws Exception {
        Thread.sleep(1000);
        for (int i = 0; i < 5; i++) {
            byte[] readBuffer;
            String returnString;

            myBluetoothManager.sendBuffer(str2Send.getBytes());
            Thread.sleep(1000);
            readBuffer = myBluetoothManager.getBuffer();
            // Empty or null reads are retried, up to five times in total; the first non-empty
            // reply is returned as text without any parsing or trimming.
            if (readBuffer == null || readBuffer.length == 0) {
                continue;
            }
            returnString = new String(readBuffer);
            // The whole buffer becomes the version string, including any line breaks it holds, and
            // that is shown as is in the version field.
            return returnString;
        }
        return null;
    }

    /**
     * 发送一般的写指令
     */
    public boolean setValues(String str2Send) throws Exception {
        // Up to three attempts 1.5 s apart after a one-second pause. Only a reply containing "OK"
        // counts, so a buffer holding only text from earlier commands fails the attempt.
        Thread.sleep(1000);
        for (int i = 0; i < 3; i++) {
            byte[] readBuffer;
            String returnString;
            myBluetoothManager.sendBuffer(str2Send.getBytes());
            Thread.sleep(1500);
            readBuffer = myBluetoothManager.getBuffer();
            returnString = new String(readBuffer);
            // A false result here makes SaveAsyncTask abort the remaining writes and reset both
            // sides.
            if (returnString.contains("OK")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据数传返回的内容，解析成自定义实体RadioInfo
     *
     * @return 解析成功，返回解析结果，否则，返回null
     */
    public RadioInfo getRadioParam(String str) {
        // Fields that do not appear in the reply stay null in the returned object; only some of
        // them are checked before returning.
        RadioInfo radioParam = new RadioInfo();
        // Splitting on "\n" leaves any "\r" at line ends, but the key part before ':' does not
        // include it and trim() removes it from the value.
        String[] strings = str.split("\n");
        if (strings.length < 5) {//若数传未处于配置模式，则返回结果中不存在，S5、S8、S9、S3、S4、S1、S2共7个数据
            return null;
        }
        try {
            for (int i = 0; i < strings.length; i++) {
                // Example: the line "S3:ABC=25\r" splits into "S3" and "ABC=25\r", and the value
                // becomes "25". A line with a matching key but no ':' or '=' throws an index
                // error, which the catch turns into null.
                String[] s = strings[i].split(":");
                if (s[0].equals("S1")) {
                    // When a key appears more than once, the last matching line wins.
                    radioParam.seria = s[1].split("=")[1].trim();
                } else if (s[0].equals("S2")) {
                    radioParam.sky = s[1].split("=")[1].trim();
                } else if (s[0].equals("S3")) {
                    radioParam.net = s[1].split("=")[1].trim();
                } else if (s[0].equals("S4")) {
                    radioParam.unit = s[1].split("=")[1].trim();
                } else if (s[0].equals("S5")) {
                    radioParam.ecc = s[1].split("=")[1].trim();
                } else if (s[0].equals("S8")) {
                    radioParam.min = s[1].split("=")[1].trim();
                } else if (s[0].equals("S9")) {
                    radioParam.max = s[1].split("=")[1].trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();//数传返回的结果导致解析过程异常
            return null;
        }
        // min and max are not required here, so a reply without S8 or S9 still parses and those
        // fields end up blank after setText(null).
        if (radioParam.ecc == null || radioParam.net == null || radioParam.seria == null || radioParam.sky == null || radioParam.unit == null) {
            return null;//尚有部分数据未获取到
        }
        return radioParam;
    }

    /**
     * 保存数据的进程
     */
    private class SaveAsyncTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Owned by this task alone; each entry is a full command line that ends in CRLF.
         */
        private String[] sendValues;
        private ProgressDialog checkDialog = null;

        /**
         * Runs on the UI thread because execute() is called from onClick; the dialog is shown
         * right away, before the worker starts.
         */
        public SaveAsyncTask(String[] sendValues) {
            this.sendValues = sendValues;
            checkDialog = new ProgressDialog(getActivity());
            checkDialog.setMessage(getString(R.string.title_connect));
            checkDialog.setCanceledOnTouchOutside(false);
            checkDialog.show();
            // Touching outside cannot dismiss the dialog, but other dismissals, such as the back
            // key, close the link and cancel the task, which interrupts the worker's sleeps so the
            // current step fails. onPostExecute dismisses the dialog as well, so this listener
            // also runs at normal completion.
            checkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        myBluetoothManager.closeConnection();
                    } catch (Exception e) {
                    }
                    SaveAsyncTask.this.cancel(true);
                }
            });
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // 打开连接
            try {
                // Result codes map to steps: 0 = could not open, 1 = could not enter configuration
                // mode, 2 = a write failed, 3 = store/reset failed, 4 = success.
                myBluetoothManager.openConnection();
            } catch (Exception e) {
                return 0;
            }
            this.publishProgress(0);

            // 进入配置界面
            try {
                // A false result is turned into an exception so it takes the same path as an I/O
                // error.
                boolean isInAt = inAT();
                if (!isInAt) {
                    throw new Exception();
                }
            } catch (Exception e) {
                return 1;
            }
            this.publishProgress(1);

            // 发送保存参数的指令
            try {

                // The first rejected command stops the loop, so later commands are never sent, and
                // both sides are reset before returning 2.
                for (int i = 0; i < sendValues.length; i++) {
                    boolean isSuccess = setValues(sendValues[i]);
                    if (!isSuccess) {
                        throw new Exception();
                    }
                }
            } catch (Exception e) {
                restart();
                return 2;
            }
            this.publishProgress(2);

            // 保存参数、关闭在线配置、重启数传
            try {
                // AT&W and RT&W must both be acknowledged. The RTZ reset result is ignored, and
                // ATZ must be acknowledged for success.
                boolean isSuccess = restartClose("AT&W\r\n");
                if (!isSuccess) {
                    throw new Exception();
                }

                isSuccess = restartClose("RT&W\r\n");
                if (!isSuccess) {
                    throw new Exception();
                }

                // RTZ is sent before ATZ, the same order restart() uses.
                restartClose("RTZ\r\n");

                isSuccess = restartClose("ATZ\r\n");
                if (!isSuccess) {
                    throw new Exception();
                }
            } catch (Exception e) {
                restart();
                return 3;
            }

            // Only a run through every step returns 4, the only code that clears the pending
            // changes.
            return 4;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Step 3 is never published here; the dialog keeps the "save" message until it is
            // dismissed.
            if (progress[0] == 0) {
                checkDialog.setMessage(getString(R.string.raido_tip_at));
            } else if (progress[0] == 1) {
                checkDialog.setMessage(getString(R.string.radio_tip_write));
            } else if (progress[0] == 2) {
                checkDialog.setMessage(getString(R.string.radio_tip_save2));
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissing here fires the listener above, so the link is closed there and again
            // below; both closes are inside try blocks.
            checkDialog.dismiss();
            if (result == 0) {
                // Code 0 means the link never opened, so the user picks a device and the stored
                // save button can be clicked again later through beigonStart.
                BTDeviceListFragment btDeviceFragment = new BTDeviceListFragment(RadioFragment.this);
                btDeviceFragment.show(getFragmentManager(), "Device selection dialog");
                selectedButton = save;
            } else if (result == 1) {
                Toast.makeText(getActivity(), R.string.radio_error1,
                        Toast.LENGTH_SHORT).show();
            } else if (result == 2) {
                Toast.makeText(getActivity(), R.string.radio_error2,
                        Toast.LENGTH_SHORT).show();
            } else if (result == 3) {
                Toast.makeText(getActivity(), R.string.radio_error3,
                        Toast.LENGTH_SHORT).show();
            } else if (result == 4) {
                Toast.makeText(getActivity(), R.string.save_success,
                        Toast.LENGTH_SHORT).show();
                // Pending changes stay recorded after any failure, so a retried save resends the
                // same set.
                cstring.clear();
            }
            // Runs for every result, including code 0 when the link never opened, and any error
            // from closing is ignored.
            try {
                myBluetoothManager.closeConnection();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 查看数据的进程，将读取的值填充到编辑框内。
     */
    private class LookAsyncTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * The dialog belongs to this task and is created on the UI thread in the constructor.
         */
        private ProgressDialog checkDialog = null;
        //保存读取到数据
        RadioInfo[] radioParams = new RadioInfo[2];

        /**
         * Progress steps 0–3 update the dialog text; results 0–5 are handled in onPostExecute.
         */
        public LookAsyncTask() {
            checkDialog = new ProgressDialog(getActivity());
            checkDialog.setMessage(getString(R.string.title_connect));
            checkDialog.setCanceledOnTouchOutside(false);
            checkDialog.show();
            // Same behaviour as in SaveAsyncTask: dismissing mid-run closes the link and cancels,
            // interrupting the current sleep in the worker.
            checkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        myBluetoothManager.closeConnection();
                    } catch (Exception e) {
                    }
                    LookAsyncTask.this.cancel(true);

                }
            });
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // 打开连接
            try {
                // Result codes: 0 = open failed, 1 = configuration mode failed, 2 = AT read
                // failed, 3 = RT read failed, 4 = reset failed, 5 = success.
                myBluetoothManager.openConnection();
            } catch (Exception e) {
                return 0;
            }
            this.publishProgress(0);

            // 进入配置界面
            try {
                boolean isInAt = inAT();
                if (!isInAt) {
                    throw new Exception();
                }
            } catch (Exception e) {
                return 1;
            }
            this.publishProgress(1);

            // 读取AT口参数
            try {
                // The AT parameters are stored before its version is read, so radioParams[0] may
                // be filled even when this step returns 2; that case does not display them.
                RadioInfo atValues = getARtParams("ATI5\r\n");
                if (atValues == null) {
                    throw new Exception();
                }
                // Slot 0 always holds AT data and slot 1 RT data; onPostExecute reads them by
                // these fixed positions.
                radioParams[0] = atValues;

                // The version is attached to the same object already stored in the array, so the
                // stored entry sees it too.
                String atVersion = getARtVersion("ATI\r\n");
                if (atVersion == null) {
                    throw new Exception();
                }
                atValues.version = atVersion;

            } catch (Exception e) {
                restart();
                return 2;
            }
            this.publishProgress(2);

            // 读取RT口参数
            try {
                // Reaching this point means the AT side was fully read, which is what lets result
                // 3 still show AT values.
                RadioInfo rtValues = getARtParams("RTI5\r\n");
                if (rtValues == null) {
                    throw new Exception();
                }
                radioParams[1] = rtValues;

                String rtVersion = getARtVersion("RTI\r\n");
                if (rtVersion == null) {
                    throw new Exception();
                }
                rtValues.version = rtVersion;

            } catch (Exception e) {
                restart();
                return 3;
            }
            this.publishProgress(3);

            // 关闭在线配置
            try {
                // Sends the RTZ and ATZ resets to leave configuration mode after a full read.
                restart();
            } catch (Exception e) {
                e.printStackTrace();
                return 4;
            }

            return 5;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (progress[0] == 0) {
                checkDialog.setMessage(getString(R.string.raido_tip_at));
            } else if (progress[0] == 1) {
                checkDialog.setMessage(getString(R.string.radio_tip_read1));
            } else if (progress[0] == 2) {
                checkDialog.setMessage(getString(R.string.radio_tip_read2));
            } else if (progress[0] == 3) {
                checkDialog.setMessage(getString(R.string.radio_tip_switch));
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            checkDialog.dismiss();
            // Reset before every outcome, so only result 3 of the latest read allows saving with
            // the two sides differing.
            remoteError = false;
            if (result == 0) {
                // Remembers the read button so it can be clicked again through beigonStart after a
                // device is chosen.
                selectedButton = look;
                BTDeviceListFragment btDeviceFragment = new BTDeviceListFragment(RadioFragment.this);
                btDeviceFragment.show(getFragmentManager(), "Device selection dialog");
            } else if (result == 1) {
                Toast.makeText(getActivity(), R.string.radio_error1,
                        Toast.LENGTH_SHORT).show();
            } else if (result == 2) {
                Toast.makeText(getActivity(), R.string.radio_read_error1,
                        Toast.LENGTH_SHORT).show();
            } else if (result == 3) {
                Toast.makeText(getActivity(), R.string.radio_read_error2,
                        Toast.LENGTH_SHORT).show();
                //图传接收到遥控器的命令，进入配置模式，但远程数传失联
                textAtSeria.setText(radioParams[0].seria);
                // For result 3, only AT values are shown and the RT fields stay blank from the
                // earlier clear.
                textAtSky.setText(radioParams[0].sky);
                textAtNet.setText(radioParams[0].net);
                textAtUnit.setText(radioParams[0].unit);
                checkECCAt.setChecked("1".equals(radioParams[0].ecc));
                textAtMin.setText(radioParams[0].min);
                textAtMax.setText(radioParams[0].max);
                textAtVersion.setText(radioParams[0].version);
                // Set after the fields are filled, so the next save is not refused just because
                // the AT and RT values differ.
                remoteError = true;
            } else if (result == 4) {
                Toast.makeText(getActivity(), R.string.radio_switch_error,
                        Toast.LENGTH_SHORT).show();
            } else if (result == 5) {
                Toast.makeText(getActivity(), R.string.read_success,
                        Toast.LENGTH_SHORT).show();

                // Filling the fields fires every watcher and records a command for each value; the
                // clear below drops them, so only later user edits get saved.
                textAtSeria.setText(radioParams[0].seria);
                textAtSky.setText(radioParams[0].sky);
                textAtNet.setText(radioParams[0].net);
                textAtUnit.setText(radioParams[0].unit);
                checkECCAt.setChecked("1".equals(radioParams[0].ecc));
                textAtMin.setText(radioParams[0].min);
                textAtMax.setText(radioParams[0].max);
                textAtVersion.setText(radioParams[0].version);

                textRtSeria.setText(radioParams[1].seria);
                textRtSky.setText(radioParams[1].sky);
                textRtNet.setText(radioParams[1].net);
                textRtUnit.setText(radioParams[1].unit);
                checkECCRt.setChecked("1".equals(radioParams[1].ecc));
                textRtMin.setText(radioParams[1].min);
                textRtMax.setText(radioParams[1].max);
                textRtVersion.setText(radioParams[1].version);
            }
            // Runs after the fields are filled for every result, so a read never leaves pending
            // writes behind.
            cstring.clear();
            try {
                myBluetoothManager.closeConnection();
            } catch (Exception e) {
            }
        }
    }
}
