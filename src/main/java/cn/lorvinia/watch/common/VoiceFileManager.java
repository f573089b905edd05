/*
 * Uploads recorded voice messages and downloads received ones, picking a path from the device
 * version parsed out of ParamsUtils.getDevice(context).getVersion(): 1 uses the V1 methods, 1.5
 * and 2.0 use the V2 methods, and any other value does nothing. Upload progress goes to the
 * handler set by setRefreshHandler through sendResult, and the same state code is written to
 * DBModel. Downloads are deduplicated through the shared ParamsUtils message-downloading map keyed
 * by message id. Each download is fetched with a Volley request tagged by that id, written into
 * the voice cache directory, stored in the database and announced by a broadcast. A V1 upload
 * takes two requests, the file and then the message, while V2 sends the file and the message
 * fields in one upload.
 */
package cn.lorvinia.watch.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.model.MessageDetailModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class VoiceFileManager {

    /**
     * Lazily created single instance; getInstance is synchronized, so concurrent first calls
     * create only one.
     */
    private static VoiceFileManager manager = null;
    /**
     * Optional receiver of upload state messages; when null, sendResult drops them. It is shared
     * by every user of the singleton, so the last setRefreshHandler call wins.
     */
    Handler handler = null;

    public static synchronized VoiceFileManager getInstance() {
        if (manager == null) {
            manager = new VoiceFileManager();
        }
        return manager;
    }

    public void setRefreshHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * A version string that is not a number makes parseDouble throw NumberFormatException;
     * versions other than 1, 1.5 and 2.0 start no upload and send no result.
     */
    public void uploadFile(Context context, MessageDetailModel model) {
        double version = Double.parseDouble(ParamsUtils.getDevice(context).getVersion());
        if (version == 1) {
            uploadFileV1(context, model);
        } else if (version == 1.5) {
            uploadFileV2(context, model);
        } else if (version == 2.0) {
            uploadFileV2(context, model);
        }
    }

    /**
     * 使用volley下载文件
     *
     * @param context
     * @param url
     */
    public void downloadFileWithVolley(final Context context, final String url, final String sid, final MessageDetailModel model, final String mobile, final boolean fromPush) {
        // Locking on the class makes the check and the mark one step, so two calls for the same
        // message id cannot both start a download.
        synchronized (VoiceFileManager.class) {
            // An existing entry that is not -1 (0 while fetching, 1 once saved) means return
            // early; a missing entry, or -1 left by an earlier failure, lets the download run
            // again.
            if (ParamsUtils.getMessageDownloadingMap().containsKey(model.getMessage_detail_id())
                    && ParamsUtils.getMessageDownloadingMap().get(model.getMessage_detail_id()) != -1) {
                return;
            }
            // Marked 0 before dispatch, so a concurrent call for the same id sees it as in
            // progress.
            ParamsUtils.getMessageDownloadingMap().put(model.getMessage_detail_id(), 0);
        }
        double version = Double.parseDouble(ParamsUtils.getDevice(context).getVersion());
        if (version == 1) {
            downloadFileWithVolleyV1(context, url, sid, model, mobile, fromPush);
        } else if (version == 1.5) {
            downloadFileWithVolleyV2(context, url, sid, model, mobile, fromPush);
        } else if (version == 2.0) {
            downloadFileWithVolleyV2(context, url, sid, model, mobile, fromPush);
        }
    }

    /**
     * Derives the local cache path from the filename: V1 takes the text after the last '=' (a name
     * ending in ?filename=a.amr gives voiceCacheDir/a.amr), while 1.5 and 2.0 take the text after
     * the last '/'; any other version returns an empty string. When the mark is absent,
     * lastIndexOf gives -1 and substring starts at 0, so the whole filename is used.
     */
    public static String getFilePath(MessageDetailModel model, Context context) {
        double version = Double.parseDouble(ParamsUtils.getDevice(context).getVersion());
        if (version == 1) {
            return ParamsUtils.voiceCacheDir + File.separator +
                    model.getMessage_detail_filename().substring(model.getMessage_detail_filename().lastIndexOf("=") + 1);
        } else if (version == 1.5) {
            return ParamsUtils.voiceCacheDir + File.separator +
                    model.getMessage_detail_filename().substring(model.getMessage_detail_filename().lastIndexOf("/") + 1);
        } else if (version == 2.0) {
            return ParamsUtils.voiceCacheDir + File.separator +
                    model.getMessage_detail_filename().substring(model.getMessage_detail_filename().lastIndexOf("/") + 1);

        }
        return "";
    }

    // V1
    public void uploadFileV1(final Context context, final MessageDetailModel model) {
        // V1 upload in two steps: the local file named by message_detail_filename goes to
        // Base.chat_upload, and only a server result of 1 leads to uploadMessage posting the chat
        // message. This method sends code 0 at start and code 2 on any failure; code 1 comes from
        // uploadMessage.
        OKHttpHelper helper = new OKHttpHelper();
        File myFile = new File(model.getMessage_detail_filename());
        HashMap<String, String> params = new HashMap<>();
        helper.uploadFile("file", myFile, Base.chat_upload, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                // Start is reported to the handler and also stored in the database under the same
                // message key.
                sendResult(model.getMessage_detail_filename(), 0);
                // The database key is "wu_" + message sid + "_" + account mobile, so sid 42 and
                // mobile 123 give wu_42_123; every state update in this class builds it the same
                // way.
                DBModel.getInstance(context).updateMessageDetailFileState("wu_" + model.getMessage_detail_sid() + "_" + ParamsUtils.getAccount(context).getMobile(), model.getMessage_detail_filename(), 0);
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                System.out.println(response);
                if (JsonParse.getResult(response) == 1) {
                    // Content URL is chat_down with the file name after the last '/' of the local
                    // path, so /sdcard/v/abc.amr gives ?filename=abc.amr. The V1 branch of
                    // getFilePath takes the text after '=' to map such a URL back to the cache
                    // file.
                    uploadMessage(context, model, Base.chat_down + "?filename=" + model.getMessage_detail_filename().substring(model.getMessage_detail_filename().lastIndexOf("/") + 1));
                } else {
                    sendResult(model.getMessage_detail_filename(), 2);
                    DBModel.getInstance(context).updateMessageDetailFileState("wu_" + model.getMessage_detail_sid() + "_" + ParamsUtils.getAccount(context).getMobile(), model.getMessage_detail_filename(), 2);
                }
            }

            @Override
            public void onError() {
                sendResult(model.getMessage_detail_filename(), 2);
                DBModel.getInstance(context).updateMessageDetailFileState("wu_" + model.getMessage_detail_sid() + "_" + ParamsUtils.getAccount(context).getMobile(), model.getMessage_detail_filename(), 2);
            }
        });
    }

    /**
     * Second V1 step: posts the message record with content type 2 and the voice length, from the
     * account mobile to the device sid. Only a server result of 1 counts as success and is sent as
     * code 1; any other result, or a network error, is sent as code 2.
     */
    private void uploadMessage(final Context context, final MessageDetailModel model, String url) {
        OKHttpHelper helper = new OKHttpHelper();
        HashMap<String, String> params = new HashMap<>();
        params.put("messageId", model.getMessage_detail_id());
        params.put("fromUser", ParamsUtils.getAccount(context).getMobile());
        params.put("toUser", ParamsUtils.getDevice(context).getSid());
        params.put("content", url);
        params.put("messageContentType", "2");
        params.put("voiceLength", model.getMessage_detail_duration());
        // The start listener is empty because uploadFileV1 has already sent code 0.
        helper.commonPostRequest(Base.SERVER_URL + Base.chat_sendMessage, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                if (JsonParse.getResult(response) == 1) {
                    sendResult(model.getMessage_detail_filename(), 1);
                    DBModel.getInstance(context).updateMessageDetailFileState("wu_" + model.getMessage_detail_sid() + "_" + ParamsUtils.getAccount(context).getMobile(), model.getMessage_detail_filename(), 1);
                } else {
                    sendResult(model.getMessage_detail_filename(), 2);
                    DBModel.getInstance(context).updateMessageDetailFileState("wu_" + model.getMessage_detail_sid() + "_" + ParamsUtils.getAccount(context).getMobile(), model.getMessage_detail_filename(), 2);
                }
            }

            @Override
            public void onError() {
                sendResult(model.getMessage_detail_filename(), 2);
                DBModel.getInstance(context).updateMessageDetailFileState("wu_" + model.getMessage_detail_sid() + "_" + ParamsUtils.getAccount(context).getMobile(), model.getMessage_detail_filename(), 2);
            }
        });
    }

    // V1.5
    public void uploadFileV2(final Context context, final MessageDetailModel model) {
        // V2 sends the file and the message metadata in one upload to Base.qiniu. The storage key
        // is the message id plus .amr, and the x:-prefixed fields carry the values uploadMessage
        // posts in V1, except that content holds only the bare file name. There is no start
        // listener, so no code 0 is sent; a server result of 1 gives code 1 and anything else
        // gives code 2.
        OKHttpHelper helper = new OKHttpHelper();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", "YOUR_QINIU_UPLOAD_TOKEN");
        params.put("key", model.getMessage_detail_id() + ".amr");
        params.put("x:messageId", model.getMessage_detail_id());
        params.put("x:fromUser", ParamsUtils.getAccount(context).getMobile());
        params.put("x:toUser", ParamsUtils.getDevice(context).getSid());
        // Text after the last '/' to the end, so /sdcard/v/abc.amr gives abc.amr.
        params.put("x:content", model.getMessage_detail_filename().substring(model.getMessage_detail_filename().lastIndexOf("/") + 1, model.getMessage_detail_filename().length()));
        params.put("x:messageContentType", "2");
        params.put("x:voiceLength", model.getMessage_detail_duration());
        helper.uploadFile("file", new File(model.getMessage_detail_filename()), Base.qiniu, params, null, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                if (JsonParse.getResult(response) == 1) {
                    sendResult(model.getMessage_detail_filename(), 1);
                    DBModel.getInstance(context).updateMessageDetailFileState("wu_" + model.getMessage_detail_sid() + "_" + ParamsUtils.getAccount(context).getMobile(), model.getMessage_detail_filename(), 1);
                } else {
                    sendResult(model.getMessage_detail_filename(), 2);
                    DBModel.getInstance(context).updateMessageDetailFileState("wu_" + model.getMessage_detail_sid() + "_" + ParamsUtils.getAccount(context).getMobile(), model.getMessage_detail_filename(), 2);
                }
            }

            @Override
            public void onError() {
                sendResult(model.getMessage_detail_filename(), 2);
                DBModel.getInstance(context).updateMessageDetailFileState("wu_" + model.getMessage_detail_sid() + "_" + ParamsUtils.getAccount(context).getMobile(), model.getMessage_detail_filename(), 2);
            }
        });
    }

    // V1
    public void downloadFileWithVolleyV1(final Context context, final String url, final String sid, final MessageDetailModel model, final String mobile, final boolean fromPush) {
        CommonUtils.initFolder();
        final MyByteRequest request;
        // Cancels any queued or running request tagged with this message id, so only the request
        // built below delivers a result for it.
        VolleyUtil.getInstance(context).cancelAll(model.getMessage_detail_id());
        // Receives the whole response body; the file is named after the last '=' of the URL and
        // replaces any existing copy.
        Response.Listener<byte[]> resp = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] bytes) {
                FileOutputStream fos = null;
                try {
                    File file = new File(ParamsUtils.voiceCacheDir + File.separator
                            + url.substring(url.lastIndexOf("=") + 1));
                    // The canonical-path check rejects a URL-derived name such as ../x that
                    // resolves outside the cache directory. The IOException goes to the catch
                    // below, which marks the download -1.
                    checkInVoiceCacheDir(file);
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    fos.write(bytes);
                    fos.flush();
                    fos.close();
                    // An empty body leaves an empty file and marks the id -1 without storing the
                    // message.
                    if (file.length() != 0) {
                        // A computed duration of 0 is stored as 1, so a saved voice message never
                        // shows zero length.
                        model.setMessage_detail_duration(CommonUtils.getAmrDuration(file) / 1000 == 0 ? 1 + "" : CommonUtils.getAmrDuration(file) / 1000 + "");
                        // Set before addMessageGroup, so the stored record carries this state.
                        model.setMessage_detail_state("11");
                        DBModel.getInstance(context).addMessageGroup(context, model, sid, mobile);
                        // Pushed messages are marked read at once through updateMessageRead; other
                        // messages are recorded with addUnUpdateMessages under the account mobile
                        // instead.
                        if (fromPush) {
                            ArrayList<String> messageIds = new ArrayList<String>();
                            messageIds.add(model.getMessage_detail_id());
                            CommonUtils.updateMessageRead(context, messageIds, mobile, false);
                        } else {
                            DBModel.getInstance(context).addUnUpdateMessages(model.getMessage_detail_id(), ParamsUtils.getAccount(context).getMobile());
                        }
                        // The broadcast carries the updated model under the same key as its
                        // action, so receivers get the saved message itself.
                        Intent intent = new Intent();
                        intent.setAction("refresh_message_center_receiver");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("refresh_message_center_receiver", model);
                        intent.putExtras(bundle);
                        context.sendBroadcast(intent);
                        // A value of 1 marks the id done, so downloadFileWithVolley returns early
                        // for it from now on; the -1 values set on failure let a later call retry.
                        ParamsUtils.getMessageDownloadingMap().put(model.getMessage_detail_id(), 1);
                    } else {
                        ParamsUtils.getMessageDownloadingMap().put(model.getMessage_detail_id(), -1);
                    }
                } catch (IOException e) {
                    // The stream is closed here too, because an exception from write or flush
                    // skips the close above.
                    e.printStackTrace();
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    ParamsUtils.getMessageDownloadingMap().put(model.getMessage_detail_id(), -1);
                }
            }

        };
        // Network and HTTP errors also set -1, so the message can be downloaded again.
        Response.ErrorListener errorLis = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ParamsUtils.getMessageDownloadingMap().put(model.getMessage_detail_id(), -1);
            }
        };
        request = new MyByteRequest(Request.Method.GET, url, resp, errorLis);
        // 1.判断是否来自推送，如果来自推送且为系统号码，则延迟2000ms执行
        // 2.正常下载
        if (!fromPush || CommonUtils.checkIsPhoneFromPush(model.getMessage_detail_sendid())) {
            VolleyUtil.getInstance(context).addRequest(request, model.getMessage_detail_id());
        } else {
            // new Handler() binds to the calling thread's Looper, so this branch needs a thread
            // that has one, such as the main thread. The same request object is added unchanged
            // after the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VolleyUtil.getInstance(context).addRequest(request, model.getMessage_detail_id());
                }
            }, 2000);
        }
    }

    /**
     * Both paths are resolved with getCanonicalPath, which removes .. segments and follows
     * symlinks. A separator is appended to the base so a sibling path such as /cache/voice2/a.amr
     * does not pass as a child of /cache/voice.
     */
    private static void checkInVoiceCacheDir(File file) throws IOException {
        String base = new File(ParamsUtils.voiceCacheDir).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("File outside voice cache dir: " + file.getPath());
        }
    }

    /**
     * The message's what is the state code (0 start, 1 sent, 2 failed, as used in this class), and
     * its obj is the local file path that identifies the message.
     */
    public void sendResult(String tag, int resultCode) {
        if (handler != null) {
            Message m = new Message();
            m.what = resultCode;
            m.obj = tag;
            handler.sendMessage(m);
        }
    }

    // V1.5
    public void downloadFileWithVolleyV2(final Context context, final String url, final String sid, final MessageDetailModel model, final String mobile, final boolean fromPush) {
        // Same flow as downloadFileWithVolleyV1, except the cache file name is the text after the
        // last '/' of the URL, which matches getFilePath for 1.5 and 2.0.
        CommonUtils.initFolder();
        final MyByteRequest request;
        // 0.取消之前的任务
        // 2.获取文件
        // 3.存储到缓存中,并获取路径
        // 4.修改状态，表示下载完成
        VolleyUtil.getInstance(context).cancelAll(model.getMessage_detail_id());
        Response.Listener<byte[]> resp = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] bytes) {
                FileOutputStream fos = null;
                try {
                    // A URL ending in /abc.amr is saved as voiceCacheDir/abc.amr.
                    File file = new File(ParamsUtils.voiceCacheDir + File.separator
                            + url.substring(url.lastIndexOf("/") + 1));
                    checkInVoiceCacheDir(file);
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    fos.write(bytes);
                    fos.flush();
                    fos.close();
                    // As in V1, an empty body marks the id -1 and stores nothing.
                    if (file.length() != 0) {
                        model.setMessage_detail_duration(CommonUtils.getAmrDuration(file) / 1000 == 0 ? 1 + "" : CommonUtils.getAmrDuration(file) / 1000 + "");
                        model.setMessage_detail_state("11");
                        DBModel.getInstance(context).addMessageGroup(context, model, sid, mobile);
                        if (fromPush) {
                            ArrayList<String> messageIds = new ArrayList<String>();
                            messageIds.add(model.getMessage_detail_id());
                            CommonUtils.updateMessageRead(context, messageIds, mobile, false);
                        } else {
                            DBModel.getInstance(context).addUnUpdateMessages(model.getMessage_detail_id(), ParamsUtils.getAccount(context).getMobile());
                        }
                        Intent intent = new Intent();
                        intent.setAction("refresh_message_center_receiver");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("refresh_message_center_receiver", model);
                        intent.putExtras(bundle);
                        context.sendBroadcast(intent);
                        ParamsUtils.getMessageDownloadingMap().put(model.getMessage_detail_id(), 1);
                    } else {
                        ParamsUtils.getMessageDownloadingMap().put(model.getMessage_detail_id(), -1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    ParamsUtils.getMessageDownloadingMap().put(model.getMessage_detail_id(), -1);
                }
            }

        };
        Response.ErrorListener errorLis = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ParamsUtils.getMessageDownloadingMap().put(model.getMessage_detail_id(), -1);
            }
        };
        request = new MyByteRequest(Request.Method.GET, url, resp, errorLis);
        // 1.判断是否来自推送，如果来自推送且为系统号码，则延迟2000ms执行
        // 2.正常下载
        if (!fromPush || CommonUtils.checkIsPhoneFromPush(model.getMessage_detail_sendid())) {
            VolleyUtil.getInstance(context).addRequest(request, model.getMessage_detail_id());
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VolleyUtil.getInstance(context).addRequest(request, model.getMessage_detail_id());
                }
            }, 2000);
        }
    }

}
