/*
 * Lets a user assemble a set of poster pictures for an activity, mark exactly one as the cover,
 * and upload them. All picture state lives in the static collections of Bimp: drr holds file
 * paths, bmp the decoded bitmaps, mImage_bs the cover flags, and max counts how many drr entries
 * already have a bitmap. These lists must stay index-aligned. When a type extra is present,
 * onCreate first fetches the existing posters with ActivityPosterTask. Pictures then come from the
 * camera (followed by a crop step) or from the gallery with cropping, and onActivityResult appends
 * them. The verify button writes scaled copies and starts ActivitySubmitTask, which posts
 * everything and leaves this screen on success.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.huihui.R;
import com.example.huihui.chat.utils.CommonUtils;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.pic.Bimp;
import com.example.huihui.pic.FileUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.AsyncImageLoader;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ExitApplication;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishedActivity extends BaseActivity {

    private static String TAG = PublishedActivity.class.getSimpleName();
    /**
     * Used as the Context for dialogs, preferences and HTTP calls inside the inner tasks and
     * listeners.
     */
    private Activity mActivity = PublishedActivity.this;

    private String actId;
    private String type;
    private String infokey;

    /**
     * Destination file of the most recent capture or crop. doTakePhoto sets it first, and the crop
     * step then overwrites it, so onActivityResult always records the cropped file's path in
     * Bimp.drr.
     */
    private String path = "";
    private GridView noScrollgridview;
    private GridAdapter adapter;
    private AlertDialog dialog;

    /**
     * Request codes that let onActivityResult tell the camera, gallery-crop and crop results
     * apart.
     */
    private static final int TAKE_CAMERA_ID = 1001;
    private static final int TAKE_GALLERY_ID = 1002;
    private static final int CROP_PICTURE = 1003;
    private Button btnVerify;

    /**
     * Index of the current cover picture, or -1 when none is known. changeState uses it to clear
     * the previous cover, and delete shifts or resets it when pictures move.
     */
    private int lastPosition = -1;
    /**
     * Set during a verify press when any picture is flagged as cover; the upload is refused while
     * it stays false.
     */
    private Boolean flag = false;

    /**
     * Temporary folder on external storage. saveImage and the picture methods each create it on
     * demand.
     */
    public static final String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + "/cityandcity/CacheDir";
    public static final String SD_CARD_IMAGE_N = SD_CARD_TEMP_DIR + "/dynamic_Nomal.jpg";
    /**
     * These prefixes are built once, when the class loads, so their time suffix stays fixed for
     * the process. Per-picture names append an index, so picture 2's small copy is
     * ".../small<time>2.jpg".
     */
    public static final String SD_CARD_IMAGE_L = SD_CARD_TEMP_DIR + "/big" + String.valueOf(System.currentTimeMillis());
    public static final String SD_CARD_IMAGE_S = SD_CARD_TEMP_DIR + "/small" + String.valueOf(System.currentTimeMillis());
    public static final String SD_CARD_IMAGE_M = SD_CARD_TEMP_DIR + "/middle" + String.valueOf(System.currentTimeMillis());
    public static final String SD_CARD_IMAGE_P = SD_CARD_TEMP_DIR + "/poster" + String.valueOf(System.currentTimeMillis());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_poster);
        ExitApplication.getInstance().addActivity(this);
        setBackButtonListener();
        setView();
        setTitleColor();
        actId = getIntent().getStringExtra("actId");
        type = getIntent().getStringExtra("type");
        infokey = getIntent().getStringExtra("infokey");

        // Existing posters are fetched only when type is non-null and non-empty. Otherwise the
        // grid starts with whatever Bimp already holds.
        if(null != type && !type.equals("")) {
            new ActivityPosterTask().execute(actId);
        }

        // The fetch task's onPostExecute runs on the main thread after onCreate returns, so
        // adapter is already set by then.
        Init();
        btnVerify = (Button) findViewById(R.id.btnVerify);
        btnVerify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The derived lists are cleared on every press, so repeated presses rebuild them
                // instead of appending duplicates. They are rebuilt in the same order as Bimp.bmp
                // so the submit task can index all of them with the same i.
                Bimp.big.clear();
                Bimp.mid.clear();
                Bimp.sml.clear();
                Bimp.isFrontCover.clear();
                flag = false;
                for(int i=0; i< Bimp.bmp.size(); i++){
                    Bitmap picture = Bimp.bmp.get(i);
                    // setImageSize stretches to exact sizes: 65x105 for the small copy and 139x223
                    // for the middle copy.
                    Bitmap smlphoto = setImageSize(picture, 65, 105);
                    saveImage(smlphoto, SD_CARD_IMAGE_S+i+".jpg");
                    Bimp.sml.add(SD_CARD_IMAGE_S+i+".jpg");

                    Bitmap midphoto = setImageSize(picture, 139, 223);
                    saveImage(midphoto, SD_CARD_IMAGE_M+i+".jpg");
                    Bimp.mid.add(SD_CARD_IMAGE_M+i+".jpg");

                    // The big entry is the original path from drr, not a resized copy.
                    Bimp.big.add(Bimp.drr.get(i));

                    if(Bimp.mImage_bs.elementAt(i)==true){
                        Bimp.isFrontCover.add("1");
                    } else {
                        Bimp.isFrontCover.add("0");
                    }

                    if(Bimp.isFrontCover.get(i).equals("1")){
                        flag = true;
                    }
                }

                // These checks run after the loop, so files for every picture have already been
                // written even when the upload is then refused. With no pictures the loop never
                // ran.
                if(Bimp.bmp.size() == 0){
                    showLongToast("\u8bf7\u5148\u4e0a\u4f20\u56fe\u7247");
                    return;
                } else if(!flag) {
                    showLongToast("\u8bf7\u5148\u8bbe\u7f6e\u67d0\u4e00\u5f20\u56fe\u7247\u4e3a\u5c01\u9762");
                    return;
                } else {
                    // actId becomes params[0] for the submit task.
                    new ActivitySubmitTask().execute(actId);
                }
            }
        });
    }

    /**
     * Sets up the grid. The cell after the last picture is an add cell that opens the source
     * dialog, and every other cell opens the cover/delete dialog for that picture.
     */
    public void Init() {
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // getCount is bmp.size()+1, so a position equal to the size can only be the
                // trailing add cell.
                if (arg2 == Bimp.bmp.size()) {
                    getSelectDialog().show();
                } else {
                    Log.d(TAG, "arg:"+arg2);
                    dialog(arg2);
                }
            }
        });
    }

    /**
     * Item 0 toggles the cover flag through changeState, and item 1 removes the picture through
     * delete. The index is captured as a final value for the listener.
     */
    protected void dialog(final int arg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        String[] arrayPlanning = {"\u8bbe\u7f6e\u5c01\u9762", "\u5220\u9664"};
        builder.setTitle("\u8bf7\u9009\u62e9");
        builder.setItems(arrayPlanning, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case 0:
                        changeState(arg);
                        dialog.dismiss();
                        break;
                    case 1:
                        delete(arg);
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Keeps at most one cover flag set. Example: cover at 1, user picks 3 → element 1 becomes
     * false, element 3 is toggled to true, and lastPosition becomes 3. Picking the current cover
     * again clears it and then toggles it back to true, so it stays the cover.
     */
    public void changeState(int position) {
        Log.d(TAG, "position:"+position);
        Log.d(TAG, "lastPosition:"+lastPosition);
        Log.d(TAG, "mImage_bs:"+Bimp.mImage_bs.size());
        if(lastPosition != -1) {
            Bimp.mImage_bs.setElementAt(false, lastPosition); // 上次选中的item
        }
        Bimp.mImage_bs.setElementAt(!Bimp.mImage_bs.elementAt(position), position);
        lastPosition = position;
        adapter.update();
    }

    /**
     * Collects every deleted path for the life of the activity.
     */
    private List<String> del = new ArrayList<String>();

    /**
     * Removes the same index from drr, bmp and mImage_bs so the lists stay aligned. It decrements
     * max so that max == drr.size() still holds for the loading thread.
     */
    public void delete(int position) {
        String newStr = Bimp.drr.get(position);
        Bimp.drr.remove(position);
        Bimp.bmp.remove(position);
        // Cover index adjustment example: with the cover at 3 and index 1 deleted, lastPosition
        // becomes 2. Deleting the cover itself resets it to -1.
        if(Bimp.mImage_bs.get(position) == true) lastPosition = -1;
        else if(lastPosition > position) lastPosition--;
        Bimp.mImage_bs.remove(position);
        Bimp.max--;

        del.add(newStr);

        // Loops over every recorded path, not just the new one, so earlier deletions are attempted
        // again on each delete. ".jpg" is appended to each stored path.
        for(int i=0; i<del.size(); i++) {
            FileUtils.delFile(del.get(i)+".jpg");
        }

        adapter.update();
    }

    public String getString(String s) {
        String path = null;
        if (s == null) {
            path = "";
        } else {
            for (int i = s.length() - 1; i > 0; i--) {
                s.charAt(i);
            }
        }
        return path;
    }

    /**
     * Refreshes the grid when returning to this screen so pictures appended in onActivityResult
     * are shown.
     */
    @Override
    protected void onRestart() {
        adapter.update();
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap photo = null;
        if(TAKE_CAMERA_ID == requestCode) {
            if(Activity.RESULT_OK != resultCode) {
                return ;
            }
            if (null != cameraFile && cameraFile.exists()) {
                getCropImageIntent(Uri.fromFile(cameraFile));
            }
        }

        if(TAKE_GALLERY_ID == requestCode) {
            if(Activity.RESULT_OK != resultCode) {
                return ;
            }
            if (null != cropFile && cropFile.exists()) {
                photo = BitmapFactory.decodeFile(cropFile.getPath(), null);
            }
        }

        if(CROP_PICTURE == requestCode) {
            if(Activity.RESULT_OK != resultCode) {
                return ;
            }
            if (null != cropFile && cropFile.exists()) {
                photo = BitmapFactory.decodeFile(cropFile.getPath(), null);
            }
        }

        if(null == photo) {
            return ;
        } else {
            // max is incremented together with drr so max == drr.size() still holds. Otherwise the
            // loading thread would decode drr.get(max) and add a second bitmap for this picture.
            // The new picture starts without the cover flag.
            Bimp.drr.add(path);
            Bimp.bmp.add(photo);
            Bimp.max++;
            Bimp.mImage_bs.add(false);
        }
    }

    /**
     * Scales width and height by independent factors, so the aspect ratio is not kept. Example:
     * 450x280 to 65x105 uses factors 0.144 and 0.375.
     */
    private Bitmap setImageSize(Bitmap mBitmap, int sWidth, int sHeight) {
        int bmpWidth = mBitmap.getWidth();
        int bmpHeight = mBitmap.getHeight();

        float scaleWidth = (float) sWidth/bmpWidth;
        float scaleHeight = (float) sHeight/bmpHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizeBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);
        return resizeBitmap;
    }

    /**
     * Replaces any existing file and writes a quality-100 JPEG through an in-memory buffer. An
     * IOException is only logged, so the caller still records the path.
     */
    private void saveImage(Bitmap image, String path) {
        File tempDir = new File(SD_CARD_TEMP_DIR);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        File file = new File(path);
        if(file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] photoBytes = baos.toByteArray();
                fos.write(photoBytes);

            } finally {
                fos.close();
                baos.close();
            }
        } catch(IOException e) {
            Log.e(TAG, "\u4fdd\u5b58\u56fe\u7247\u5931\u8d25", e);
        }
    }

    /**
     * The dialog is built once and cached in the dialog field. Later calls return the same
     * instance. It uses a light-themed context.
     */
    private AlertDialog getSelectDialog() {
        if(null != dialog) {
            return dialog;
        } else {
            Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
            String cancel = "\u53d6\u6d88";
            String[] choices = {"\u9a6c\u4e0a\u62cd\u7167 ", "\u76f8\u518c\u9009\u62e9"};
            ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);
            AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
            builder.setTitle("\u8bf7\u9009\u62e9");
            // -1 means no row is preselected. The dialog is dismissed before the camera or gallery
            // is launched.
            builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switch (which) {
                        case 0:
                            doTakePhoto(); // 打开相机
                            break;
                        case 1:
                            doPickPhotoFromGallery(); // 从相册中选择
                            break;
                    }
                }
            });
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
        }
        return dialog;
    }

    /**
     * Shared with onActivityResult, which checks cameraFile after a camera result and cropFile
     * after a gallery or crop result.
     */
    private File cameraFile;
    private File cropFile;

    /**
     * Requires external storage. The fixed capture file is deleted first so that the exists()
     * check in onActivityResult reflects the new capture.
     */
    private void doTakePhoto() {
        if (CommonUtils.isExitsSdcard()) {
            path = SD_CARD_IMAGE_N;
            File tempDir = new File(SD_CARD_TEMP_DIR);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            cameraFile = new File(path);
            if(cameraFile.exists()) {
                cameraFile.delete();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, TAKE_CAMERA_ID);
            overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
        } else {
            Toast.makeText(getApplicationContext(), "SD\u5361\u4e0d\u5b58\u5728\uff0c\u4e0d\u80fd\u62cd\u7167", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the picker to crop to a 45:28 aspect at 450x280 and write the result to cropFile. Each
     * call gets a fresh time-suffixed path.
     */
    private void doPickPhotoFromGallery() {
        path = SD_CARD_IMAGE_L+System.currentTimeMillis()+".jpg";
        File tempDir = new File(SD_CARD_TEMP_DIR);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        cropFile = new File(path);
        if(cropFile.exists()) {
            cropFile.delete();
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 45);
        intent.putExtra("aspectY", 28);
        intent.putExtra("outputX", 450);
        intent.putExtra("outputY", 280);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, TAKE_GALLERY_ID);
        overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
    }

    /**
     * Sends the captured photo to the system crop action with the same 45:28, 450x280 settings.
     * The output goes to a new cropFile whose path replaces the camera path in path.
     */
    public void getCropImageIntent(Uri photoUri) {
        path = SD_CARD_IMAGE_L+System.currentTimeMillis()+".jpg";
        File tempDir = new File(SD_CARD_TEMP_DIR);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        cropFile = new File(path);
        if(cropFile.exists()) {
            cropFile.delete();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 45);
        intent.putExtra("aspectY", 28);
        intent.putExtra("outputX", 450);
        intent.putExtra("outputY", 280);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        startActivityForResult(intent, CROP_PICTURE);
    }

    /**
     * Reads Bimp directly instead of keeping its own list, so any change to Bimp shows up after
     * notifyDataSetChanged.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;
        private boolean shape;
        public boolean isShape() { return shape; }
        public void setShape(boolean shape) { this.shape = shape; }

        public GridAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
        }
        /**
         * Starts the loading thread, which decodes any pending paths and then refreshes the grid.
         */
        public void update() {
            loading();
        }
        public int getCount() {
            return (Bimp.bmp.size() + 1);
        }
        public Object getItem(int arg0) {
            return null;
        }
        public long getItemId(int arg0) {
            return 0;
        }
        /**
         * Cells are recycled through ViewHolder. Every cell is made square from the screen width:
         * (w-60)/2 when w ≤ 320, otherwise (w-100)/2, so a 720-pixel screen gives 310 and a
         * 320-pixel screen gives 130.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.published_poster_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                holder.txtSelected = (TextView) convertView.findViewById(R.id.txtSelected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WindowManager manager =  (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;

            android.widget.RelativeLayout.LayoutParams linearParams = (android.widget.RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            if(width <= 320){
               linearParams.width = (width-60)/2;
            } else {
                linearParams.width = (width-100)/2;
            }
            linearParams.height = linearParams.width;
            holder.image.setLayoutParams(linearParams);

            // The trailing add cell shows the add icon and never a cover label.
            if (position == Bimp.bmp.size()) {
                holder.txtSelected.setVisibility(View.GONE);
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_addpic_unfocused));
            } else {
                holder.image.setImageBitmap(Bimp.bmp.get(position));
                // Only the picture whose cover flag is set shows the label, and the text is
                // cleared for all others because cells are reused.
                if(Bimp.mImage_bs.elementAt(position) == true) {
                    holder.txtSelected.setVisibility(View.VISIBLE);
                    holder.txtSelected.setText("\u5c01\u9762");
                } else {
                    holder.txtSelected.setVisibility(View.GONE);
                    holder.txtSelected.setText("");
                }
            }
            return convertView;
        }
        public class ViewHolder {
            public ImageView image;
            public TextView txtSelected;
        }

        /**
         * Created on the main thread in Init, so notifyDataSetChanged runs on the UI thread even
         * when the message comes from the loading thread.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Background loop that decodes each drr entry beyond max into bmp, one per pass, and posts
         * a refresh after each. It posts one final refresh and stops when max reaches drr.size().
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        if (Bimp.max == Bimp.drr.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            try {
                                String path = Bimp.drr.get(Bimp.max);
                                System.out.println(path);
                                Bitmap bm = Bimp.revitionImageSize(path);
                                Bimp.bmp.add(bm);
                                Bimp.max++;
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Fetches the activity's existing posters by posting memberId, the server key and activityId,
     * then replaces the contents of Bimp with them.
     */
    private class ActivityPosterTask extends AsyncTask<String, Integer, JSONObject> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", userId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair actId = new BasicNameValuePair("activityId", params[0]);

                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.1:8010/HuiHuiApple/ActivityPosterList.ashx",
                        uid, key, actId);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
            }
            return json;
        }

        protected void onPostExecute(final JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            // A null response means the request or the JSON parsing failed in doInBackground.
            if (null == response) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if(response.getBoolean("status")) {
                        JSONArray posterList = response.getJSONArray("ActivityPosterList");
                        // The shared lists are cleared before rebuilding, so pictures added
                        // earlier in this screen are dropped.
                        Bimp.drr.clear();
                        Bimp.bmp.clear();
                        Bimp.max = 0;
                        Bimp.mImage_bs.clear();
                        Bitmap photo;
                        Bimp.isFrontCover.clear();

                        for(int i=0; i<posterList.length(); i++) {
                            JSONObject poster = posterList.getJSONObject(i);
                            String imageUrl = poster.getString("BigPoster");
                            final String isFrontCover = poster.getString("IsFrontCover");

                            AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
                            ImageView iv = new ImageView(mActivity);
                            // Only a non-null bitmap returned right away is added. Posters without
                            // one are skipped in this pass.
                            photo = asyncImageLoader.loadBitmap(iv, imageUrl, new AsyncImageLoader.ImageCallBack() {
                                @Override
                                public void imageLoad(ImageView imageView, Bitmap bitmap) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                            if(null != photo) {
                                Bimp.bmp.add(photo);
                                // drr stores the local path that AsyncImageLoader.keptPath gives
                                // for the URL, so later steps can use it as a file path.
                                Bimp.drr.add(AsyncImageLoader.keptPath(imageUrl));
                                Bimp.max++;
                                if(isFrontCover.equals("1")) {
                                    Bimp.mImage_bs.add(true);
                                    // The cover index is taken from the server list position.
                                    lastPosition = i;
                                } else {
                                    Bimp.mImage_bs.add(false);
                                }
                            }
                        }
                        // If fewer bitmaps than posters were obtained, the whole task runs again,
                        // clearing and reloading. Example: 3 posters with 2 bitmaps → rerun.
                        // Otherwise the grid is refreshed.
                        if(null == Bimp.bmp || Bimp.bmp.size() < posterList.length()) {
                            Log.d(TAG, "111111");
                            new ActivityPosterTask().execute(actId);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uploads the prepared pictures. A wait dialog is shown before the request and dismissed when
     * it finishes.
     */
    private class ActivitySubmitTask extends AsyncTask<String, Integer, JSONObject> {

        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", userId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair actId = new BasicNameValuePair("activityId", params[0]);
                // Sends the picture count taken from drr, which matches the number of entries
                // added in the loop.
                NameValuePair picCount = new BasicNameValuePair("picCount", ""+Bimp.drr.size());

                List<NameValuePair> NameValuePairs = new ArrayList<NameValuePair>();
                List<Map<String, String>> files = new ArrayList<Map<String, String>>();

                // Field names are 1-based: picture i=0 gives IsFrontCover1, actBigUrl1, actMidUrl1
                // and actSmlUrl1, so two pictures give 2 flags and 6 file entries. The loop reads
                // isFrontCover, big, mid and sml, which the verify press filled in the same order.
                for (int i=0; i<Bimp.drr.size(); i++) {
                    NameValuePair IsFrontCover = new BasicNameValuePair("IsFrontCover"+(i+1), Bimp.isFrontCover.get(i));
                    NameValuePairs.add(IsFrontCover);

                    Map<String, String> bigfile = new HashMap<String, String>();
                    bigfile.put("name", "actBigUrl"+(i+1));
                    bigfile.put("path", Bimp.big.get(i));
                    files.add(bigfile);

                    Map<String, String> midfile = new HashMap<String, String>();
                    midfile.put("name", "actMidUrl"+(i+1));
                    midfile.put("path", Bimp.mid.get(i));
                    files.add(midfile);

                    Map<String, String> smlfile = new HashMap<String, String>();
                    smlfile.put("name", "actSmlUrl"+(i+1));
                    smlfile.put("path", Bimp.sml.get(i));
                    files.add(smlfile);
                }

                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.1:8010/HuiHuiApple/ActivityPosterAdd.ashx",
                        files, NameValuePairs, uid, key, actId, picCount);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
            }
            return json;
        }

        protected void onPostExecute(final JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (null == response) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    // On success it opens MyActivity when infokey is "Activity", otherwise
                    // MyJuhui. infokey must be non-null here because equals is called on it.
                    if(response.getBoolean("status")) {
                        if(infokey.equals("Activity")) {
                            IntentUtil.pushActivity(mActivity, MyActivity.class); // 按我发布的活动
                        } else {
                            IntentUtil.pushActivity(mActivity, MyJuhui.class); // 按我的聚会
                        }
                        // ExitApplication's exit runs after the next screen is pushed and before
                        // this activity finishes.
                        ExitApplication.getInstance().exit();
                        finish();
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
