/*
 * Subclass of ProgressDialog whose constructor and onCreate only call the superclass, adding no
 * behaviour.
 */
package ir.drararia.SmartMafatih.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public class ProgressDialogEx extends ProgressDialog {

    public ProgressDialogEx(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
