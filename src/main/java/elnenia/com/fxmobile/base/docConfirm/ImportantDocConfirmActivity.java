/*
 * Shows the documents the user must read, lets them open each one as a PDF, and sends their
 * agreement. onCreate builds the views and asks the server for the list. Its reply fills dataList,
 * which the adapter shares, and fills agreeDocIdList with the ids that are already readable. A
 * row's confirm tap fetches that PDF, writes it to app storage, opens a viewer and removes the id;
 * once no ids are left the agree button is enabled. Each of the three requests is kept in its own
 * field while pending; onReply drops a reply whose field is null, and onDestroy cancels and clears
 * them.
 */
package elnenia.com.fxmobile.base.docConfirm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;

public class ImportantDocConfirmActivity extends ModalBaseActivity implements AsyncReplyHandler, View.OnClickListener {

    /**
     * Becomes true only after a list reply without error, so reRequest stops re-fetching once a
     * list has loaded, but still retries after a failed one.
     */
    private boolean initialized = false;
    private LinearLayout progressBar;
    private ImportantDocAdapter adapter;
    private Button btnAgree;
    /**
     * The button of the row whose PDF was last requested; onGetDocPdfReplied changes its label to
     * confirmed.
     */
    private Button btnConfrim;

    /**
     * Each request field is non-null only while its request is pending and is the guard that
     * onReply checks.
     */
    private AsyncRequestOperation getDocListRequestOp;
    private AsyncRequestOperation getPdfDocRequestOp;
    private AsyncRequestOperation setAgreeRequestOp;

    /**
     * The same list instance is handed to the adapter, so clearing and refilling it and then
     * calling notifyDataSetChanged redraws the rows.
     */
    private final List<ImportantDocData> dataList = new ArrayList<>();
    /**
     * Ids of readable documents that have not been opened yet; an empty list means every readable
     * document has been viewed.
     */
    private final List<String> agreeDocIdList = new ArrayList<>();

    /**
     * Intent extra keys: HAS_AGREED is put on the result by close, and CAN_LOGIN is read from the
     * starting intent by init.
     */
    public static final String HAS_AGREED = "has_agreed";
    public static final String CAN_LOGIN = "can_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_important_doc_confirm);
        init();
    }


    /**
     * 文書を確認するとき
     *
     * @param btn
     * @param docId
     */
    public void doConfirm(Button btn, String docId) {

        // The button is remembered before the request so the reply can relabel the right row.
        btnConfrim = btn;

        progressBar.setVisibility(View.VISIBLE);
        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        ClientAgent ca = ClientAgentContainer.getInstance().getDefaultClientAgent();
        ClientAgentMessage msg = new MappedMessage();
        msg.getHeader().setMessageTypeId("login/GetAgreementDocumentPdf");

        msg.setFieldValue("agreementDocumentId", docId);

        // The document id is passed as the tag so the reply knows the file name and which id to
        // remove from agreeDocIdList.
        getPdfDocRequestOp = ca.asyncRequest(msg, this, docId);

    }


    /**
     * 同意を使用するとき
     */
    public void doAgree() {

        progressBar.setVisibility(View.VISIBLE);
        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        ClientAgent ca = ClientAgentContainer.getInstance().getDefaultClientAgent();
        ClientAgentMessage msg = new MappedMessage();
        msg.getHeader().setMessageTypeId("login/SetAgreementDocumentIsAgree");

        List<MappedRecordData> agreedDocIdList = new ArrayList<>();

        // Every readable document is sent with hasAgreed "1"; documents whose start date is after
        // the login date are left out of the request.
        for (ImportantDocData docData : dataList) {
            if (docData.isCanStartRead()) {
                MappedRecordData data = new MappedRecordData();
                data.setFieldValue("agreementDocumentId", docData.getAgreementDocId());
                data.setFieldValue("hasAgreed", "1");

                agreedDocIdList.add(data);
            }
        }

        msg.setFieldValue("agreementDocumentList", agreedDocIdList);

        setAgreeRequestOp = ca.asyncRequest(msg, this, "login/SetAgreementDocumentIsAgree");

    }

    /**
     * 文書リスト情報を取得する
     */
    private void requestInfo() {

        progressBar.setVisibility(View.VISIBLE);
        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        ClientAgent ca = ClientAgentContainer.getInstance().getDefaultClientAgent();
        ClientAgentMessage msg = new MappedMessage();
        msg.getHeader().setMessageTypeId("login/GetAgreementDocumentList");
        // The tag here is the message type and is not read back in onReply.
        getDocListRequestOp = ca.asyncRequest(msg, this, "login/GetAgreementDocumentList");

    }


    @Override
    public void onClick(View view) {

        // 閉じるボタン
        if (view.getId() == R.id.btn_close) {

            close(false);

            // 同意しますボタン
        } else if (view.getId() == R.id.btn_agree) {

            doAgree();
        }
    }

    private void close(boolean hasAgreed) {

        Intent it = new Intent();
        it.putExtra(HAS_AGREED, hasAgreed);
        setResult(3, it);

        finish();
    }

    @Override
    public void reRequest() {

        // 状態管理
        if (initialized) {
            return;
        }

        // 最新情報を取得する
        requestInfo();
    }

    @Override
    public void onReply(ClientAgentMessage respMessage, ClientAgentMessage reqMessage, Object tag) {

        String msgId = respMessage.getHeader().getMessageTypeId();
        // Replies are routed by their message type, not by tag; each case hides the progress bar
        // and clears its own request field after handling.
        switch (msgId) {

            // PDF取得の返信
            case "login/GetAgreementDocumentPdf":

                // A null field means the request was already handled or was cancelled in
                // onDestroy, so the late reply is ignored.
                if (getPdfDocRequestOp == null) {
                    return;
                }

                // 処理結果をチェックする
                FXConstCommon.ReplyResultEnum replyResult = FXCommonUtil.isReplyOk(this, respMessage, null);
                if (replyResult != FXConstCommon.ReplyResultEnum.HAS_ERR) {
                    // Anything other than HAS_ERR counts as success here; the error display is
                    // left to FXCommonUtil.isReplyOk.
                    onGetDocPdfReplied(respMessage, (String) tag);
                }

                progressBar.setVisibility(View.GONE);
                getPdfDocRequestOp = null;

                break;


            // 同意の返信
            case "login/SetAgreementDocumentIsAgree":

                if (setAgreeRequestOp == null) {
                    return;
                }

                // 処理結果をチェックする
                FXConstCommon.ReplyResultEnum agreeReplyResult = FXCommonUtil.isReplyOk(this, respMessage, null);
                if (agreeReplyResult != FXConstCommon.ReplyResultEnum.HAS_ERR) {
                    // Only a successful agreement closes the screen with HAS_AGREED true; on error
                    // the screen stays open so the user can try again.
                    close(true);
                }

                progressBar.setVisibility(View.GONE);
                setAgreeRequestOp = null;

                break;


            // 文書リスト取得の返信
            case "login/GetAgreementDocumentList":

                if (getDocListRequestOp == null) {
                    return;
                }

                // 処理結果をチェックする
                FXConstCommon.ReplyResultEnum replyResult2 = FXCommonUtil.isReplyOk(this, respMessage, null);
                if (replyResult2 != FXConstCommon.ReplyResultEnum.HAS_ERR) {
                    onDocListReplied(respMessage);
                    initialized = true;
                }

                getDocListRequestOp = null;

                progressBar.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * PDF取得の返信を処理する
     * @param respMessage
     */
    private void onGetDocPdfReplied(ClientAgentMessage respMessage, String docId) {

        // All PDFs go into one folder under the app's external files directory.
        String pdfPath = getExternalFilesDir(null) + "/elnenia_pdf/";

        File file = new File(pdfPath);

        // Existing files in the folder are deleted first, so only the PDF from this reply stays on
        // disk.
        if (file.exists()) {
            deleteAllFiles(file);

        } else {
            file.mkdir();
        }

        // If mkdir failed, the folder still does not exist and nothing is written or opened.
        if (file.exists()) {

            String pdfPathFullName = pdfPath + docId + ".pdf";
            file = new File(pdfPathFullName);
            FileOutputStream output;

            try {
                output = new FileOutputStream(file);
                ByteBuffer pdfByteArray = (ByteBuffer) respMessage.getFieldValue("pdfRawData");
                // Writes the buffer's whole backing array as the file content.
                output.write(pdfByteArray.array());
                output.close();

                Intent it = getPdfFileIntent(file);
                // If no PDF viewer exists, startActivity throws before the id is removed or the
                // label changes, so the document is not counted as confirmed.
                startActivity(it);
                agreeDocIdList.remove(docId);
                btnConfrim.setText(R.string.confirmed);

                if (agreeDocIdList.isEmpty()) {
                    btnAgree.setEnabled(true);
                }

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return;

            } catch (IOException e) {
                e.printStackTrace();
                return;

            } catch (ActivityNotFoundException e) {
                String msg = FXCommonUtil.getShowMessage(this, "not_can_open_pdf");
                FXCommonUtil.showDialog(null, msg, null, null, this, null, null);
                return;
            }
        }
    }

    /**
     * Builds a view intent for the PDF: below API 24 it uses a plain file URI; from API 24 on a
     * file URI shared with another app throws, so a FileProvider content URI with authority
     * package name + ".provider" is used instead.
     */
    private Intent getPdfFileIntent(File file) {

        Intent it = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);

        } else {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        }

        // The read grant lets the viewer open the content URI, and NO_HISTORY keeps the viewer out
        // of the back stack.
        it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        it.setDataAndType(uri, "application/pdf");
        return it;
    }

    /**
     * Deletes only the direct children of the folder; results of delete and any exception are
     * ignored.
     */
    private void deleteAllFiles(File folder) {

        File[] files = folder.listFiles();

        if (files != null) {
            try {
                for (File file : files) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 文書リスト取得の返信を処理する
     * @param respMessage
     */
    private void onDocListReplied(ClientAgentMessage respMessage) {

        // Both lists are rebuilt from scratch, so a repeated reply does not duplicate rows or ids.
        dataList.clear();
        agreeDocIdList.clear();

        List<MappedRecordData> list;
        ImportantDocData data;

        // If the reply has no unreadDocumentList, both lists stay empty and the list view is
        // cleared.
        if (respMessage.getFieldValue("unreadDocumentList") != null) {

            list = (List<MappedRecordData>) respMessage.getFieldValue("unreadDocumentList");

            final String loginDate = ((GlobalInfo) getApplication()).getLoginDate();

            for (MappedRecordData recordData : list) {

                data = new ImportantDocData();

                String aggreementDocId = (String) recordData.getFieldValue("agreementDocumentId");
                data.setAgreementDocId(aggreementDocId);
                data.setAgreementCategoryName((String) recordData.getFieldValue("agreementCategoryName"));

                String readStartDate = (String) recordData.getFieldValue("readingStartYmdDate");
                String readDate = DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(readStartDate));
                data.setReadingStartDate(readDate);

                // The first eight characters of the start date are compared as text with the login
                // date; only a later start gives a result above 0 and marks the row unreadable. A
                // start on the login day compares as 0, so that document is readable and its id is
                // added.
                if (readStartDate.substring(0, 8).compareTo(loginDate) > 0) {
                    data.setCanStartRead(false);
                } else {
                    agreeDocIdList.add(aggreementDocId);
                }

                String applyDate = DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec((String) recordData.getFieldValue("applyYmdDate")));
                data.setApplyDate(applyDate);

                dataList.add(data);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Timeout and error hide the progress bar and show a message but leave the request field set.
     */
    @Override
    public void onTimeout(ClientAgentMessage clientAgentMessage, Object o) {

        progressBar.setVisibility(View.GONE);
        FXCommonUtil.onTimeoutShow(this, false, null);
    }

    @Override
    public void onError(SystemException e, Object o) {

        progressBar.setVisibility(View.GONE);
        FXCommonUtil.onErrorShowError(this, e);
    }

    @Override
    public void onCanceled(ClientAgentMessage result, Object usrObj) {

    }

    /**
     * Back behaves like the close button and returns HAS_AGREED false; the search and menu keys
     * are consumed and do nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            close(false);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // 検索キー
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // メニューキー
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void init() {

        progressBar = findViewById(R.id.progress_bar);

        // Passing this activity as the context lets the adapter route confirm taps to doConfirm.
        adapter = new ImportantDocAdapter(this, R.layout.layout_important_doc_confirm_line, dataList);

        // List
        ListView listView = findViewById(R.id.doc_list);
        listView.setAdapter(adapter);

        // 閉じるボタン
        Button btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        TextView tvComment = findViewById(R.id.confirm_comment);

        // When the caller allows login without agreeing, the close button is relabeled and a
        // different comment is shown.
        if (getIntent().getBooleanExtra(CAN_LOGIN, false)) {
            btnClose.setText(getString(R.string.confirm_later));
            tvComment.setText(R.string.confirm_later_comment);

        } else {
            tvComment.setText(R.string.close_comment);
        }

        // 同意しますボタン
        btnAgree = findViewById(R.id.btn_agree);
        btnAgree.setOnClickListener(this);

        requestInfo();
    }

    /**
     * Cancels any pending request and clears its field, so a reply arriving later is dropped by
     * the guards in onReply.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (getDocListRequestOp != null) {
            getDocListRequestOp.cancel();
            getDocListRequestOp = null;
        }

        if (getPdfDocRequestOp != null) {
            getPdfDocRequestOp.cancel();
            getPdfDocRequestOp = null;
        }

        if (setAgreeRequestOp != null) {
            setAgreeRequestOp.cancel();
            setAgreeRequestOp = null;
        }
    }
}
