/*
 * Adds a chat image or sticker to the user's server-side favourites and keeps a local JSON copy of
 * that list in UIKitPreferences. addPicToLike shows a progress dialog and resolves a local file,
 * then hands it to uploadImg. For images the file is a thumbnail or original path; for stickers it
 * is a Glide download on a background thread. A successful upload calls saveToServer, which
 * appends the new entry to the local list and fires NimUIKitImpl.addpictolikefinish.
 * getLikeFromServer and the delete path instead replace the local list with a fresh search result.
 * The file and thumbPath fields are shared by addPicToLike, its worker thread and uploadImg, so a
 * second add on the same instance overwrites them.
 */
package com.soltetec.im.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.LikePicBean;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.preference.UIKitPreferences;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.netease.nim.uikit.rest.entity.BaseBean;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.soltetec.im.DemoCache;
import com.soltetec.im.Entity.SavePicBean;
import com.soltetec.im.Entity.UpLoadImgBean;
import com.soltetec.im.session.extension.StickerAttachment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.Call;

public class LikeUtil {
    /**
     * Local file handed to uploadImg; it is set on the caller's thread for images and on the
     * worker thread for stickers.
     */
    private File file;

    public void addPicToLike(final IMMessage item, Context context) {
        if (item != null) {
            final MsgTypeEnum msgTypeEnum = item.getMsgType();
            // Each path below dismisses this dialog, either directly or in uploadImg once the
            // upload request ends.
            DialogMaker.showProgressDialog(context,"");
            if (msgTypeEnum == MsgTypeEnum.image) {

                FileAttachment msgAttachment = (FileAttachment) item.getAttachment();

                // Falls back from thumbnail to original path; if both are empty, file becomes null
                // and uploadImg only dismisses the dialog.
                thumbPath = msgAttachment.getThumbPath();
                LogUtil.i("thumbPath", msgAttachment.getThumbPath()+"-----");
                LogUtil.i("path", msgAttachment.getPath()+"-----");
                if (!TextUtils.isEmpty(msgAttachment.getThumbPath())) {
                    thumbPath = msgAttachment.getThumbPath();
                } else if (!TextUtils.isEmpty(msgAttachment.getPath())) {
                    thumbPath = msgAttachment.getPath();
                }
                file = TextUtils.isEmpty(thumbPath) ? null : new File(thumbPath);
                uploadImg(file,context);
            } else if (msgTypeEnum == MsgTypeEnum.custom && item.getContent().equals("贴图消息")) {
                StickerAttachment attachment = (StickerAttachment) item.getAttachment();
                thumbPath = attachment.getChartlet();
                LogUtil.i("thumbPath2", attachment.getChartlet());
                // 贴图需先下载到本地再上传
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Reset so that a failed download leaves null and uploadImg only dismisses
                        // the dialog.
                        file = null;
                        try {
                            file = Glide.with(DemoCache.getContext())
                                    .load(thumbPath)
                                    .downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                                    .get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                        uploadImg(file,context);
                    }
                }).start();



            } else {
                // Other message types are not added, so the dialog just shown is closed.
                DialogMaker.dismissProgressDialog();
            }
        }
    }

    /**
     * Source path or URL of the picture being added; the sticker worker thread reads it.
     */
    private String thumbPath;

    private void uploadImg(File mfile, final Context context) {

        // A null or missing file skips the request entirely.
        if (mfile != null && mfile.exists()) {
            Map<String, String> params = new HashMap<>();

            params.put("isCompress","1");
            // The part's file name gets a millisecond timestamp and a .jpg suffix whatever the
            // source format.
            String fileName = "header"+System.currentTimeMillis() +".jpg";
            // genParams runs after isCompress is already in the map it receives.
            SignUtil.genParams(params);


            PostFormBuilder builder = OkHttpUtils
                    .post()
                    .url(SignUtil.host() + "/api/other/uploadimage");

            builder.params(params);
            builder.addFile("image",fileName,mfile);

            builder.build()
                    .execute(new JsonCallback<UpLoadImgBean>() {
                        @Override
                        public void onResponse(UpLoadImgBean response) {
                            // The dialog closes on any response; a non-zero code ends the flow
                            // silently, with no toast.
                            DialogMaker.dismissProgressDialog();
                            if (response.getCode() ==0){
                                // Both the full and compressed image paths returned by the upload
                                // are stored as the favourite.
                                saveToServer(response.getData().getImage(),response.getData().getImgCompPath());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e,int id) {
                            super.onError(call, e, id);
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(DemoCache.getContext(), "添加失败", Toast.LENGTH_SHORT).show();
                        }
                    });

        } else {
            DialogMaker.dismissProgressDialog();
        }
    }

    /**
     * Registers an uploaded image as a favourite; on success it mirrors the entry locally and
     * notifies listeners, while non-zero codes and errors give no feedback.
     */
    private void saveToServer(final String imgpath, final String imgCompPath) {
        Map<String, String> params = new HashMap<>();
        params.put("imgpath",imgpath);
        params.put("imgCompPath",imgCompPath);
        SignUtil.genParams(params);


        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(SignUtil.host() + "/api/emoji/save");

        builder.params(params);

        builder.build()
                .execute(new JsonCallback<SavePicBean>() {
                    @Override
                    public void onResponse(SavePicBean response) {
                        if (response.getCode() == 0) {
                            LikePicBean.DataBean dataBean = new LikePicBean.DataBean();
                            dataBean.imgpath = imgpath;
                            dataBean.imgCompPath = imgCompPath;
                            dataBean.id = response.data.imgId;
                            // Appends to the cached list rather than refetching, so the local copy
                            // reflects the add without another request.
                            saveToLocalOne(dataBean);

                            // The shared finish callback is optional and fires only after the
                            // local list already holds the new entry.
                            if(NimUIKitImpl.addpictolikefinish!=null){
                                NimUIKitImpl.addpictolikefinish.onFinish();
                            }
                            Toast.makeText(DemoCache.getContext(), "添加成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e,  int id) {

                    }
                });

    }

    /**
     * 从服务器拉取收藏的表情数据并存本地
     */
    public void getLikeFromServer() {
        Map<String, String> params = new HashMap<>();
        SignUtil.genParams(params);


        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(SignUtil.host() + "/api/emoji/search");

        builder.params(params);

        builder.build()
                .execute(new JsonCallback<LikePicBean>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(LikePicBean response) {
                        // Only a zero code overwrites the cache; failures keep the previous local
                        // list.
                        if (response.code == 0) {
                            saveToLocal(response);
                        }

                    }
                });

    }

    private void saveToLocal(LikePicBean response) {
        try {
            Gson gson = new Gson();
            // The whole bean is serialized, replacing any previously stored list.
            UIKitPreferences.saveKeyLikePic(gson.toJson(response));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveToLocalOne(LikePicBean.DataBean bean) {
        try {
            // Reads the current cache, adds one entry and writes it all back; if reading or
            // appending throws, the exception is printed and nothing is stored.
            LikePicBean info = getLikeLocal();
            info.data.add(bean);
            saveToLocal(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Never returns null: a missing or unparsable stored value yields a new empty bean, since Gson
     * returns null for null or empty input and parse errors are caught.
     */
    public LikePicBean getLikeLocal(){
        LikePicBean response =  new LikePicBean();
        try {
            Gson gson = new Gson();
            LikePicBean local = gson.fromJson(UIKitPreferences.getKeyLikePic(), LikePicBean.class);
            if (local != null) {
                response = local;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }


    /**
     * Deletes one favourite by server image id; on success the whole list is refetched instead of
     * removing the entry locally, and errors are ignored.
     */
    public void onDeleteLike(final Context context, String imgid) {
        Map<String, String> params = new HashMap<>();
        params.put("imgId", imgid);
        SignUtil.genParams(params);


        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(SignUtil.host() + "/api/emoji/delete");

        builder.params(params);

        builder.build()
                .execute(new JsonCallback<BaseBean>() {
                    @Override
                    public void onResponse(BaseBean response) {
                        if (response.getCode() == 0) {
                            getLikeFromServerAndNotify();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });

    }


    /**
     * Sends the same search request as getLikeFromServer, but after caching the result it also
     * fires the shared finish callback so listeners can refresh after a delete.
     */
    private void getLikeFromServerAndNotify() {
        Map<String, String> params = new HashMap<>();
        SignUtil.genParams(params);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(SignUtil.host() + "/api/emoji/search");
        builder.params(params);
        builder.build()
                .execute(new JsonCallback<LikePicBean>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(LikePicBean response) {
                        if (response.code == 0) {

                            saveToLocal(response);

                            if(NimUIKitImpl.addpictolikefinish!=null){
                                NimUIKitImpl.addpictolikefinish.onFinish();
                            }
                        }
                    }
                });
    }

}
