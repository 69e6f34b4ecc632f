// Stand-in for the QR code scanner of zxinglibrary (com.yzq.zxinglibrary), served only by JitPack. A scanner is a
// camera device: here the user types the code's content, and it is returned as the scan result "codedContent".
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText content = new EditText(this);
        content.setHint("二维码内容");
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(v -> {
            // An empty field still comes back as RESULT_OK with an empty string.
            setResult(RESULT_OK, new Intent().putExtra("codedContent", content.getText().toString()));
            finish();
        });
        layout.addView(content);
        layout.addView(done);
        setContentView(layout);
    }
}
