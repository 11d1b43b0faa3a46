/*
 * Displays one message using the "title" and "content" intent extras, with a return icon that
 * closes the screen.
 */
package activitypackage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import example.guomen.R;

public class MessageDetails extends Activity implements OnClickListener {
    private ImageView messagedetails_return;
    private TextView title, content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request comes after super.onCreate but before setContentView, which is the
        // call it must precede.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.messagedetails);
        init();
        // This must follow init, because it writes into the TextViews that init looks up.
        SetDate();
    }

    private void init() {
        messagedetails_return = (ImageView) findViewById(R.id.messagedetails_return);
        title = (TextView) findViewById(R.id.messagetitle);
        content = (TextView) findViewById(R.id.messagecontent);
        messagedetails_return.setOnClickListener(this);
    }

    private void SetDate() {
        Intent intent = getIntent();
        String stringtitle = intent.getStringExtra("title");
        // A missing extra gives null here.
        String stringcontent = intent.getStringExtra("content");
        title.setText(stringtitle);
        content.setText(stringcontent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.messagedetails_return:
                finish();
                break;
            default:
                break;
        }
    }
}
