/*
 * Shows one request's chat and keeps its message list in step with ChatService broadcasts and the
 * server's file list. onCreate reads the ids, builds the adapter over mMessages and registers the
 * receiver and itself with the application. If only a request id is known, it fetches the room id
 * and then joins. joinRoom, also called on each resume, sets mAwaitingHistory; the answering
 * history broadcast replaces the whole list and then triggers loadFiles. Sent messages are added
 * as unconfirmed rows that the server's echo replaces. File rows are kept unique by hash.
 * onDestroy undoes the registrations and disposes pending requests.
 */
package cz.telravia.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.telravia.app.AppTelraVia;
import cz.telravia.app.R;
import cz.telravia.app.adapter.ChatAdapter;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.fragment.CancelCallFragment;
import cz.telravia.app.models.modelsFromApi.FileResponse;
import cz.telravia.app.models.modelsFromApi.MessageDetailModel;
import cz.telravia.app.utility.ChatService;
import cz.telravia.app.utility.FileUploadService;
import cz.telravia.app.utility.Preferences;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat of one request. It joins the chat room on ChatService.chatSocket and shows the history
 * and live messages that ChatService broadcasts; an unconfirmed message is replaced by the next
 * one of the same side. The request's files (again on each file_upload push) follow as file or
 * image rows. While open it is the application's chat activity, which request_close ends.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Request code of the document picker; onActivityResult ignores any other code.
     */
    private static final int PICK_FILE_CODE = 7;

    /**
     * The adapter is built over this same list and indexes it by position, so every change here is
     * followed by a notify call.
     */
    private final ArrayList<MessageDetailModel> mMessages = new ArrayList<>();
    /**
     * Hashes of the file rows already in the list. They are cleared when a history replaces the
     * list, so the files are appended again after it.
     */
    private final Set<String> mShownFiles = new HashSet<>();
    /**
     * Disposed in onDestroy, so no API callback touches the views after the screen is gone.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private ChatAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EditText mMessageEdit;
    private View mVideoText;
    private int mRequestId;
    private int mUserId;
    /**
     * Null until it comes from the intent or from requestChatRoom. While it is null, joinRoom and
     * sendMessage do nothing.
     */
    private String mRoomId;
    private String mToken;
    /**
     * True from a join until the first history broadcast arrives. Histories arriving at any other
     * time are ignored.
     */
    private boolean mAwaitingHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Preferences.getPrefInstance(this);
        mUserId = Preferences.getInt("profile_id");
        mToken = "Token " + Preferences.getStringValue("access_token");

        Intent intent = getIntent();
        // request_id falls back to request_id_from_server and then to 0. A value of 0 hides the
        // attach button and skips the room lookup and file loading.
        mRequestId = intent.getIntExtra("request_id", intent.getIntExtra("request_id_from_server", 0));
        mRoomId = intent.getStringExtra("room_id");
        // The optional first message shows at once, until a history replaces the list.
        MessageDetailModel first = intent.getExtras() != null ? (MessageDetailModel) intent.getExtras().get("message") : null;
        if (first != null)
            mMessages.add(first);

        mAdapter = new ChatAdapter(this, mMessages);
        mRecyclerView = findViewById(R.id.chat_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // stackFromEnd fills the list from the bottom, so a short chat sits against the input
        // field.
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mMessageEdit = findViewById(R.id.chat_message_edit);
        mVideoText = findViewById(R.id.chat_video_text);
        mVideoText.setVisibility(intent.getBooleanExtra("with_video", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.chat_send_button).setOnClickListener(v -> sendMessage());
        View attach = findViewById(R.id.chat_attach_button);
        // Files are uploaded for a request, so without its id nothing can be attached.
        attach.setVisibility(mRequestId != 0 ? View.VISIBLE : View.GONE);
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream, which
        // the copy in onActivityResult needs.
        attach.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*").putExtra(Intent.EXTRA_LOCAL_ONLY, true), PICK_FILE_CODE));

        IntentFilter filter = new IntentFilter("message");
        filter.addAction("get_messages_history");
        filter.addAction("dialog");
        filter.addAction("hidevideotxt");
        filter.addAction("file_upload");
        // Registered here and removed only in onDestroy, so broadcasts are also handled while the
        // screen is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        ((AppTelraVia) getApplication()).setmChatActivity(this);

        // With a room id from the intent, the join happens in onResume. Otherwise onResume's join
        // returns early and joinRoom runs after requestChatRoom answers.
        if (mRoomId == null && mRequestId != 0) {
            mDisposables.add(ApiManager.getRxAdapterApiManager().requestChatRoom(mRequestId, mToken, "application/json")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(chat -> {
                        mRoomId = chat.getRoomId();
                        joinRoom();
                    }, Throwable::printStackTrace));
        }
    }

    /**
     * The room is joined again on every resume, since ChatService reconnects when the screen comes
     * back on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        joinRoom();
    }

    /**
     * Joins the room and asks for its history (get_messages_history), which then replaces the
     * list.
     */
    private void joinRoom() {
        // Without a room or a socket nothing is sent and mAwaitingHistory stays unchanged; the
        // next resume tries again.
        if (mRoomId == null || ChatService.chatSocket == null)
            return;
        mAwaitingHistory = true;
        try {
            JSONObject join = new JSONObject();
            join.put("user", mUserId);
            join.put("room_id", mRoomId);
            // on_join is sent before the history request, so the room is joined when its history
            // is asked for.
            ChatService.chatSocket.emit("on_join", join);
            ChatService.chatSocket.emit("get_messages_history", new JSONObject().put("room_id", mRoomId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendMessage() {
        // The text is trimmed, so a message of only spaces is never sent and the field keeps its
        // content.
        String text = mMessageEdit.getText().toString().trim();
        if (text.isEmpty() || mRoomId == null)
            return;
        // A missing or disconnected socket shows a toast and keeps the typed text for another try.
        if (ChatService.chatSocket == null || !ChatService.chatSocket.connected()) {
            Toast.makeText(this, R.string.no_network_available, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("user", mUserId);
            message.put("room_id", mRoomId);
            message.put("message", text);
            ChatService.chatSocket.emit("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Shown unconfirmed until the server sends it back to the room.
        MessageDetailModel sent = new MessageDetailModel();
        sent.setUserId(mUserId);
        sent.setRoomId(mRoomId);
        sent.setMessage(text);
        sent.setConfirmed(false);
        addMessage(sent);
        mMessageEdit.setText("");
    }

    private void addMessage(MessageDetailModel message) {
        mMessages.add(message);
        mAdapter.notifyItemInserted(mMessages.size() - 1);
        mRecyclerView.scrollToPosition(mMessages.size() - 1);
    }

    private void onMessage(MessageDetailModel message) {
        // The null check comes first because comparing getUserId() with the int mUserId unboxes
        // it, which would throw on null.
        boolean own = message.getUserId() != null && message.getUserId() == mUserId;
        // The adapter keeps one position for the user's own unconfirmed message and one for the
        // operator's; the sender decides which is used.
        int pos = own ? mAdapter.notConfirmMsgPos : mAdapter.notConfirmOperatorMsgPos;
        // Replaces only when the position is inside the list, that row is still unconfirmed and
        // from the same user. If position 5 holds an unconfirmed row of user 12, an echo from user
        // 12 replaces row 5; otherwise the message is appended.
        if (pos >= 0 && pos < mMessages.size() && !mMessages.get(pos).getConfirmed()
                && message.getUserId() != null && message.getUserId().equals(mMessages.get(pos).getUserId())) {
            mMessages.set(pos, message);
            mAdapter.notifyItemChanged(pos);
        } else {
            addMessage(message);
        }
    }

    private void loadFiles() {
        mDisposables.add(ApiManager.getRxAdapterApiManager().getFiles(mRequestId, mToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(files -> {
                    for (FileResponse file : files) {
                        // Set.add returns false for a hash already seen, so repeated loads add
                        // only new files.
                        if (!mShownFiles.add(file.getHash()))
                            continue;
                        MessageDetailModel row = new MessageDetailModel();
                        row.setUserId(file.getUser());
                        row.setRoomId(mRoomId);
                        row.setConfirmed(true);
                        row.setFileName(file.getName());
                        row.setFileUrl(ApiManager.FILES_URL_DEV + file.getHash());
                        // The regex must match the whole lowercased name, so "photo.JPG" becomes
                        // an image row and "photo.jpg.txt" does not. Image rows also carry the
                        // file URL as their image URL.
                        if (file.getName() != null && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)"))
                            row.setImageUrl(row.getFileUrl());
                        addMessage(row);
                    }
                }, Throwable::printStackTrace));
    }

    /**
     * The video that the operator starts while the chat is in front: after the user's OK its
     * session is fetched and the call screen opened.
     */
    private void showVideoDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.video_call_will_start)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> startVideo())
                .show();
    }

    private void startVideo() {
        // An empty stored id means no video request is known, and the dialog's OK does nothing.
        String videoRequestId = Preferences.getStringValue("video_client_id");
        if (videoRequestId.isEmpty())
            return;
        mDisposables.add(ApiManager.getRxAdapterApiManager().getVedioSessionDetails(Integer.parseInt(videoRequestId), mToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(session -> {
                    mVideoText.setVisibility(View.VISIBLE);
                    // request_id is passed as a string, which is what VedioCallActivity reads.
                    startActivity(new Intent(this, VedioCallActivity.class)
                            .putExtra("param1", session)
                            .putExtra("param2", false)
                            .putExtra("request_id", videoRequestId));
                }, Throwable::printStackTrace));
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "message":
                    onMessage((MessageDetailModel) intent.getExtras().get("message"));
                    break;
                case "get_messages_history":
                    // The history arrives as a serialized ArrayList under the same key as its
                    // action.
                    ArrayList<MessageDetailModel> history = (ArrayList<MessageDetailModel>) intent.getSerializableExtra("get_messages_history");
                    // Only the history that answers this screen's join replaces the list.
                    if (mAwaitingHistory && history != null) {
                        mAwaitingHistory = false;
                        mMessages.clear();
                        mMessages.addAll(history);
                        mAdapter.notifyDataSetChanged();
                        mRecyclerView.scrollToPosition(mMessages.size() - 1);
                        // The request's files follow the history.
                        mShownFiles.clear();
                        if (mRequestId != 0)
                            loadFiles();
                    }
                    break;
                case "dialog":
                    showVideoDialog();
                    break;
                case "hidevideotxt":
                    mVideoText.setVisibility(View.GONE);
                    break;
                case "file_upload":
                    // Only uploads for this screen's request reload the list, and loadFiles
                    // appends only hashes not yet shown.
                    if (mRequestId != 0 && intent.getIntExtra("request_id", 0) == mRequestId)
                        loadFiles();
                    break;
            }
        }
    };

    /**
     * The picked document is copied into the files directory and uploaded by FileUploadService.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_FILE_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        Uri uri = data.getData();
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst())
                return;
            // The display name is reduced to its last path segment and placed in the files
            // directory; a file with the same name there is overwritten.
            File file = new File(getFilesDir(), new File(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))).getName());
            // Rejects names that resolve outside the files directory. A display name of ".." keeps
            // ".." as its last segment, resolves to the parent of the files directory, and shows
            // the toast.
            if (!getFilesDir().getCanonicalPath().equals(file.getCanonicalFile().getParent())) {
                Toast.makeText(this, R.string.please_upload_a_valid_file, Toast.LENGTH_SHORT).show();
                return;
            }
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((length = in.read(buffer)) > 0)
                    out.write(buffer, 0, length);
            }
            // The uploaded file is the local copy, not the picked URI, together with this screen's
            // request id.
            startService(new Intent(this, FileUploadService.class)
                    .putExtra("file_to_upload", file)
                    .putExtra("request_id_file_upload", mRequestId));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.please_upload_a_valid_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the call-ended screen, which closes this activity.
     */
    public void callEndFragShow() {
        if (!isFinishing())
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.chat_end_container, new CancelCallFragment())
                    .commitAllowingStateLoss();
    }

    public int getRequestId() {
        return mRequestId;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mDisposables.dispose();
        AppTelraVia app = (AppTelraVia) getApplication();
        // Cleared only if the application still points here, so a newer chat screen that
        // registered later is left in place.
        if (app.getmChatActivity() == this)
            app.setmChatActivity(null);
        super.onDestroy();
    }
}
