/*
 * Stand-in for the ZBar sample module's com.zbar.lib.CaptureActivity (a camera QR-code scanner; no
 * Maven artifact has this package, and a camera cannot run here). The user types the code the camera
 * would read: an EditText (id android.R.id.edit) and a "确定" button (id android.R.id.button1), built
 * in code. "确定" with a code returns RESULT_OK with the String extra "result"; back returns
 * RESULT_CANCELED.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    private EditText mCodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫描二维码");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView label = new TextView(this);
        label.setText("请输入二维码内容");
        layout.addView(label);

        mCodeEdit = new EditText(this);
        mCodeEdit.setId(android.R.id.edit);
        mCodeEdit.setSingleLine(true);
        layout.addView(mCodeEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mCodeEdit.getText().toString().trim();
                if (code.length() == 0) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("result", code);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        layout.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }
}
