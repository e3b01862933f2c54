/*
 * Drives the camera-preview screen of the picture-book reader. It shows one of three panels (no
 * book, downloading, reading) along with the recognized book's details, and hosts the replay,
 * play/pause and mute controls. The host activity calls in through the listener methods registered
 * in onActivityCreated. Recognition results fill the book panel and upload the book info once per
 * new book id, and UI-change notices switch panels or set the download progress. Button taps first
 * pass a private-book check, and replay and pause then run through a main-thread handler after a
 * 300 ms delay. The play control's state lives in the play button's view tag, while a dim flag and
 * a first-recognition flag decide what a tap on the preview overlay does.
 */
package com.belroro.huiben.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroro.huiben.R;
import com.belroro.huiben.activity.BRBaseActivity;
import com.belroro.huiben.activity.BRMainU3dActivity;
import com.belroro.huiben.activity.ExplainActivity;
import com.belroro.huiben.audiotips.ClickAudioListener;
import com.belroro.huiben.constant.SysAudioConstant;
import com.belroro.huiben.feature.MobEventRecord;
import com.belroro.huiben.fragment.dialog.FreeBookDialogFragment;
import com.belroro.huiben.fragment.dialog.ReadRecordDialogFragment;
import com.belroro.huiben.listener.IMainActivityListener;
import com.belroro.huiben.preview.VTCameraPreview;
import com.belroro.huiben.utils.AntiShakeUtils;
import com.belroro.huiben.utils.BindingManager;
import com.belroro.huiben.utils.LogUtils;
import com.belroro.huiben.utils.NetworkMonitor;
import com.belroro.huiben.utils.ProtectEyeModuleUtils;
import com.belroro.huiben.utils.ScreenUtil;
import com.belroro.huiben.utils.SharedPrefsUtil;
import com.squareup.picasso.Picasso;
import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//展示本地摄像头预览
public class PreviewFragment extends BaseFragment implements IMainActivityListener, View.OnClickListener {
    public static final String TAG = "PreviewFragment";

    /**
     * Background view handed to ProtectEyeModuleUtils.touchWindow on overlay taps and on the first
     * recognition; nothing here checks it for null, so setViewBg has to run before either of
     * those.
     */
    private View viewBg;
    public void setViewBg(View viewBg){
        this.viewBg = viewBg;
    }

    private LinearLayout llNoBookState;
    private LinearLayout llDownloadState;
    private LinearLayout llReadState;

    private LinearLayout llBookInfo;//书的信息
    private ProgressBar pbDownloadProgress;
    private TextView tvBookName;
    private TextView tvAuthor;
    private TextView tvPublisher;
    private ImageView ivCoverImage;
    private ImageView ivExplain;
    private ImageView ivReadRecord;
    private ImageView ivPlayCtrl;
    private ImageView ivRePlay;//重读
    private ImageView ivMute;
    private TextView tvPlayCtrl;
    private TextView tvMuteCtrl;
    private VTCameraPreview svPreview;
    private VTBRBookDataModel mRecognizeData;
    private ReadRecordDialogFragment mReadRecordDialog;
    /**
     * Message codes for AudioDelayHandler: replay the page audio, or pause all audio, once the 300
     * ms delay after the click sound has passed.
     */
    public static final int HANDLER_AUDIO_DELAY = 0x01;
    public static final int HANDLER_AUDIO_PAUSE = 0x02;
    private boolean isMute = false;
    /**
     * Music-stream volume saved when muting, so unmuting restores the exact level the user had
     * before.
     */
    private int streamVolume;
    private VTBRSDKManager mVTBRSDKManager;
    private NetworkMonitor networkMonitor;
    private AudioDelayHandler handler;
    private FreeBookDialogFragment mFreeBookDialog;
    ProtectEyeModuleUtils ProtectUtils;
    Handler handlerDark;
    /**
     * Dim flag for the overlay tap: while false, a tap opens the reading-record dialog and the
     * flag turns true 15 s later; while true, a tap calls touchWindow and clears it. The explain
     * button toggles it too.
     */
    private boolean isDark;
    private View mView;
    /**
     * Play-button tag states: PLAY after the activity reports playback, PAUSED after a pause,
     * RESUMED after a resume, and null after a reset. Tags are compared with ==, so only these
     * constant objects may be stored as the tag.
     */
    public static final Integer TAG_PLAY = 1;
    public static final Integer TAG_RESUMED = 2;
    public static final Integer TAG_PAUSED = 3;
    /**
     * Set by checkBook on each button click: true when the recognized book's id is in the
     * activity's unread list.
     */
    boolean isUnRead;
    /**
     * Id of the last book whose info was sent for upload; 0 means none, so the next recognition
     * uploads.
     */
    private int bookId = 0;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.i(TAG, "");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the main thread here, so the delayed audio messages run on the UI thread,
        // where they change views.
        handler = new AudioDelayHandler();

    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.i(TAG, "");
        View view = inflater.inflate(R.layout.fragment_preview, container, false);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must be both a BRMainU3dActivity and a BRBaseActivity or these casts
        // throw; registering as listener routes recognition and UI-change callbacks to this
        // fragment.
        networkMonitor = new NetworkMonitor(mActivity);
        mVTBRSDKManager = ((BRMainU3dActivity) mActivity).getVTBRSDKManager();
        ((BRBaseActivity) mActivity).setActivityListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Binds the views and click listeners and starts in the no-book state. Both dialog fragments
     * are created once here and reused for every later show.
     */
    private void initView(View view) {
        ProtectUtils = ProtectEyeModuleUtils.getInstance();
        handlerDark = new Handler();

        mReadRecordDialog = new ReadRecordDialogFragment();
        mFreeBookDialog = new FreeBookDialogFragment();

        llNoBookState = view.findViewById(R.id.ll_no_book_state);
        llDownloadState = view.findViewById(R.id.ll_download_state);
        llReadState = view.findViewById(R.id.ll_read_state);

        llBookInfo = view.findViewById(R.id.ll_book_info);
        pbDownloadProgress = view.findViewById(R.id.pb_download_progress);
        tvBookName = view.findViewById(R.id.tv_bookName);
        tvAuthor = view.findViewById(R.id.tv_author);
        tvPublisher = view.findViewById(R.id.tv_publisher);
        ivCoverImage = view.findViewById(R.id.iv_cover_image);
        ivExplain = view.findViewById(R.id.iv_explain);
        ivReadRecord = view.findViewById(R.id.iv_readRecord);
        mView = view.findViewById(R.id.view);
        ivReadRecord.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View view) {
                // The record button stays disabled until showReadRecordDialog, or the QR-code
                // request it may start, enables it again, which blocks repeat taps while a dialog
                // is pending.
                ivReadRecord.setEnabled(false);
                showReadRecordDialog();
            }
        });
        mView.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View view) {
                // Before the first recognition, a tap always opens the reading-record dialog;
                // after it, the dim flag decides.
                if (isFirst){
                    ivReadRecord.setEnabled(false);
                    showReadRecordDialog();
                }else {
                    if (!isDark){
                        ivReadRecord.setEnabled(false);
                        showReadRecordDialog();
                        // The flag turns true 15 s after the dialog opens, so the next tap after
                        // that calls touchWindow instead of reopening the dialog.
                        handlerDark.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isDark = true;
                            }
                        },15*1000);
                    }else {
                        ProtectEyeModuleUtils.getInstance().touchWindow(mActivity,viewBg);
                        isDark = false;
                    }

                }
            }
        });

        // 左侧预览占位视图
        initLeftEarView(view.findViewById(R.id.ll_left_ear_container));

        ivPlayCtrl = view.findViewById(R.id.iv_play_ctrl);
        ivRePlay = view.findViewById(R.id.iv_replay);
        ivMute = view.findViewById(R.id.iv_mute_ctrl);
        tvPlayCtrl = view.findViewById(R.id.tv_play_ctrl);
        tvMuteCtrl = view.findViewById(R.id.tv_mute_ctrl);

        ivRePlay.setOnClickListener(this);
        ivPlayCtrl.setOnClickListener(this);
        ivMute.setOnClickListener(this);

        svPreview = view.findViewById(R.id.sv_preview);
        // mActivity is already cast here during onCreateView, so it must be set before the view is
        // created.
        svPreview.setSurfaceStateCallback(((BRMainU3dActivity) mActivity).getSurfaceStateCallback());

        showNoBookState();
        Drawable explainDrawable = ScreenUtil.GetTintDrawable(getActivity(),R.mipmap.explain,R.color.explain);
        ivExplain.setImageDrawable(explainDrawable);
        ivExplain.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View view) {
                // When the flag is false, this opens the explain screen and sets the flag; when
                // true, the tap only clears it, so repeated taps open the screen every other time.
                if (!isDark){
                    isDark = true;
                    Intent intent = new Intent(getActivity(), ExplainActivity.class);
                    startActivity(intent);
                    handlerDark.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isDark = true;
                        }
                    },15*1000);
                }else {
                    isDark = false;
                }

            }
        });
        handlerDark.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        },15*1000);
        VTBaseSDKManager.getInstance().getOpenID();
    }


    /**
     * Hides the left-ear container and shows its empty placeholder; nothing here makes the
     * container visible again.
     */
    private void initLeftEarView(View containerView) {
        View emptyView = containerView.findViewById(R.id.ll_left_ear_empty);
        RelativeLayout leftEarContainer = containerView.findViewById(R.id.rl_left_ear_hht);
        leftEarContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    //识别到数据
    @Override
    public void notifyRecognizeResult(VTBRBookDataModel recognizeData) {
        // Ignores results with no book info, and any result that arrives before initView has bound
        // the book panel.
        if (recognizeData == null
                || llBookInfo == null
                || recognizeData.bookInfo == null){
            return;
        }

        mRecognizeData = recognizeData;
        llBookInfo.setVisibility(View.VISIBLE);
        showReadState();//显示阅读状态

        // A name longer than ten characters is cut to ten and given an ellipsis; see
        // generateBookName.
        String bookName = generateBookName(recognizeData.bookInfo.getBookName(), 10);//书名

        tvBookName.setText(getString(R.string.book_name, bookName));
        tvPublisher.setText(getString(R.string.publisher, recognizeData.bookInfo.getPublisher()));
        tvAuthor.setText(getString(R.string.author, recognizeData.bookInfo.getAuthor()));
        Picasso.get().load(recognizeData.bookInfo.getThumbnailCoverImage()).into(ivCoverImage);

        Gson gson = new Gson();
        String bookInfo = gson.toJson(recognizeData.bookInfo);
        // Uploads only when the recognized id differs from the last one uploaded. Example: ids 12,
        // 12, 15 upload twice, first for 12 and then for 15. A recognized id of 0 uploads on every
        // recognition, since 0 also means none.
        if (bookId == 0){
            bookId = recognizeData.bookId;
            uploadBookInfo(bookInfo);
        }else {
            if (bookId != recognizeData.bookId){
                bookId = recognizeData.bookId;
                uploadBookInfo(bookInfo);
            }
        }
        //首次识别
        if (isFirst){
            // The first recognition runs touchWindow once and sets the dim flag, so the next
            // overlay tap calls touchWindow and clears the flag instead of opening the dialog.
            isFirst = false;
            ProtectUtils.touchWindow(mActivity,viewBg);
            isDark = true;
        }

        //书籍不可用dialog
        for (Integer integer : ((BRBaseActivity) mActivity).getUnRead()){
            // For a book in the activity's unread list, recognition and all audio stop until the
            // dialog's button restarts recognition. The panel update and upload above have already
            // happened, and the first match returns, so only one dialog shows.
            if (integer == recognizeData.bookId){
                mVTBRSDKManager.stopRecognize();
                mVTBRSDKManager.pauseAllAudio();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("");
                builder.setMessage(recognizeData.bookInfo.getBookName() + "为私有书籍，请联系发布商获取权限");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mVTBRSDKManager.startRecognize();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return;
            }
        }
    }
    /**
     * Sends the book JSON with the open id and device id; a response is only logged.
     */
    private void uploadBookInfo( String bookInfo){
        BindingManager.getInstance().pushBookInfo(getActivity(), mVTBRSDKManager.getOpenID(),
                SharedPrefsUtil.getUDeviceid(getActivity()), bookInfo, "",
                new Callback<BindingManager.Message>() {
                    @Override
                    public void onResponse(Call<BindingManager.Message> call, Response<BindingManager.Message> response) {
                        LogUtils.e(TAG, "书籍信息上传成功");
                    }

                    @Override
                    public void onFailure(Call<BindingManager.Message> call, Throwable t) {
                        // Forgets the book, so its next recognition uploads it again.
                        bookId = 0;
                    }
                }
        );
    }


    @Override
    public void notifyUIChange(int index, int type) {
        LogUtils.d(TAG, "index=" + index + ", type=" + type);
        // Types other than -2 and -3 are only logged.
        switch (type) {
            // A type of -2 with index 3 switches the control to the playing state. A type of -3
            // means downloading, and index then carries the progress value.
            case -0x02:
                if (index == 3) {
                    // The reset comes first because it clears the tag; setting PLAY afterwards is
                    // what lets actionPause act.
                    resetPlayCtrl();
                    ivPlayCtrl.setTag(TAG_PLAY);
                    showReadState();
                }
                break;
            case -0x03: // 下载中，显示进度
                showDownloadState();
                LogUtils.d(TAG, "progress=" + index);
                LogUtils.d(TAG, "check1=" + llDownloadState.getVisibility());
                pbDownloadProgress.setProgress(index);
                break;
        }
    }

    /**
     * Returns the first maxLen characters plus "..." when the name is longer, otherwise the name
     * unchanged; for example "ABCDEFGHIJKL" with 10 gives "ABCDEFGHIJ...". bookName must not be
     * null.
     */
    private String generateBookName(String bookName, int maxLen) {
        StringBuilder sb = new StringBuilder();
        if (bookName.length() > maxLen) {
            sb.append(bookName.substring(0, maxLen));
            sb.append("...");
        } else {
            sb.append(bookName);
        }

        return sb.toString();
    }

    /**
     * 显示读书记录Dialog
     */
    private void showReadRecordDialog() {
        // Each early return re-enables the record button, which the tap handlers disabled before
        // calling here.
        if (mReadRecordDialog == null){
            ivReadRecord.setEnabled(true);
            return;
        }
        if (mReadRecordDialog.isAdded()) {
            ivReadRecord.setEnabled(true);
            return;
        }

        // A saved registration QR code is used directly; without one, the code is fetched and the
        // dialog opens from the response callback.
        String qrcode = SharedPrefsUtil.getRegistQRCode(mActivity);
        if (TextUtils.isEmpty(qrcode)){
            getQrcode();
        }else {
            // The page URL carries the open id, device id and QR code as query parameters after
            // the hash route.
            String param = "?openId=" + VTBaseSDKManager.getInstance().getOpenID() + "&" +
                    "deviceid=" + VTBaseSDKManager.getInstance().getDeviceID() + "&" +
                    "qrcode=" + qrcode;
            String mUrl = "http://api.picturebook.example/wxh5/#/qrcode" + param;
            mReadRecordDialog.show(getChildFragmentManager(), "ReadRecordDialogFragment",mUrl);
            // Adds the dialog now, so a second quick tap finds it added.
            getChildFragmentManager().executePendingTransactions();
            ivReadRecord.setEnabled(true);
        }
    }
    //获取二维码
    private void getQrcode(){
        // Every outcome of this request re-enables the record button: success after opening the
        // dialog, a rejected or unusable answer, and a failure.
        BindingManager.getInstance().getQrcode(getActivity(),
                "", new Callback<BindingManager.Message<BindingManager.Qrcode>>() {
                    @Override
                    public void onResponse(Call<BindingManager.Message<BindingManager.Qrcode>> call, Response<BindingManager.Message<BindingManager.Qrcode>> response) {
                        // Only a body whose code is "0000" counts as success. A null body or any
                        // other code leaves the dialog closed and enables the record button again, as
                        // does an answer to a second tap while the dialog is already shown.
                        if (response.body() == null || !"0000".equals(response.body().getCode()) || mReadRecordDialog.isAdded()) {
                            ivReadRecord.setEnabled(true);
                            return;
                        }
                        String qrcode = response.body().getData().getQrcode();
                        String param = "?openId=" + VTBaseSDKManager.getInstance().getOpenID() + "&" +
                                "deviceid=" + VTBaseSDKManager.getInstance().getDeviceID() + "&" +
                                "qrcode=" + qrcode;
                        String mUrl = "http://api.picturebook.example/wxh5/#/qrcode" + param;
                        mReadRecordDialog.show(getChildFragmentManager(), "ReadRecordDialogFragment",mUrl);
                        getChildFragmentManager().executePendingTransactions();
                        ivReadRecord.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Call<BindingManager.Message<BindingManager.Qrcode>> call, Throwable t) {
                        ivReadRecord.setEnabled(true);
                    }
                });
    }


    /**
     * 显示免费体验Dialog
     */
    private void showFreeBookDialog() {
        // touchWindow runs on every call, even when the dialog is then not shown because it is
        // already added.
        ProtectEyeModuleUtils.getInstance().touchWindow(mActivity,viewBg);

        if (mFreeBookDialog == null){
            return;
        }
        if (mFreeBookDialog.isAdded()) {
            return;
        }
        mFreeBookDialog.show(getChildFragmentManager(), "FreeBookDialogFragment");
    }

    @Override
    public void notifyResetPlayCtrl() {
        resetPlayCtrl();
    }

    /**
     * After each of these three methods, exactly one of the three state panels is visible.
     */
    private void showDownloadState() {
        llDownloadState.setVisibility(View.VISIBLE);
        llReadState.setVisibility(View.GONE);
        llNoBookState.setVisibility(View.GONE);
    }

    private void showReadState() {
        llDownloadState.setVisibility(View.GONE);
        llReadState.setVisibility(View.VISIBLE);
        llNoBookState.setVisibility(View.GONE);
    }

    private void showNoBookState() {
        llDownloadState.setVisibility(View.GONE);
        llReadState.setVisibility(View.GONE);
        llNoBookState.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the book panel's space in the layout while it is empty.
        llBookInfo.setVisibility(View.INVISIBLE);
        resetPlayCtrl();
    }

    /**
     * True until the first recognition result that has book info; read by the overlay tap handler
     * and notifyRecognizeResult.
     */
    private boolean isFirst = true;

    @Override
    public void onClick(View v) {
        // Debounced taps are dropped. The view is disabled for the rest of this method and enabled
        // again on every path out of it.
        if (AntiShakeUtils.isInvalidClick(v)){
            return;
        }
        v.setEnabled(false);
        AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        //判断当前书籍是否可读
        checkBook();
        // checkBook has just set isUnRead and, for an unread book, shown its dialog; replay and
        // play then stop early, while mute still works.
        switch (v.getId()) {
            // 重听
            case R.id.iv_replay:
                // 重听时，需要延迟，否则会出现两种音
                if (isUnRead){
                    v.setEnabled(true);
                    return;
                }
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
                handler.sendEmptyMessageDelayed(HANDLER_AUDIO_DELAY, 300);

                break;
            // 暂停播放
            case R.id.iv_play_ctrl:
                if (isUnRead){
                    v.setEnabled(true);
                    return;
                }
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
                // While a voice plays, the pause runs 300 ms later through the handler. Otherwise
                // a tap resumes only when the tag is PAUSED, and with a null tag nothing happens.
                if (VTAudioCtrl.getInstance().isVoicePlaying()) {
                    handler.sendEmptyMessageDelayed(HANDLER_AUDIO_PAUSE, 300);
                } else {
                    if (ivPlayCtrl.getTag() == TAG_PAUSED) {
                        actionResume();
                    }
                }
                break;
            // 静音
            case R.id.iv_mute_ctrl:
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
                if (isMute) {
                    // Restores the level saved at mute time.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, AudioManager.FLAG_SHOW_UI);
                    isMute = false;
                    tvMuteCtrl.setText("静音");
                    ivMute.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_volume));
                    LogUtils.d("播放状态","false");
                } else {
                    // Saves the current level first. API 28 and up mutes to the stream's minimum,
                    // which may be above 0; older versions set it to 0.
                    streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
                    } else {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                        Log.e("yinliang",""+mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }
                    isMute = true;
                    LogUtils.d("播放状态","true");
                    ivMute.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_mute));
                    tvMuteCtrl.setText("取消");
                }
                break;
        }
        v.setEnabled(true);
    }
    //判断是否可读
    private void checkBook(){
        //判断当前书籍是否可读
        isUnRead = false;
        // With no book recognized yet, isUnRead stays false and no dialog shows.
        if (mRecognizeData != null){
            for (Integer integer : ((BRBaseActivity) mActivity).getUnRead()){
                if (integer == mRecognizeData.bookId){
                    isUnRead = true;
                    break;
                }
            }

            // Unlike notifyRecognizeResult, this dialog leaves recognition and audio alone; its
            // button only dismisses it.
            if (isUnRead){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("");
                builder.setMessage(mRecognizeData.bookInfo.getBookName() + "为私有书籍，请联系发布商获取权限");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Runs the delayed replay or pause messages; any other code is ignored.
     */
    public class AudioDelayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_AUDIO_DELAY:
                    replayAudio();
                    break;
                case HANDLER_AUDIO_PAUSE:
                    actionPause();
                    break;
            }
        }
    }

    /**
     * Replays the page audio only when a book has been recognized and the network is up; otherwise
     * the tap does nothing. The reset clears the tag, so pause does nothing until the activity
     * reports playback again.
     */
    private void replayAudio() {
        if (mVTBRSDKManager == null
                || mRecognizeData == null) {
            return;
        }
        if (networkMonitor.checkNetworkAvailable()) {
            VTAudioCtrl.getInstance().replayPageAudio();
            MobEventRecord.recordClickEvent(R.id.iv_replay);
            resetPlayCtrl();
        }
    }

    /**
     * Pauses only from PLAY or RESUMED: it switches the button to the play icon and label, logs
     * click event 1001 and pauses all audio through the activity. A null tag or PAUSED leaves
     * everything as it is.
     */
    private void actionPause() {
        if (ivPlayCtrl.getTag() == null)
            return;

        if (ivPlayCtrl.getTag() == TAG_PLAY || ivPlayCtrl.getTag() == TAG_RESUMED) {
            ivPlayCtrl.setTag(TAG_PAUSED);
            ivPlayCtrl.setImageResource(R.mipmap.ic_play);
            tvPlayCtrl.setText("播放");
            MobEventRecord.recordClickEvent(1001);
            ((BRBaseActivity) mActivity).pauseAllAudio();
        }
    }

    /**
     * Only PAUSED moves on: the tag becomes RESUMED, the button shows pause, event 1002 is logged
     * and the activity resumes all audio.
     */
    private void actionResume() {
        if (ivPlayCtrl.getTag() == null)
            return;

        if (ivPlayCtrl.getTag() == TAG_PAUSED) {
            ivPlayCtrl.setTag(TAG_RESUMED);
            ivPlayCtrl.setImageResource(R.mipmap.ic_pause);
            tvPlayCtrl.setText("暂停");
            MobEventRecord.recordClickEvent(1002);
            ((BRBaseActivity) mActivity).resumeAllAudio();
        }
    }

    /**
     * Returns when the button is not bound yet, since notifyResetPlayCtrl is a listener entry
     * point the activity can call. The reset shows the pause icon and clears the tag.
     */
    private void resetPlayCtrl() {
        if (ivPlayCtrl == null)
            return;

        ivPlayCtrl.setTag(null);
        ivPlayCtrl.setImageResource(R.mipmap.ic_pause);
        tvPlayCtrl.setText("暂停");
    }
}
