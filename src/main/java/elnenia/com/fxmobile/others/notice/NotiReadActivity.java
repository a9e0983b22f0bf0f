/*
 * Shows one notification opened from the notification list. The date, title and type are set as
 * plain text from intent extras. The body is parsed as HTML in legacy mode and its links are made
 * tappable. The back button is relabeled with the notification string and finishes the activity.
 */
package elnenia.com.fxmobile.others.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.ModalBaseActivity;

public class NotiReadActivity extends ModalBaseActivity implements View.OnClickListener
{
    @Override
    public void reRequest() {

    }

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notification_read);
		
		Intent intent = getIntent();
		
		String rDate = intent.getStringExtra("date");
		// The keys title and body match the extras that NotificationActivity puts before it starts
		// this screen.
		String headline = intent.getStringExtra("title");
		String strComment = intent.getStringExtra("body");
        String type = intent.getStringExtra("type");

        ((TextView) findViewById(R.id.tsuchi_date)).setText(rDate);
        ((TextView) findViewById(R.id.tsuchi_hyodai)).setText(headline);

        final TextView textView = findViewById(R.id.tsuchi_naiyo);

        // A missing body becomes an empty string, so fromHtml always receives text.
        if(strComment == null) strComment = "";
        textView.setText(HtmlCompat.fromHtml(strComment, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Without this movement method, link spans in the parsed body would not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        ((TextView) findViewById(R.id.notification_type)).setText(type);

        final Button backButton = findViewById(R.id.btn_back);
		// The back button takes the notification label, naming the list it returns to.
		backButton.setText(getString(R.string.notification));
        backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
            finish();
        }
	}
	
}
