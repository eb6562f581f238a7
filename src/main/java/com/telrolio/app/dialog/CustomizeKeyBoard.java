/*
 * A floating on-screen keyboard dialog that types into one registered EditText. The dialog is
 * placed at a fixed pixel position and size on either the main screen or a second display. The
 * caller creates it, calls registerView with the target field, then calls showKeyBoard; that shows
 * the window, wires every key and applies the shared button effect. Letter keys insert whatever
 * label they currently show, so caps and number modes work by relabeling the same buttons. The
 * mode fields and the caps tap counter are shared state that every key press reads and updates.
 */
package com.telrolio.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.presenter.WindowPresenter;

import java.lang.ref.WeakReference;

/**
 * Extends AlertDialog only for window handling; all content comes from the inflated layout, and
 * the buttons are looked up after the dialog has been shown.
 */
public class CustomizeKeyBoard extends AlertDialog {

    private Button btnKeyQ,btnKeyW,btnKeyE,btnKeyR,btnKeyT,btnKeyY,btnKeyU,btnKeyI,btnKeyO,btnKeyP,btnKeyDel;
    private Button btnKeyA,btnKeyS,btnKeyD,btnKeyF,btnKeyG,btnKeyH,btnKeyJ,btnKeyK,btnKeyL,btnKeyReturn;
    private Button btnCapsLockLeft,btnKeyZ,btnKeyX,btnKeyC,btnKeyV,btnKeyB,btnKeyN,btnKeyM,btnExclamationMark,btnQuestionMark,btnUnderscore;
    private Button btnChangeKeyboard,btnKeySymbol2,btnSpace,btnKeySymbol3,btnKeySymbol4,btnKeySymbol5;

    /**
     * True while letter keys show upper-case labels; set only by showCapsLock and cleared by
     * showCapsLock or hideCapsLock.
     */
    private boolean isCapLock = false;
    /**
     * True while the letter keys carry digits and symbols; flipped by the mode toggle key.
     */
    private boolean isNumberLock = false;

    /**
     * Pixel offsets from the top-left corner, applied as window x/y in onCreate because gravity is
     * TOP|START.
     */
    private int marginLeft = 0;
    private int marginTop = 0;

    /**
     * Window size in pixels; height also drives the extra bottom padding on the caps and delete
     * keys.
     */
    private int width = 0;
    private int height = 0;

    private boolean isPresentation = false;

    /**
     * Held weakly so the keyboard does not keep the field alive; if it is unset or has been
     * collected, key presses do nothing.
     */
    private WeakReference<EditText> focusViewReference;
    public CustomizeKeyBoard(Context context, int marginLeft, int marginTop, int width, int height, boolean isPresentation) {
        super(context);
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.width = width;
        this.height = height;
        this.isPresentation = isPresentation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second-screen layout is used for presentation mode, the main-screen layout
        // otherwise.
        if(isPresentation){
            setContentView(getLayoutInflater().inflate(R.layout.keyboard_dialog_second_screen, null));
        } else {
            setContentView(getLayoutInflater().inflate(R.layout.keyboard_dialog_main_screen, null));
        }
        // Removing the dim and using a transparent background leaves the content behind the
        // keyboard visible and undimmed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(width, height);

        if(isPresentation){
            getWindow().setLayout(width, height);
            // On a second display the window type comes from WindowPresenter so the dialog can sit
            // there.
            getWindow().setType(WindowPresenter.winType);
        }
        getWindow().setGravity(Gravity.TOP | Gravity.START);

        // These offsets only take effect after setAttributes writes the modified params back.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = marginLeft;
        params.y = marginTop;
        getWindow().setAttributes(params);
    }

    /**
     * Caps tap counter: 0 means off, 1 means one-shot shift that clears after the next typed key,
     * 2 means locked caps; a third tap resets it to 0.
     */
    private int countNumberCapsLock = 0;
    /**
     * Removes the single character before the cursor. For example, with "abc" and the cursor at 2,
     * delete(1, 2) gives "ac" and the cursor moves to 1. At position 0, or with no selection (-1),
     * nothing changes.
     */
    private void deleteText(){
        if(focusViewReference != null && focusViewReference.get() != null){
            int start = focusViewReference.get().getSelectionStart();
            if (start>0){
                focusViewReference.get().setText(focusViewReference.get().getText().delete(start-1, start));
                focusViewReference.get().setSelection(start-1);
            }
        }
    }

    /**
     * Inserts at the selection start, or appends when there is no selection. For example, with
     * "ab" and a start of -1, the insert goes at index 2. Each insert then ends a one-shot shift.
     */
    private void addText(String str){
        if(focusViewReference != null && focusViewReference.get() != null){
            int start = focusViewReference.get().getSelectionStart();
            if (start < 0) start = focusViewReference.get().getText().length();
            focusViewReference.get().getText().insert(start, str);
            hideCapsLock();
        }
    }

    /**
     * The label is read when the key is clicked, not when it is registered, so relabeling by the
     * caps and number modes changes what gets typed without rewiring.
     */
    private void setOnClickListener(Button button){
        button.setOnClickListener(v -> addText(button.getText().toString()));
    }

    public void showKeyBoard(){
        // show() has to come first: it runs onCreate, which sets the content view, and
        // findViewById would return null before that.
        show();

        btnKeyQ = findViewById(R.id.btnKeyQ);
        setOnClickListener(btnKeyQ);
        btnKeyW = findViewById(R.id.btnKeyW);
        setOnClickListener(btnKeyW);
        btnKeyE = findViewById(R.id.btnKeyE);
        setOnClickListener(btnKeyE);
        btnKeyR = findViewById(R.id.btnKeyR);
        setOnClickListener(btnKeyR);
        btnKeyT = findViewById(R.id.btnKeyT);
        setOnClickListener(btnKeyT);
        btnKeyY = findViewById(R.id.btnKeyY);
        setOnClickListener(btnKeyY);
        btnKeyU = findViewById(R.id.btnKeyU);
        setOnClickListener(btnKeyU);
        btnKeyI = findViewById(R.id.btnKeyI);
        setOnClickListener(btnKeyI);
        btnKeyO = findViewById(R.id.btnKeyO);
        setOnClickListener(btnKeyO);
        btnKeyP = findViewById(R.id.btnKeyP);
        setOnClickListener(btnKeyP);
        btnKeyDel = findViewById(R.id.btnKeyDel);
        btnKeyDel.setOnClickListener(v-> deleteText());

        btnKeyA = findViewById(R.id.btnKeyA);
        setOnClickListener(btnKeyA);
        btnKeyS = findViewById(R.id.btnKeyS);
        setOnClickListener(btnKeyS);
        btnKeyD = findViewById(R.id.btnKeyD);
        setOnClickListener(btnKeyD);
        btnKeyF = findViewById(R.id.btnKeyF);
        setOnClickListener(btnKeyF);
        btnKeyG = findViewById(R.id.btnKeyG);
        setOnClickListener(btnKeyG);
        btnKeyH = findViewById(R.id.btnKeyH);
        setOnClickListener(btnKeyH);
        btnKeyJ = findViewById(R.id.btnKeyJ);
        setOnClickListener(btnKeyJ);
        btnKeyK = findViewById(R.id.btnKeyK);
        setOnClickListener(btnKeyK);
        btnKeyL = findViewById(R.id.btnKeyL);
        setOnClickListener(btnKeyL);
        btnKeyReturn = findViewById(R.id.btnKeyReturn);
        // Return inserts nothing; it only closes the keyboard.
        btnKeyReturn.setOnClickListener(v-> dismiss());

        btnCapsLockLeft = findViewById(R.id.btnCapsLockLeft);
        // Each tap advances the caps state machine in showCapsLock.
        btnCapsLockLeft.setOnClickListener(v-> showCapsLock());

        btnKeyZ = findViewById(R.id.btnKeyZ);
        setOnClickListener(btnKeyZ);
        btnKeyX = findViewById(R.id.btnKeyX);
        setOnClickListener(btnKeyX);
        btnKeyC = findViewById(R.id.btnKeyC);
        setOnClickListener(btnKeyC);
        btnKeyV = findViewById(R.id.btnKeyV);
        setOnClickListener(btnKeyV);
        btnKeyB = findViewById(R.id.btnKeyB);
        setOnClickListener(btnKeyB);
        btnKeyN = findViewById(R.id.btnKeyN);
        setOnClickListener(btnKeyN);
        btnKeyM = findViewById(R.id.btnKeyM);
        setOnClickListener(btnKeyM);
        btnExclamationMark = findViewById(R.id.btnExclamationMark);
        setOnClickListener(btnExclamationMark);
        btnQuestionMark = findViewById(R.id.btnQuestionMark);
        setOnClickListener(btnQuestionMark);
        btnUnderscore = findViewById(R.id.btnUnderscore);
        setOnClickListener(btnUnderscore);

        btnChangeKeyboard = findViewById(R.id.btnChangeKeyboard);
        // Toggles between letter and number layouts; leaving number mode restores letters
        // according to the current caps state.
        btnChangeKeyboard.setOnClickListener(v->{
            isNumberLock = !isNumberLock;
            renderNumberKeyboard(isNumberLock);
        });
        btnKeySymbol2 = findViewById(R.id.btnKeySymbol2);
        // These two keys insert fixed strings whatever their labels show, unlike keys wired with
        // setOnClickListener.
        btnKeySymbol2.setOnClickListener(v-> addText("/"));
        btnKeySymbol5 = findViewById(R.id.btnKeySymbol5);
        btnKeySymbol5.setOnClickListener(v-> addText("@"));
        btnSpace = findViewById(R.id.btnSpace);
        btnSpace.setOnClickListener(v-> addText(" "));
        btnKeySymbol3 = findViewById(R.id.btnKeySymbol3);
        // Symbol3 and Symbol4 read their labels, which switch between "," "." and "[" "]" with the
        // number mode.
        btnKeySymbol3.setOnClickListener(v-> addText(btnKeySymbol3.getText().toString()));
        btnKeySymbol4 = findViewById(R.id.btnKeySymbol4);
        btnKeySymbol4.setOnClickListener(v-> addText(btnKeySymbol4.getText().toString()));

        //Fix padding between cell
        getBtnCapsLockLeft().setPadding(0,0,0, ((height/4) - 45)/2);
        // The bottom padding is half of what is left after subtracting 45 from a quarter of the
        // height. For example, with a height of 400: 400/4 = 100, 100-45 = 55, 55/2 = 27 in
        // integer math.
        getBtnKeyDel().setPadding(0,0,0, ((height/4) - 45)/2);

        registerButtonEffect();
    }

    /**
     * Replaces any previous target. Keys do nothing until a field is registered.
     */
    public void registerView(EditText view){
        this.focusViewReference = new WeakReference<>(view);
    }

    /**
     * Sets the letter labels from isCapLock. Both branches also reset the exclamation, Symbol3 and
     * Symbol4 labels, which undoes the relabeling done by number mode.
     */
    private void renderCapLockCharacters(){
        if(isCapLock){
            btnKeyQ.setText("Q");
            btnKeyW.setText("W");
            btnKeyE.setText("E");
            btnKeyR.setText("R");
            btnKeyT.setText("T");
            btnKeyY.setText("Y");
            btnKeyU.setText("U");
            btnKeyI.setText("I");
            btnKeyO.setText("O");
            btnKeyP.setText("P");

            btnKeyS.setText("S");
            btnKeyD.setText("D");
            btnKeyF.setText("F");
            btnKeyG.setText("G");
            btnKeyH.setText("H");
            btnKeyJ.setText("J");
            btnKeyK.setText("K");
            btnKeyL.setText("L");

            btnKeyZ.setText("Z");
            btnKeyX.setText("X");
            btnKeyC.setText("C");
            btnKeyV.setText("V");
            btnKeyB.setText("B");
            btnKeyN.setText("N");
            btnKeyM.setText("M");

            btnKeyA.setText("A");
            btnKeySymbol3.setText(",");
            btnKeySymbol4.setText(".");

            btnExclamationMark.setText("!");

        } else {
            btnExclamationMark.setText("!");

            btnKeyQ.setText("q");
            btnKeyW.setText("w");
            btnKeyE.setText("e");
            btnKeyR.setText("r");
            btnKeyT.setText("t");
            btnKeyY.setText("y");
            btnKeyU.setText("u");
            btnKeyI.setText("i");
            btnKeyO.setText("o");
            btnKeyP.setText("p");

            btnKeyS.setText("s");
            btnKeyD.setText("d");
            btnKeyF.setText("f");
            btnKeyG.setText("g");
            btnKeyH.setText("h");
            btnKeyJ.setText("j");
            btnKeyK.setText("k");
            btnKeyL.setText("l");

            btnKeyZ.setText("z");
            btnKeyX.setText("x");
            btnKeyC.setText("c");
            btnKeyV.setText("v");
            btnKeyB.setText("b");
            btnKeyN.setText("n");
            btnKeyM.setText("m");

            btnKeyA.setText("a");
            btnKeySymbol3.setText(",");
            btnKeySymbol4.setText(".");
        }
    }

    /**
     * With true, the letter keys become digits and symbols and caps is disabled. With false,
     * letters are restored through renderCapLockCharacters and caps is re-enabled. The
     * question-mark and underscore keys keep their labels in both modes.
     */
    private void renderNumberKeyboard(boolean isUpdate){
        if(isUpdate){
            btnKeyQ.setText("1");
            btnKeyW.setText("2");
            btnKeyE.setText("3");
            btnKeyR.setText("4");
            btnKeyT.setText("5");
            btnKeyY.setText("6");
            btnKeyU.setText("7");
            btnKeyI.setText("8");
            btnKeyO.setText("9");
            btnKeyP.setText("0");

            btnKeyA.setText("|");
            btnKeyS.setText("#");
            btnKeyD.setText("$");
            btnKeyF.setText("%");
            btnKeyG.setText("&");
            btnKeyH.setText("-");
            btnKeyJ.setText("+");
            btnKeyK.setText("(");
            btnKeyL.setText(")");

            btnKeyZ.setText("\\");
            btnKeyX.setText("=");
            btnKeyC.setText("*");
            btnKeyV.setText("\"");
            btnKeyB.setText("\'");
            btnKeyN.setText(":");
            btnKeyM.setText(";");

            btnExclamationMark.setText(".");
            btnKeySymbol3.setText("[");
            btnKeySymbol4.setText("]");

            btnChangeKeyboard.setText("ABC");
            // Caps is disabled in number mode, so the caps counter cannot change there.
            btnCapsLockLeft.setEnabled(false);
        } else {
            renderCapLockCharacters();
            btnChangeKeyboard.setText("?123");
            btnCapsLockLeft.setEnabled(true);
        }
    }

    /**
     * Must run after the buttons are looked up in showKeyBoard; it is applied to every button
     * field.
     */
    private void registerButtonEffect(){
        AbstractFragment.setButtonEffect(btnKeyQ);
        AbstractFragment.setButtonEffect(btnKeyW);
        AbstractFragment.setButtonEffect(btnKeyE);
        AbstractFragment.setButtonEffect(btnKeyR);
        AbstractFragment.setButtonEffect(btnKeyT);
        AbstractFragment.setButtonEffect(btnKeyY);
        AbstractFragment.setButtonEffect(btnKeyU);
        AbstractFragment.setButtonEffect(btnKeyI);
        AbstractFragment.setButtonEffect(btnKeyO);
        AbstractFragment.setButtonEffect(btnKeyP);
        AbstractFragment.setButtonEffect(btnKeyDel);
        AbstractFragment.setButtonEffect(btnKeyA);
        AbstractFragment.setButtonEffect(btnKeyS);
        AbstractFragment.setButtonEffect(btnKeyD);
        AbstractFragment.setButtonEffect(btnKeyF);
        AbstractFragment.setButtonEffect(btnKeyG);
        AbstractFragment.setButtonEffect(btnKeyH);
        AbstractFragment.setButtonEffect(btnKeyJ);
        AbstractFragment.setButtonEffect(btnKeyK);
        AbstractFragment.setButtonEffect(btnKeyL);
        AbstractFragment.setButtonEffect(btnKeyReturn);
        AbstractFragment.setButtonEffect(btnCapsLockLeft);
        AbstractFragment.setButtonEffect(btnKeyZ);
        AbstractFragment.setButtonEffect(btnKeyX);
        AbstractFragment.setButtonEffect(btnKeyC);
        AbstractFragment.setButtonEffect(btnKeyV);
        AbstractFragment.setButtonEffect(btnKeyB);
        AbstractFragment.setButtonEffect(btnKeyN);
        AbstractFragment.setButtonEffect(btnKeyM);
        AbstractFragment.setButtonEffect(btnExclamationMark);
        AbstractFragment.setButtonEffect(btnQuestionMark);
        AbstractFragment.setButtonEffect(btnUnderscore);
        AbstractFragment.setButtonEffect(btnChangeKeyboard);
        AbstractFragment.setButtonEffect(btnKeySymbol2);
        AbstractFragment.setButtonEffect(btnSpace);
        AbstractFragment.setButtonEffect(btnKeySymbol3);
        AbstractFragment.setButtonEffect(btnKeySymbol4);
        AbstractFragment.setButtonEffect(btnKeySymbol5);
    }

    /**
     * First tap: shift on. Second tap: no change, but because the count is now 2, hideCapsLock no
     * longer clears it, so caps stays locked. Third tap: the count is above 2, so it resets to 0
     * and shows lower case.
     */
    private void showCapsLock(){
        countNumberCapsLock++;
        switch(countNumberCapsLock){
            case 1:
                isCapLock = true;
                renderCapLockCharacters();
                break;
            case 2:
                break;
            default:
                if(countNumberCapsLock > 2){
                    countNumberCapsLock = 0;
                    isCapLock = false;
                    renderCapLockCharacters();
                }
                break;
        }
    }

    private void hideCapsLock(){
        // Only a one-shot shift (count 1) is cleared. Typing in number mode leaves the count
        // alone, so a pending shift still applies after returning to letters.
        if(!isNumberLock && countNumberCapsLock == 1){
            countNumberCapsLock = 0;
            isCapLock = false;
            renderCapLockCharacters();
        }
    }

    /**
     * Both getters return null until showKeyBoard has looked up the views.
     */
    public Button getBtnCapsLockLeft() {
        return btnCapsLockLeft;
    }

    public Button getBtnKeyDel() {
        return btnKeyDel;
    }
}
