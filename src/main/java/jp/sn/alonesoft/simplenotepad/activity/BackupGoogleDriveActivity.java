/*
 * Backs up the note database to Google Drive, or restores it from a Drive file, through one
 * GoogleApiClient connection at a time. Each button stores its mode in accessRequestCode, shows a
 * spinner and checks GET_ACCOUNTS before building and connecting the client. onConnected asks for
 * new drive contents, and driveContentsCallback uses the stored mode to pick a path. Export writes
 * the backup on a worker thread and creates a file in the root folder. Import asks for
 * confirmation, then opens the Drive file picker; the chosen file comes back through
 * onActivityResult and is read into the database. After each finished operation, and on destroy,
 * the client is disconnected and set to null.
 */
package jp.sn.alonesoft.simplenotepad.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.sn.alonesoft.simplenotepad.R;
import jp.sn.alonesoft.simplenotepad.constant.MyConst;
import jp.sn.alonesoft.simplenotepad.db.MySOH;
import jp.sn.alonesoft.simplenotepad.util.MyUtil;

public class BackupGoogleDriveActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Opened writable once in onCreate and shared by the import callback and the export worker
     * thread, both of which pass it to MyUtil.
     */
    private SQLiteDatabase db;
    private MySOH helper;
    private Toolbar toolbar;
    private Context context;
    /**
     * The single progress spinner; null means none is shown. showWaitDialog does nothing while one
     * exists, so repeated calls never stack dialogs.
     */
    private ProgressDialog waitDialog;

    /**
     * Which operation the current connection serves. driveContentsCallback reads it to choose
     * export or import, and onConnectionFailed passes it as the resolution request code.
     */
    private int accessRequestCode;
    /**
     * The permission request, the connection resolution and the file picker all use these codes,
     * so onActivityResult can tell the flows apart.
     */
    public static final int REQUEST_CODE_GOOGLE_DRIVE_BACKUP_EXPORT = 0x0067;

    public static final int REQUEST_CODE_GOOGLE_DRIVE_BACKUP_IMPORT = 0x0068;

    /**
     * Null until execConnect builds it, and reset to null after each operation finishes, so the
     * next button tap builds a fresh client.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_google_drive);

        context = this;
        waitDialog = null;
        mGoogleApiClient = null;

        // DB取得
        helper = new MySOH(this);
        // DB取得
        if(db == null) {
            db = helper.getWritableDatabase();
        }

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Button buttonExport = findViewById(R.id.button_backup_export);
        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode must be set before connecting, because the asynchronous onConnected
                // path reads it to decide between export and import.
                accessRequestCode = REQUEST_CODE_GOOGLE_DRIVE_BACKUP_EXPORT;
                // ローディング表示
                showWaitDialog(getString(R.string.drive_dialog_message_export));
                // The spinner stays up until a result, failure or cancel path calls
                // closeWaitDialog.
                checkPermission(REQUEST_CODE_GOOGLE_DRIVE_BACKUP_EXPORT);
            }
        });

        Button buttonImport = findViewById(R.id.button_backup_import);
        buttonImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accessRequestCode = REQUEST_CODE_GOOGLE_DRIVE_BACKUP_IMPORT;
                // ローディング表示
                showWaitDialog(getString(R.string.drive_dialog_message_import));
                checkPermission(REQUEST_CODE_GOOGLE_DRIVE_BACKUP_IMPORT);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving through the up arrow ends the activity, and onDestroy then drops any
                // open connection.
                finish();
                break;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases a connection still open when the screen closes mid-operation; the null reset
        // keeps later callbacks from reusing it.
        if (mGoogleApiClient != null){
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    /**
     * アクセス許可リクエスト
     */
    private void checkPermission(int requestCode) {
        // すでに許可されているか確認
        int accountsPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        // 許可されている
        if (accountsPermissionCheck == PackageManager.PERMISSION_GRANTED) {
            // アクセス実行
            Log.i("simpleNote", "checkpermission - execConnect");
            // With permission already held, connects at once. Otherwise the system dialog answers
            // in onRequestPermissionsResult, which connects only if access was granted.
            execConnect();
            // 許可されていない場合
        } else {
            // 許可を求めるダイアログを表示する
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS}, requestCode);
        }
    }

    /**
     * Receives two kinds of results: a connection resolution for either mode, and the Drive file
     * picker for import. Any result other than RESULT_OK only closes the spinner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DriveId driveId = null;
        Log.i("simpleNote", "onActivityResult - requestCode = " + requestCode + " resultCode = " + resultCode);
        if(resultCode == Activity.RESULT_OK) {
            Log.i("simpleNote", "RESULT OK!");
            switch (requestCode) {
                case REQUEST_CODE_GOOGLE_DRIVE_BACKUP_EXPORT:
                    accessRequestCode = REQUEST_CODE_GOOGLE_DRIVE_BACKUP_EXPORT;
                    // After the user resolves the connection problem, reconnects the existing
                    // client; success re-enters onConnected and then the export path.
                    if(mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                        Log.d("drive export", "onActivityResult");
                    }
                    break;
                case REQUEST_CODE_GOOGLE_DRIVE_BACKUP_IMPORT:
                    Log.i("simpleNote", "インポート実行");
                    // ローディング表示
                    showWaitDialog(getString(R.string.drive_dialog_message_import));
                    // A resolved connection problem leaves the client unconnected: it reconnects,
                    // and onConnected goes on to the confirmation and the picker.
                    if(mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                        break;
                    }

                    try {
                        // When the picker returns no intent, data is null and the call throws. The
                        // handler tells the user to pick again and drops the connection, so the
                        // next attempt starts from the button.
                        driveId = data.getParcelableExtra("response_drive_id");
                    } catch(NullPointerException e) {
                        closeWaitDialog();
                        MyUtil.showMessageToast(context, "Please select again");

                        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                            mGoogleApiClient.disconnect();
                            mGoogleApiClient = null;
                        }
                        break;
                    }

                    DriveFile file = driveId.asDriveFile();
                    // Opens the chosen file read-only on the still-connected client; the contents
                    // arrive asynchronously in the callback below.
                    file.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null)
                            .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                                @Override
                                public void onResult(@NonNull DriveApi.DriveContentsResult driveContentsResult) {
                                    // A file that could not be opened ends as a failed import.
                                    boolean isSuccess = false;
                                    if(driveContentsResult.getStatus().isSuccess()) {
                                        DriveContents driveContents = driveContentsResult.getDriveContents();
                                        InputStream is = driveContents.getInputStream();
                                        try {
                                            // importBackupFile reads the stream into db. Any
                                            // exception it throws counts as a failed import, in
                                            // the same way as a false return.
                                            isSuccess = MyUtil.importBackupFile(context, db, is);
                                        } catch (Exception e) {
                                            isSuccess = false;
                                        } finally {
                                            // ローディング解除
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    closeWaitDialog();
                                                }
                                            });
                                        }
                                    }
                                    // The user always gets a success or failure toast. The
                                    // connection is then closed so the next import builds a
                                    // new client.
                                    if(isSuccess) {
                                        MyUtil.showMessageToast(context, getString(R.string.message_import_success));
                                    } else {
                                        MyUtil.showMessageToast(context, getString(R.string.message_import_failed));
                                    }
                                    // ローディング解除
                                    closeWaitDialog();
                                    // 接続を切る
                                    if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                                        mGoogleApiClient.disconnect();
                                        mGoogleApiClient = null;
                                    }
                                }
                            });

                    break;
            }

        } else {
            // Reached when the user cancels the picker or declines the resolution screen.
            Log.i("simpleNote", "RESULT NG...");
            // ローディング解除
            closeWaitDialog();
        }
    }

    /**
     * 接続実行
     */
    private void execConnect() {
        // A client left connected, as by a cancelled import, is released before a new one is built.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // 接続実行
        mGoogleApiClient = new GoogleApiClient.Builder(BackupGoogleDriveActivity.this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(BackupGoogleDriveActivity.this)
                .addOnConnectionFailedListener(BackupGoogleDriveActivity.this)
                .build();
        // Builds a new client on every call, asking for the Drive file scope with this activity as
        // the listener. connect() returns at once and reports later to onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i("simpleNote", "コネクト成功");
        // Asks for new empty drive contents for both modes. Export writes into them; import only
        // uses a successful result as the signal to show its confirmation.
        Drive.DriveApi.newDriveContents(mGoogleApiClient)
                .setResultCallback(driveContentsCallback);
    }

    /**
     * Runs once the new contents are ready and branches on accessRequestCode. A failed result just
     * closes the spinner and leaves the client connected.
     */
    final ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback =
            new ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {
                    if (result.getStatus().isSuccess()) {
                        switch(accessRequestCode) {
                            case REQUEST_CODE_GOOGLE_DRIVE_BACKUP_EXPORT:
                                Log.i("simpleNote", "エクスポート実行");
                                // ローディング表示
                                showWaitDialog(getString(R.string.drive_dialog_message_export));
                                execExport(result);
                                break;
                            case REQUEST_CODE_GOOGLE_DRIVE_BACKUP_IMPORT:
                                Log.i("simpleNote", "インポート確認");
                                execImport(result);
                                break;
                        }
                    } else {
                        // ローディング解除
                        closeWaitDialog();
                    }
                }
            };


    /**
     * Writes the backup on a new thread to keep stream I/O off the UI thread. The finally block
     * closes the spinner before createFile reports back; fileCallback shows the outcome later.
     */
    private void execExport(DriveApi.DriveContentsResult result) {
        final DriveContents driveContents = result.getDriveContents();

        // Perform I/O off the UI thread.
        new Thread() {
            @Override
            public void run() {
                // バックアップファイルを作成
                final OutputStream outputStream = driveContents.getOutputStream();
                try {
                    // Writes the database contents into the drive contents' output stream. The
                    // file is created only after the whole backup is written.
                    if (!MyUtil.exportBackupFile(context, db, outputStream)) {
                        throw new IOException("the backup could not be written");
                    }
                    // 保存済み
                    MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                            .setTitle(MyConst.BACKUP_FILE_NAME)
                            .setMimeType("text/plain")
                            .setStarred(true)
                            .build();
                    // Creates a new starred plain-text file named simplenotepad.backup in the
                    // Drive root folder, so every export adds another file.
                    Drive.DriveApi.getRootFolder(mGoogleApiClient)
                            .createFile(mGoogleApiClient, changeSet, driveContents)
                            .setResultCallback(fileCallback);
                } catch(Exception e) {
                    // fileCallback is never registered on this path, so the failure is shown and
                    // the connection closed here.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "file create failed", Toast.LENGTH_SHORT).show();
                            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                                mGoogleApiClient.disconnect();
                                mGoogleApiClient = null;
                            }
                        }
                    });
                } finally {
                    Log.i("simpleNote", "エクスポート処理終了");
                    // Runs on the worker thread; closeWaitDialog posts the dismissal to the UI
                    // thread.
                    closeWaitDialog();
                }
            }
        }.start();
    }

    /**
     * Handles the outcome of createFile. It toasts on the UI thread because the callback may not
     * run there, then closes the spinner and the connection.
     */
    private final ResultCallback<DriveFolder.DriveFileResult> fileCallback = new
            ResultCallback<DriveFolder.DriveFileResult>() {
                @Override
                public void onResult(DriveFolder.DriveFileResult result) {
                    Log.d("drive export", "file export quit");
                    if (result.getStatus().isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.message_export_success), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "file create failed", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // ローディング解除
                    closeWaitDialog();
                    // 接続を切る
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.disconnect();
                        mGoogleApiClient = null;
                    }
                }
            };

    /**
     * The drive contents in result are not used; only the fact that they arrived matters. On OK,
     * launches a picker limited to text/plain files, and its choice returns to onActivityResult
     * under the import code.
     */
    private void execImport(DriveApi.DriveContentsResult result) {

        // 確認ダイアログ表示
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.message_import_conf));
        alert.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                IntentSender intentSender = Drive.DriveApi
                        .newOpenFileActivityBuilder()
                        .setMimeType(new String[] { "text/plain" })
                        .build(mGoogleApiClient);
                try {
                    startIntentSenderForResult(
                            intentSender, REQUEST_CODE_GOOGLE_DRIVE_BACKUP_IMPORT, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.w("drive import", "Unable to send intent", e);
                    MyUtil.showMessageToast(context, getString(R.string.message_import_failed));
                }
            }
        });
        alert.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel closes only the spinner; the client stays connected until another
                // operation or onDestroy disconnects it.
                closeWaitDialog();
            }
        });
        // The back key cancels the question as the cancel button does.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                closeWaitDialog();
            }
        });

        alert.show();
    }

    /**
     * Suspension is ignored; the spinner and the client stay as they are.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Without a resolution, shows the Play services error dialog and closes the spinner. With one,
     * starts the resolution screen under accessRequestCode, and its result arrives in
     * onActivityResult.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i("simpleNote", "コネクト失敗");
        if (!connectionResult.hasResolution()) {
            Log.i("simpleNote", "解決方法の表示");
            GoogleApiAvailability.getInstance().getErrorDialog(this, connectionResult.getErrorCode(), 0).show();
            // ローディング解除
            closeWaitDialog();
            return;
        }

        try {
            Log.i("simpleNote", "解決方法の表示2");
            connectionResult.startResolutionForResult(BackupGoogleDriveActivity.this, accessRequestCode);
        }catch (IntentSender.SendIntentException e) {
            Log.e("connectionFailed", "Exception while starting resolution activity", e);
            // ローディング解除
            closeWaitDialog();
        }
    }

    /**
     * パーミッションアクセスの結果を受け取る
     *
     * @param requestCode リクエストしたときに渡したコード
     * @param permissions リクエストした許可名
     * @param grantResults 結果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, counts as a denial and
        // only closes the spinner.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 許可されたので処理実行
            execConnect();
        } else {
            // ローディング解除
            closeWaitDialog();
        }
    }

    // 待機ダイアログ表示
    private void showWaitDialog(String message) {
        // While a spinner is open, a later call keeps the first message. For example, the export
        // button's message stays after onConnected calls this again.
        if(waitDialog == null) {
            waitDialog = new ProgressDialog(this);
            waitDialog.setMessage(message);
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.setCancelable(false);
            waitDialog.show();
        }
    }
    // 待機ダイアログ閉じる
    private void closeWaitDialog() {
        if(waitDialog != null) {
            // Posts the dismissal to the UI thread, so the export thread and Drive callbacks can
            // call this too. The field is cleared only when the posted task runs, so a second call
            // made before then posts a second task, which finds the field cleared.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(waitDialog != null) {
                        waitDialog.dismiss();
                        waitDialog = null;
                    }
                }
            });
        }
    }

}
