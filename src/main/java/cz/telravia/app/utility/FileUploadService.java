/*
 * Uploads one file, named in the start intent, to the API as a multipart part tied to a request
 * id, and shows a notification with indeterminate progress meanwhile. onStartCommand reads the
 * File and Integer extras, then calls showProgressNotification and uploadFileToApi, and each of
 * those checks the network first. The upload runs on a new thread and reports back on the main
 * thread. There the notification is updated under the same id, a toast is shown, and the local
 * file is deleted whether the upload succeeded or failed. The subscription is kept in mDisposable
 * so that onDestroy can cancel a pending upload.
 */
package cz.telravia.app.utility;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import cz.telravia.app.R;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.models.modelsFromApi.FileResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileUploadService extends Service {

    /**
     * Built by showProgressNotification and reused by the upload callbacks to turn the progress
     * notification into the result.
     */
    private NotificationCompat.Builder mNotificationBuilder;
    private NotificationManager mNotificationManager;
    /**
     * Kept so the callbacks can delete the file once the upload ends.
     */
    private File mFile;
    private Disposable mDisposable;


    /**
     * The service is only started, never bound, so no binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both extras must be present; otherwise the call is ignored and nothing is shown. The
        // File extra must be a File and the id an Integer, or the casts below throw.
        if((intent!=null)&&(intent.getExtras()!=null)&&(intent.getExtras().get(Constants.FILE_TO_UPLOAD)!=null)&&(intent.getExtras().get(Constants.REQUEST_ID_FOR_FILE)!=null)){
            mFile = (File) intent.getExtras().get(Constants.FILE_TO_UPLOAD);
            int requestId = (int) intent.getExtras().get(Constants.REQUEST_ID_FOR_FILE);
            showProgressNotification();
            uploadFileToApi(mFile, requestId);
        }
        // If the process is killed mid-upload, the system does not recreate the service with this
        // intent.
        return START_NOT_STICKY;
    }

    private void showProgressNotification() {
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            // Progress is indeterminate (0, 0, true) and the notification is ongoing, so it cannot
            // be swiped away until a callback sets ongoing to false.
            mNotificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.ticha_linka))
                    .setContentText(getString(R.string.uploading_file))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setProgress(0, 0, true);
            mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(Constants.NOTIFICATION_SERVICE_NO_FILE_UPLOAD, mNotificationBuilder.build());
        }
    }

    private void uploadFileToApi(File fileToUpload, int requestId) {
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            // The extension is taken from the path, e.g. ".../scan.pdf" gives "pdf", which maps to
            // "application/pdf". With no extension, or one of no known type, the body is sent as
            // "multipart/form-data".
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileToUpload.toString());
            String mimeType = fileExtension.length()>0?MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension):null;
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse(mimeType!=null?mimeType:"multipart/form-data"), fileToUpload);

            // The API receives the bytes in a form part named "file", carrying the file's own
            // name.
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", fileToUpload.getName(), requestFile);
            // The stored access token is sent with a "Token " prefix. The work runs on a new
            // thread while the callbacks run on the main thread, which the toasts and notification
            // updates need.
            ApiManager.getRxAdapterApiManager().uploadFile(requestId, "Token " + Preferences.getPrefInstance(getApplicationContext()).getStringValue(Preferences.ACCESS_TOKEN), body)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<FileResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable = d;
                        }

                        @Override
                        public void onNext(FileResponse fileResponse) {
                            fileResponse.getHash();
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (mFile != null) {
                                if (mFile.exists()) {
                                    // deleteFile takes only the name and resolves it in the app's
                                    // private files directory, so it removes the file of that name
                                    // there.
                                    deleteFile(mFile.getName());
                                }
                            }
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

                            // Updating under the same id replaces the progress notification with a
                            // dismissable one that shows the error message.
                            mNotificationBuilder.setProgress(0, 0, false)
                                    .setOngoing(false)
                                    .setContentText(e.getMessage());
                            mNotificationManager.notify(Constants.NOTIFICATION_SERVICE_NO_FILE_UPLOAD, mNotificationBuilder.build());
                        }

                        @Override
                        public void onComplete() {
                            if (mFile != null) {
                                if (mFile.exists()) {
                                    deleteFile(mFile.getName());
                                }
                            }
                            Toast.makeText(getApplicationContext(), R.string.file_uploaded_successfully, Toast.LENGTH_SHORT).show();

                            mNotificationBuilder.setProgress(0, 0, false)
                                    .setOngoing(false)
                                    .setContentText(getString(R.string.file_uploading_complete));
                            mNotificationManager.notify(Constants.NOTIFICATION_SERVICE_NO_FILE_UPLOAD, mNotificationBuilder.build());
                        }
                    });
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_network_upload_files), Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onDestroy() {
        // Disposing stops a pending upload so that its callbacks do not run after the service is
        // gone.
        super.onDestroy();
        if (mDisposable != null) {
            if (!mDisposable.isDisposed())
                mDisposable.dispose();
        }
    }

}
