/*
 * Lets the user enter or scan a transaction number, checks it with the server on a background
 * thread, and opens PackActivity for that transaction when the server accepts it. The search key,
 * the next button and the barcode callback all pass through performCheck, which trims the text and
 * calls CheckTransaction. CheckTransaction shows a spinner and starts a thread that posts the
 * request and sends one Message code to threadHandler. The worker thread writes transactionid,
 * transactionnumber, resCode and desc before sending that message, and the handler reads them
 * back. The camera permission is requested in onCreate, and the scanner view is resumed and paused
 * along with the fragment.
 */
package com.torsavik.zort;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.RequestModel;
import com.torsavik.util.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PackFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PackFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PackFragment extends Fragment {

    /**
     * Request code for the camera permission; onRequestPermissionsResult reacts only to this
     * value.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    private String mParam1;
    private String mParam2;
    Typeface myfont;
    public Vibrator v;
    Button clearbtn;
    public EditText edittransactionnumber;
    private ProgressDialog pbarDialog;
    /**
     * Result codes the lookup thread puts in Message.what; threadHandler switches on these four
     * values.
     */
    final int CHECKTRANSACTIONDETAIL_SUCCESS = 10;
    final int CHECKTRANSACTIONDETAIL_FAIL = 11;
    final int CHECKTRANSACTIONDETAIL_UNABLE = 12;
    final int CHECKTRANSACTIONDETAIL_ERROR = 13;
    final int UPDATE_TRANSACTION = 100;
    /**
     * The most recent lookup thread, so that starting a new lookup can interrupt one that is still
     * running.
     */
    Thread checkThread;
    /**
     * Written by the lookup thread; desc holds the server's error text and is shown in the error
     * toast.
     */
    public String resCode = "";
    public String desc = "";
    private OnFragmentInteractionListener mListener;
    boolean flag_loading = false;
    /**
     * Filled from resDesc and resDesc2 on a successful lookup and read by the handler to build the
     * PackActivity intent.
     */
    String transactionid = "";
    String transactionnumber = "";
    /**
     * Set by the scan callback and cleared 2000 ms later through threadHandler, so repeated
     * decodes of one code start only one lookup.
     */
    boolean barcodeInprogress = false;

    public PackFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PackFragment.
     */
    public static PackFragment newInstance(String param1, String param2) {
        // Values go into the arguments Bundle rather than fields, so they are available again when
        // the fragment is recreated.
        PackFragment fragment = new PackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the permission is missing, it is requested but setup continues; a refusal only
        // produces a toast in onRequestPermissionsResult.
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    MY_CAMERA_REQUEST_CODE);
        }
        // One spinner is built here and reused for every lookup; it is not cancelable, so only
        // threadHandler closes it.
        pbarDialog = new ProgressDialog(getActivity());
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        pbarDialog.setCancelable(false);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


        myfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/CSPraJad.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //setting language do not delete
        if (UserAuthen.lang.trim().toLowerCase().equals("en")){
            // The language is applied to both the default Locale and the activity's resource
            // configuration before inflating, so the layout's strings resolve in that language.
            Locale localeEN = new Locale("en");
            Locale.setDefault(localeEN);
            Configuration configEN = getActivity().getResources().getConfiguration();
            configEN.locale = localeEN;
            getActivity().getResources().updateConfiguration(configEN, getActivity().getResources().getDisplayMetrics());
        } else {//th
            // Any value other than "en" after trimming and lowercasing lands here: "EN " selects
            // English, while "fr" or "" selects Thai.
            Locale localeTH = new Locale("th");
            Locale.setDefault(localeTH);
            Configuration configTH = getActivity().getResources().getConfiguration();
            configTH.locale = localeTH;
            getActivity().getResources().updateConfiguration(configTH, getActivity().getResources().getDisplayMetrics());
        }
        View view = inflater.inflate(R.layout.fragment_pack, container, false);
        edittransactionnumber = (EditText) view.findViewById(R.id.edittransactionnumber);
        edittransactionnumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search key submits the number.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard is hidden before the lookup starts, so it does not cover the
                    // spinner or the toast.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    performCheck(edittransactionnumber.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        // Clearing the field fires the TextWatcher below, which hides this button again.
        clearbtn = (Button) view.findViewById(R.id.clearbtn);
        clearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edittransactionnumber.setText("");
            }
        });
        edittransactionnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has text: typing "A" shows it and
                // deleting back to "" hides it.
                if (s.length() == 0) {
                    clearbtn.setVisibility(View.GONE);
                } else {
                    clearbtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Button nextbutton = (Button) view.findViewById(R.id.nextbutton);
        // The button takes the same path as the keyboard's search key: it hides the keyboard, then
        // calls performCheck on the field's current text.
        nextbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                performCheck(edittransactionnumber.getText().toString());
            }
        });
        BarcodeCallback callback = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // With continuous decoding, the callback keeps firing while a code stays in view;
                // results with no text, or that arrive during the cooldown, are dropped.
                if (result.getText() == null || barcodeInprogress) {
                    return;
                }
                barcodeInprogress = true;
                String barcodetext = result.getText();
                barcodeView.setStatusText(barcodetext);
                beepManager.playBeepSound();
                // The scanned text is copied into the field so the user can see it; a successful
                // lookup clears it again.
                edittransactionnumber.setText(barcodetext);
                performCheck(barcodetext);
                // A two second cooldown before the same code can be accepted again, without
                // blocking the thread that delivers scan results.
                threadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        barcodeInprogress = false;
                    }
                }, 2000);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        };
        barcodeView = (DecoratedBarcodeView) view.findViewById(R.id.barcode_scanner);
        // Only these eight formats are handed to the decoder, so codes in any other format are
        // never reported to the callback.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128,
                BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13,
                BarcodeFormat.UPC_A, BarcodeFormat.UPC_E);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // Scanner settings are read from the host activity's intent before continuous decoding
        // starts.
        barcodeView.initializeFromIntent(getActivity().getIntent());
        barcodeView.decodeContinuous(callback);
        beepManager = new BeepManager(getActivity());

        // Kept for vibrate().
        v = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0 || !(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getActivity(), getString(R.string.camerapermissionerrormsg2), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyBoard();
        // The camera preview runs only while the fragment is resumed and is paused again in
        // onPause.
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftKeyBoard();
        barcodeView.pause();
    }

    /**
     * Hides the keyboard if it is open. getCurrentFocus can return null, and any exception is
     * swallowed so that a resume or pause still goes on.
     */
    private void hideSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // message naming the activity. onDetach clears the reference.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Starts one server lookup for a number. The number is sent with the user's id, password and
     * merchant id, and a fixed transaction type of "2". The outcome reaches threadHandler as one
     * of the CHECKTRANSACTIONDETAIL codes.
     */
    public void CheckTransaction(final String tmpTransactionnumber) {
        // A lookup still in flight is interrupted before the new one starts, so the newer request
        // is the one the user is waiting for.
        if (checkThread != null && checkThread.isAlive()) {
            checkThread.interrupt();
        }
        // The spinner is shown on the calling thread before the worker starts; each result path
        // ends in the handler dismissing it.
        pbarDialog.show();
        checkThread = new Thread() {
            @Override
            public void run() {
                // Exactly one message is sent on every path: once after the response is
                // classified, or once in the catch block.
                Message msg = new Message();
                try {
                    //Prepare connection
                    String res = Utils.postHttp(Common.LINK_URL + "", new String[][]{
                            {"method", "CHECKTRANSACTIONWITHNUMBER"},
                            {"version", Common.VERSION},
                            {"userid", UserAuthen.userid + ""},
                            {"password", UserAuthen.password},
                            {"merchantid", UserAuthen.merchantid + ""},
                            {"number", tmpTransactionnumber + ""},
                            {"transactiontype", "2"}
                    });
                    // The response is parsed before its length is checked; an exception thrown
                    // here or by the network call ends in the FAIL code.
                    RequestModel model = new RequestModel();
                    model.original = res;
                    model.parse();
                    // A non-empty response whose resCode matches the success code, ignoring case,
                    // yields the id in resDesc and the number in resDesc2; any other code keeps
                    // resDesc as the error text.
                    if (res != null && res.length() != 0) {
                        resCode = model.resCode;
                        if (model.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            transactionid = model.resDesc;
                            transactionnumber = model.resDesc2;
                            msg.what = CHECKTRANSACTIONDETAIL_SUCCESS;
                        } else {
                            desc = model.resDesc;
                            msg.what = CHECKTRANSACTIONDETAIL_ERROR;
                        }
                    } else {
                        // A null or empty response counts as UNABLE, which shows the same
                        // connection message as FAIL.
                        msg.what = CHECKTRANSACTIONDETAIL_UNABLE;
                    }
                    threadHandler.sendMessage(msg);
                } catch (Exception e) {
                    msg.what = CHECKTRANSACTIONDETAIL_FAIL;
                    threadHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        };
        checkThread.start();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so results from the worker
     * thread are handled there, where views can be touched.
     */
    Handler threadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The spinner is dismissed before the isAdded check, so it never stays on screen;
                // exceptions from dismissing are ignored.
                pbarDialog.dismiss();
            } catch (Exception e) {
            }
            // A lookup that answers after the user has left this tab has no screen to act on.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case CHECKTRANSACTIONDETAIL_SUCCESS:
                    Intent pack = new Intent(getActivity(), PackActivity.class);
                    // The id arrives as text and is sent as an int extra, so a resDesc of "42"
                    // becomes 42.
                    pack.putExtra("transactionid", Integer.parseInt(transactionid));
                    pack.putExtra("transactionnumber", transactionnumber);
                    startActivity(pack);
                    // The field is cleared after opening the pack screen, so returning here starts
                    // with an empty entry.
                    edittransactionnumber.setText("");
                    break;
                case CHECKTRANSACTIONDETAIL_FAIL:
                    Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case CHECKTRANSACTIONDETAIL_ERROR:
                    Toast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                    break;
                case CHECKTRANSACTIONDETAIL_UNABLE:
                    Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };

    public void performCheck(String code) {
        // Surrounding whitespace is removed before the lookup, so "  AB12 " is sent as "AB12";
        // blank input only shows a toast and sends no request.
        if (code.trim().length() > 0) {
            CheckTransaction(code.trim());
        } else {
            Toast.makeText(getActivity(), getString(R.string.pleaseinputdata), Toast.LENGTH_LONG).show();
        }
    }

    public void vibrate() {
        // On API 26 and above the 500 ms pulse is built with VibrationEffect; older versions use
        // the duration-only call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The callback the host activity provides, taking a Uri.
         */
        void onFragmentInteraction(Uri uri);
    }
}
