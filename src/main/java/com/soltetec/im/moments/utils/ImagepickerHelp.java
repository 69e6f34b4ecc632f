/*
 * Wraps the shared image-picker singleton so an activity can open the picker grid, preview the
 * current selection and shrink selected files before use. The constructor configures the picker
 * and asks for storage permission. startAdd and startAddOne then reconfigure the same singleton
 * and launch the grid for a result, which the host activity receives under REQUEST_CODE_SELECT or
 * the code it passes. selImageList is the shared state: startAdd derives the remaining quota from
 * it, startPreview sends a copy of it, and scaleImgs replaces each type 0 path with a downscaled
 * temporary copy.
 */
package com.soltetec.im.moments.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.soltetec.im.moments.global.FeatureFunction;

import java.io.File;
import java.util.ArrayList;

public class ImagepickerHelp {

    public ImagePicker imagePicker;
    public ArrayList<ImageItem> selImageList; //当前选择的所有图片
    Activity activity;
    /**
     * Total cap on selected images across repeated picks; startAdd subtracts the current selection
     * from it.
     */
    int maxImgCount = 7;

    boolean isCrop = false;         //是否开启裁剪功能
    boolean isMult = true;          //是否开启多选功能
    boolean isShowCamera = true;    //是否显示照相
    public static final int REQUEST_CODE_SELECT = 110;      //添加界面返回码
    public static final int REQUEST_CODE_PREVIEW = 111;      //删除界面返回码
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    /**
     * Configuration runs before the permission check, so the picker is set up even if the user
     * refuses; the permission request only shows a dialog and returns at once.
     */
    public ImagepickerHelp(Activity context) {
        activity = context;
        selImageList = new ArrayList<ImageItem>();
        initImagePicker();
        verifyStoragePermissions(activity);
    }

    /**
     * Crop is forced off here regardless of isCrop, and the 800 px crop frame and 1000 px output
     * size only matter once cropping is switched on, as startAddOne does.
     */
    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(isMult);
        imagePicker.setShowCamera(isShowCamera);
        imagePicker.setCrop(false);
        imagePicker.setSaveRectangle(true);                      //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);                  //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    /**
     * 进入添加图片
     */
    public void startAdd(){
        // The limit is the remaining quota: with 3 images already in selImageList, at most 4 more
        // can be picked; at 7 the limit becomes 0.
        ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
        // Mode and crop are reapplied because the singleton keeps whatever an earlier startAddOne
        // set.
        imagePicker.setMultiMode(isMult);
        imagePicker.setCrop(isCrop);
        Intent intent = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT);

    }
    /**
     * Switches the shared picker to single, cropped selection; a later startAdd switches it back to
     * multi mode without cropping.
     */
    public void startAddOne(int code){
        imagePicker.setSelectLimit(1);
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);
        Intent intent = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(intent, code);

    }
    /**
     * 查看大图
     */
    public void startPreview(int position){
        // An empty selection opens nothing, so the preview is never started with an empty list.
        if(selImageList.size()==0){
            return;
        }
        Intent intentPreview = new Intent(activity, ImagePreviewDelActivity.class);
        // The preview gets a copy, so dropping a trailing type 1 entry leaves selImageList
        // untouched; position is passed unchanged against the original indexes.
        ArrayList<ImageItem> pre = new ArrayList<>();
        pre.addAll(selImageList);
        if(pre.size()>0){
            if(pre.get(pre.size()-1).type == 1){
                pre.remove(pre.size()-1);
            }
        }
        intentPreview.putExtra("extra_image_items", pre);
        intentPreview.putExtra("selected_image_position", position);
        intentPreview.putExtra("extra_from_items", true);
        activity.startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
    }


    /**
     * 压缩当前选择的图片
     */
    public void scaleImgs(){
        // Only type 0 entries are rewritten; when scaling fails, the path becomes the empty string
        // returned by scalePicture.
        for(int i =0 ;i<selImageList.size();i++){
            if(selImageList.get(i).type == 0){
                selImageList.get(i).path = scalePicture(selImageList.get(i).path);
            }
        }
    }


    /**
     * 按最长边1024 压缩图片
     * @param filename  原文件路径
     * @return 压缩后的文件路径，失败时为空字符串
     */
    private String scalePicture(String filename) {
        verifyStoragePermissions(activity);
        File f = new File(filename);
        String	mImageFilePath = "";
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels, to choose a
            // sample size.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, opt);
            int picWidth = opt.outWidth;
            int picHeight = opt.outHeight;
            final int maxSize = 1024;
            // inSampleSize is the integer ratio of the longer side to 1024, and the decoder rounds
            // it down to a power of two, so the decoded image can still exceed 1024 and is scaled
            // exactly below. Example: 3000x2000 gives 3000/1024 = 2, and decoding yields
            // 1500x1000.
            opt.inSampleSize = 1;
            if(picWidth > picHeight){
                if(picWidth>maxSize){
                    opt.inSampleSize = picWidth/maxSize;
                }
            }else{
                if(picHeight>maxSize){
                    opt.inSampleSize = picHeight/maxSize;
                }
            }
            opt.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filename, opt);
            int afterwidth = bitmap.getWidth();
            int afterheight = bitmap.getHeight();
            float con = 1;
            int	bitWH =	afterwidth>afterheight?afterwidth:afterheight;//解码后宽高中的较大值
            // Continuing the example, con = 1024/1500 ≈ 0.683, so the output is 1024x682; images
            // already within 1024 keep con = 1 and are only re-encoded.
            if(bitWH>maxSize){
                con =(float)maxSize/bitWH;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap,(int)(afterwidth*con),(int)(afterheight*con), true);
            mImageFilePath = FeatureFunction.saveTempBitmap(bitmap,System.currentTimeMillis()+".jpg");
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mImageFilePath;
    }

    /**
     * 检查权限
     * @param activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Only write access is checked, but read and write are requested together under request
        // code 1; the outcome arrives later in the activity's permission callback.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }



}
