/*
 * Builds the evaluation screen (a bill list, a questionnaire list, a guide text, and submit and
 * cancel buttons) inside the container given to the constructor. Button clicks and most dialog
 * buttons call resetDelayTimeAsyncTask, which posts to the main looper and restarts a single
 * CountDownTimer. When that timer runs out, or the cancel is confirmed, displayHibernationScreen
 * closes this screen's dialogs and asks the WindowPresenter singleton to show its hibernation
 * view, but only if a second display exists. The questionnaire adapter and the number keyboard
 * dialogs keep a reference back to this presenter. Dialogs live in the inherited customDialog and
 * numberSymbolKeyBoardDialog fields, and clicks are guarded by the inherited sync flag.
 */
package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.BillEvalAdapter;
import com.telrolio.app.adapter.QuestionnaireAdapter;
import com.telrolio.app.dialog.NumberSymbolKeyBoardDialog;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.LocalDatabase;

import java.util.ArrayList;
import java.util.List;

public class EvalPresenter extends AbstractPresenter {
    /**
     * Source of the eval screen timeout setting that reserveTimer reads.
     */
    private LocalDatabase mDatabase;
    /**
     * The only idle timer; reserveTimer cancels and replaces it, and displayHibernationScreen
     * cancels and clears it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Handler on the main looper, created at the end of onCreateView; resetDelayTimeAsyncTask
     * posts through it, so no reset may run before the view is built.
     */
    private Handler mainHandler;

    public EvalPresenter(Context context, ViewGroup container) {
        // Marks the hibernation view as no longer shown, which
        // WindowPresenter.isHibernationShowing then reports.
        WindowPresenter.isHibernationScreen = false;
        // The context must be set before onCreateView, which inflates the layout and builds
        // adapters and dialogs from it.
        super.setContext(context);
        mDatabase = LocalDatabase.getInstance();
        // Clears whatever the container held, so the eval view becomes its only child.
        container.removeAllViewsInLayout();
        View view = this.onCreateView();
        container.addView(view);
    }

    private View onCreateView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.eval_presentation, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        view.setLayoutParams(layoutParams);

        ListView lvBillCust = view.findViewById(R.id.lvBillCust);
        // Ten new Object entries; the same list instance backs both adapters below.
        List<Object> listOrder = new ArrayList<Object>();
        for (int i = 0; i < 10; i++) {
            listOrder.add(new Object());
        }
        BillEvalAdapter billAdapter = new BillEvalAdapter(getContext(), listOrder);
        lvBillCust.setAdapter(billAdapter);

        QuestionnaireAdapter queAdapter = new QuestionnaireAdapter(getContext(), listOrder);
        // Back reference so the questionnaire rows can reach this presenter's public methods.
        queAdapter.setEvalPresenter(this);

        ListView lvQuestionaires = view.findViewById(R.id.lvQuestionaires);
        lvQuestionaires.setAdapter(queAdapter);

        TextView guidePane = view.findViewById(R.id.guidePane);
        guidePane.setText(Html.fromHtml("Lorem Ipsum is simply dummy text of the printing and typesetting industry. Lorem Ipsum has " +
                "been the industry's standard dummy text ever since the 1500s, when an " +
                "unknown printer took a galley of type and scrambled it to make a type " +
                "specimen book. It has survived not only five centuries, but also the leap into " +
                "electronic typesetting, remaining essentially unchanged. It was popularised " +
                "in the 1960s with the release of Letraset sheets containing Lorem Ipsum " +
                "passages, and more recently with desktop publishing software like Aldus " +
                "PageMaker including versions of Lorem Ipsum."));

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        AbstractFragment.setButtonEffect(btnSubmit, R.color.color_blue);

        // The sync check drops a click that arrives while another handler here holds the flag; the
        // flag is cleared right after the dialog is shown, because show does not wait for an
        // answer.
        btnSubmit.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                if (validateEval()) {
                    // Only one dialog is kept in customDialog, so a visible one is closed before
                    // it is replaced.
                    if (customDialog != null && customDialog.isShowing()) {
                        customDialog.dismiss();
                    }
                    TextView tvTitle = new TextView(getContext());
                    tvTitle.setText(getContext().getString(R.string.msg_confirm_complete));
                    tvTitle.setPadding(60, 20, 20, 20);
                    tvTitle.setTextColor(Color.WHITE);
                    tvTitle.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                    tvTitle.setTextSize(18);

                    TextView tvMessage = new TextView(getContext());
                    tvMessage.setText("Are you sure to SUBMIT this eval?");
                    tvMessage.setPadding(20, 20, 20, 20);
                    tvMessage.setTextColor(Color.WHITE);
                    tvMessage.setTextSize(16);
                    tvMessage.setGravity(Gravity.CENTER);
                    tvMessage.setLineSpacing(2f, 1.5f);

                    // Yes restarts the idle timer, after first showing a warning when ConfigUtil
                    // reports the network offline; No only restarts the timer.
                    customDialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_Dialog))
                            .setCustomTitle(tvTitle)
                            .setView(tvMessage)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, (dialog, which) ->
                            {
                                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                                    this.showMessage(getContext().getString(R.string.network_turn_off));
                                    resetDelayTimeAsyncTask();
                                    return;
                                }

                                resetDelayTimeAsyncTask();
                            }
                            )
                            .setNegativeButton(android.R.string.no, (dialog, which) ->
                            {
                                resetDelayTimeAsyncTask();
                            }
                            )
                            .create();
                    customDialog.getWindow().setGravity(Gravity.CENTER);
                    // Touching outside closes the dialog without running either button handler, so
                    // no timer restart comes from that path.
                    customDialog.setCanceledOnTouchOutside(true);

                    // The window type has to be set before show, since it applies when the window
                    // is added; the value comes from WindowPresenter.winType.
                    customDialog.getWindow().setType(WindowPresenter.winType);
                    customDialog.show();
                    // Sized after show: 900 pixels wide, with the height following the message.
                    customDialog.getWindow().setLayout(900, WindowManager.LayoutParams.WRAP_CONTENT);
                }
                sync.set(false);
                // Each accepted click restarts the idle countdown, whether or not a dialog opened.
                resetDelayTimeAsyncTask();
            }
        });

        Button btnCancel = view.findViewById(R.id.btnCancel);
        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);

        btnCancel.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                if (validateEval()) {
                    if (customDialog != null && customDialog.isShowing()) {
                        customDialog.dismiss();
                    }
                    TextView tvTitle = new TextView(getContext());
                    tvTitle.setText(getContext().getString(R.string.confirm));
                    tvTitle.setPadding(60, 20, 20, 20);
                    tvTitle.setTextColor(Color.WHITE);
                    tvTitle.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                    tvTitle.setTextSize(18);

                    TextView tvMessage = new TextView(getContext());
                    tvMessage.setText("Are you sure to CANCEL this eval?");
                    tvMessage.setPadding(20, 20, 20, 20);
                    tvMessage.setTextColor(Color.WHITE);
                    tvMessage.setTextSize(16);
                    tvMessage.setGravity(Gravity.CENTER);
                    tvMessage.setLineSpacing(2f, 1.5f);

                    // Yes leaves the eval screen through displayHibernationScreen, which also
                    // stops the timer; No restarts the timer.
                    customDialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_Dialog))
                            .setCustomTitle(tvTitle)
                            .setView(tvMessage)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, (dialog, which) ->
                            {
                                displayHibernationScreen();
                            }
                            )
                            .setNegativeButton(android.R.string.no, (dialog, which) ->
                            {
                                resetDelayTimeAsyncTask();
                            }
                            )
                            .create();
                    customDialog.getWindow().setGravity(Gravity.CENTER);
                    customDialog.setCanceledOnTouchOutside(true);

                    customDialog.getWindow().setType(WindowPresenter.winType);
                    customDialog.show();
                    customDialog.getWindow().setLayout(900, WindowManager.LayoutParams.WRAP_CONTENT);
                }
                sync.set(false);
                resetDelayTimeAsyncTask();
            }
        });

        // Created before the first reset below, which posts through it.
        this.mainHandler = new Handler(getContext().getMainLooper());
        this.resetDelayTimeAsyncTask();

        return view;
    }

    /**
     * Callable from any thread: the restart is posted to the main looper, so the CountDownTimer is
     * created and cancelled there and its callbacks run there.
     */
    public void resetDelayTimeAsyncTask() {
        Runnable delayTimeRun = () ->
        {
            reserveTimer();
        };
        mainHandler.post(delayTimeRun);
    }


    /**
     * Cancels the running timer first so only one countdown is pending, then starts a new one from
     * the configured number of seconds.
     */
    private void reserveTimer() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        // Eval screen timeout in seconds, 120 when not configured
        int waitingTime = (mDatabase.getGeneralSettingModel().getCustDisplaySetting() != null && mDatabase.getGeneralSettingModel().getCustDisplaySetting().getEvalScreen() != null) ?
                mDatabase.getGeneralSettingModel().getCustDisplaySetting().getEvalScreen() : 120;
        // Converts seconds to milliseconds: the default 120 becomes 120000, so the screen
        // hibernates after two idle minutes; a setting of 0 makes start call onFinish at once.
        waitingTime = waitingTime * 1000;
        // The tick interval equals the whole duration, so onTick makes at most one empty call and
        // only onFinish matters.
        this.countDownTimer = new CountDownTimer(waitingTime, waitingTime) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // onFinish runs on the main looper, so this Handler binds to it; posting defers
                // the screen change until the timer callback has returned.
                Handler handler = new Handler();
                handler.post(() -> {
                    EvalPresenter.this.displayHibernationScreen();
                });
            }
        }.start();
    }

    /**
     * Dismisses the confirmation or message dialog and the number keyboard, each only if it is
     * showing.
     */
    private void closeDialog() {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
        if (this.numberSymbolKeyBoardDialog != null && this.numberSymbolKeyBoardDialog.isShowing()) {
            this.numberSymbolKeyBoardDialog.dismiss();
        }
    }

    /**
     * Clears this screen's dialogs and timer before handing over, so no countdown fires
     * afterwards.
     */
    private void displayHibernationScreen() {
        this.closeDialog();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        WindowPresenter mPresenter = WindowPresenter.getInstance(this.getContext());
        // With one display or fewer the switch is skipped, and the eval screen stays up with no
        // dialog and no running timer until something calls resetDelayTimeAsyncTask.
        if (mPresenter.getCountDisplay() <= 1) {
            return;
        }
        // false is passed as the isAdvPos flag of the new hibernation presenter.
        mPresenter.displayHibernationScreen(false);
    }

    /**
     * Replaces any visible dialog with a warning that, unlike the confirmations, stays cancelable;
     * only its Close button restarts the idle timer.
     */
    private void showMessage(String message) {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(getContext().getString(R.string.warning));
        tvTitle.setPadding(60, 20, 20, 20);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        tvTitle.setTextSize(18);
        TextView tvMessage = new TextView(getContext());
        tvMessage.setText(message);
        tvMessage.setPadding(20, 20, 20, 20);
        tvMessage.setTextColor(Color.WHITE);
        tvMessage.setTextSize(16);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setLineSpacing(2f, 1.5f);
        customDialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_Dialog))
                .setCustomTitle(tvTitle)
                .setView(tvMessage)
                .setNegativeButton("Close", (dialog, which) ->
                {
                    resetDelayTimeAsyncTask();
                }
                )
                .create();
        customDialog.getWindow().setGravity(Gravity.CENTER);

        customDialog.getWindow().setType(WindowPresenter.winType);
        customDialog.show();
        customDialog.getWindow().setLayout(900, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Opens the number and symbol keyboard on a confirmed single tap of editText, at width 1280,
     * height 460, left 640 and top 600, going by the constructor's argument order in the other
     * overload. Must run on a thread with a Looper, because GestureDetector times taps through
     * one.
     */
    public void registerShowNumberSymbolKeyBoard(final EditText editText, boolean isPrimaryNumber) {
        if (this.numberSymbolKeyBoardDialog != null && this.numberSymbolKeyBoardDialog.isShowing()) {
            this.numberSymbolKeyBoardDialog.dismiss();
        }
        // Every plain gesture callback returns false; only the double tap listener below acts.
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Puts the cursor at the end of the current text before the keyboard opens.
                editText.setSelection(editText.getText().toString().length());
                // A new dialog is built on each tap and stored in the shared field, so closeDialog
                // dismisses the newest one.
                numberSymbolKeyBoardDialog = new NumberSymbolKeyBoardDialog(getContext(),
                        1280, 460, 640, 600, isPrimaryNumber);
                numberSymbolKeyBoardDialog.registerView(editText);
                numberSymbolKeyBoardDialog.setPresentation(true);
                numberSymbolKeyBoardDialog.setEvalPresenter(EvalPresenter.this);
                numberSymbolKeyBoardDialog.showKeyBoard();
                // Applied after showKeyBoard has opened the dialog.
                numberSymbolKeyBoardDialog.getBtnKeyDelRight().setPadding(50, 0, 0, 0);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        // Returning false leaves the touch to the EditText too, so its focus and cursor handling
        // still happen.
        editText.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return false;
        });
    }

    /**
     * Same as the other overload but with caller-given geometry; the parameters arrive as left,
     * top, width, height, while the dialog constructor takes width, height, left, top.
     */
    public void registerShowNumberSymbolKeyBoard(final EditText editText, boolean isPrimaryNumber, int keyboardLeft, int keyboardTop, int keyboardWidth, int keyboardHeight) {
        if (this.numberSymbolKeyBoardDialog != null && this.numberSymbolKeyBoardDialog.isShowing()) {
            this.numberSymbolKeyBoardDialog.dismiss();
        }
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                editText.setSelection(editText.getText().toString().length());
                numberSymbolKeyBoardDialog = new NumberSymbolKeyBoardDialog(getContext(),
                        keyboardWidth, keyboardHeight, keyboardLeft, keyboardTop, isPrimaryNumber);
                numberSymbolKeyBoardDialog.registerView(editText);
                numberSymbolKeyBoardDialog.setPresentation(true);
                numberSymbolKeyBoardDialog.setEvalPresenter(EvalPresenter.this);
                numberSymbolKeyBoardDialog.showKeyBoard();
                numberSymbolKeyBoardDialog.getBtnKeyDelRight().setPadding(50, 0, 0, 0);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        editText.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return false;
        });
    }

    /**
     * Both button handlers open their confirmation dialog only when this returns true.
     */
    private boolean validateEval(){
        return true;
    }
}
