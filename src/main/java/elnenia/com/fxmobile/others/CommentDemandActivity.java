/*
 * Shows the feedback screen: the back button closes it, and a text view carries a mailto link
 * built as HTML. The link opens the device's mail handler with a preset subject.
 */
package elnenia.com.fxmobile.others;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.ModalBaseActivity;

/**
 * ご意見・ご要望.
 */
public class CommentDemandActivity extends ModalBaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_comment);

        // The back button is labelled with the "other" string; it is the only view registered with
        // onClick.
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setText(getString(R.string.other));
        btnBack.setOnClickListener(this);

        //メールアクセス＆件名を指定
        String mailTo = "mailto:feedback@support.example";
        String mailSubject = "?subject=ご意見・ご要望（Androidアプリ）";
        //html表記文字列の作成
        String url = "<a href=\"" + mailTo + mailSubject + "\">ご意見・ご要望はこちら</a>";
        //text viewにした時に色やリンクを適用させるためにhtmlのデータをfromHtmlでtext viewに渡す
        TextView txtView = (TextView) findViewById(R.id.send_mail_txt);
        // Flag 0 is HtmlCompat's legacy mode; LinkMovementMethod makes the anchor tappable, which
        // setText alone would not do.
        txtView.setText(HtmlCompat.fromHtml(url, 0));
        txtView.setMovementMethod(LinkMovementMethod.getInstance());
        System.out.println();
    }

    @Override
    public void onClick(View v) {
        // finish returns to the screen underneath.
        finish();
    }

    /**
     * The screen has nothing to refresh.
     */
    @Override
    public void reRequest() {
    }

}
