/*
 * Shows one news article on a modal screen. The date, headline, comment and type arrive as intent
 * extras and are copied into four text views. The back button is relabeled with the news string
 * and closes the screen.
 */
package elnenia.com.fxmobile.others.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.ModalBaseActivity;

public class NewsReadActivity extends ModalBaseActivity implements View.OnClickListener
{
    /**
     * Nothing is fetched here, so a re-request has no work to do.
     */
    @Override
    public void reRequest() {

    }

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_news_read);
		
		Intent intent = getIntent();
		
		// Any missing extra is null and is passed to setText unchanged.
		String rDate = intent.getStringExtra("date");
		String headline = intent.getStringExtra("headline");
		String strComment = intent.getStringExtra("comment");
        String type = intent.getStringExtra("type");

        ((TextView) findViewById(R.id.news_syosai_date)).setText(rDate);
        ((TextView) findViewById(R.id.news_syosai_headline)).setText(headline);
        ((TextView) findViewById(R.id.news_syosai_comment)).setText(strComment);
        ((TextView) findViewById(R.id.news_type)).setText(type);

        // The shared back button is relabeled to name the screen it returns to.
        final Button backButton = findViewById(R.id.btn_back);
		backButton.setText(getString(R.string.news));
        backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			finish();
		}
	}
	
}
