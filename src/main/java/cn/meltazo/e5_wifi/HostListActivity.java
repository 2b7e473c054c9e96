/*
 * Builds a fixed list of 15 child-device rows, each with a head image, an editable name and a slip
 * switch, loading them from and saving them back to the PhotoTools records in listHead. Tapping a
 * head image toggles between the switch and a photo panel, which starts a camera capture or a
 * gallery pick through the parent activity. The static setResult and result forward activity
 * results to the InterResult callback made in onCreate, which sends picked or captured images to
 * CropImageActivity. It then shows and stores the cropped image for the row held in position.
 * Toggling a switch shows an uploading dialog and sends an on/off command that carries the row
 * number in hex.
 */
package cn.meltazo.e5_wifi;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.entity.ChildData;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.pic.CropImageActivity;
import cn.meltazo.e5_wifi.pic.FormatTools;
import cn.meltazo.e5_wifi.sqlite.HeadPhoto;
import cn.meltazo.e5_wifi.sqlite.PhotoTools;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.CGF;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.view.SlipButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HostListActivity extends BaseActivity {
    public static final String IMAGE_PATH = "e5_wifi";
    /**
     * Captured photos are written under e5_wifi/images/screenshots in external storage; these
     * paths are fixed once, when the class is loaded.
     */
    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    public static final File FILE_PIC_SCREENSHOT = new File(
            FILE_LOCAL, "images/screenshots");
    /**
     * Request codes that tell apart gallery, camera and crop results in the InterResult callback;
     * the permission request has its own code.
     */
    private static final int FLAG_CHOOSE_IMG = 5; // 相册选取
    private static final int FLAG_CHOOSE_PHONE = 6; // 拍照
    private static final int FLAG_MODIFY_FINISH = 7; // 修改结束
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;
    private LinearLayout listLinearZong;
    private ImageView hostlistImageMenu;
    private String TAG = "FittingSettingActivity";
    /**
     * Set by takePicture just before the camera starts and read again when the FLAG_CHOOSE_PHONE
     * result arrives, to rebuild the same file path.
     */
    private static String localTempImageFileName = ""; // 拍照名称
    /**
     * One holder per row in row order, cleared and refilled by linearListView, so a row index
     * reaches that row's views.
     */
    public static List<ViewHolder> list = new ArrayList<>();
    /**
     * Row whose head image was tapped last; the crop result is applied to this row.
     */
    int position = 0;
    /**
     * Read by index 0 to 14 in linearListView, so getAllPic must return at least 15 records or
     * building the rows throws.
     */
    private List<HeadPhoto> listHead = new ArrayList<>();
    public static List<ChildData> listChild = new ArrayList<>();
    /**
     * Stays null until onCreate runs; setResult checks for that, result does not.
     */
    static InterResult inter;
    /**
     * Zero-based index of the switch toggled last, set just before its command is sent.
     */
    public static int numSlip ;

    public interface InterResult {
        void result(int requestCode, int resultCode, Intent intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_list_e5wifi);

        // Views must be found before listeners are attached, and listHead must be loaded before
        // linearListView reads it.
        findViews();
        listener();
        listHead = PhotoTools.getAllPic();
        linearListView();
        inter = new InterResult() {
            @Override
            public void result(int requestCode, int resultCode, Intent data) {
                if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
                    if (data != null) {

                        // A URI with an authority is resolved through the content resolver to a
                        // file path; otherwise its path is used directly.
                        Uri uri = data.getData();
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            Cursor cursor = getContentResolver().query(uri,
                                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            // No cursor, no row or no DATA column means the image cannot be
                            // located, so cropping is abandoned.
                            if (null == cursor || !cursor.moveToFirst()
                                    || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
                                if (null != cursor) cursor.close();
                                Toast.makeText(CG.context, R.string.weizhaodaotupian, 1000).show();
                                return;
                            }
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();

                            Log.i(TAG, "path=" + path);
                            Intent intent = new Intent(HostListActivity.this,
                                    CropImageActivity.class);
                            intent.putExtra("path", path);

                            // Started through the parent activity, as the pick and capture were,
                            // so the crop result returns to the parent too.
                            getParent().startActivityForResult(intent, FLAG_MODIFY_FINISH);
                        } else {
                            Log.i(TAG, "path=" + uri.getPath());
                            Intent intent = new Intent(HostListActivity.this,
                                    CropImageActivity.class);
                            intent.putExtra("path", uri.getPath());
                            getParent().startActivityForResult(intent, FLAG_MODIFY_FINISH);
                        }

                    }
                } else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {

                    // The camera was told to write to this file through EXTRA_OUTPUT, so the path
                    // is rebuilt from the saved name and the returned intent is not read.
                    File temp = new File(FILE_PIC_SCREENSHOT,
                            localTempImageFileName);
                    Intent intent = new Intent(HostListActivity.this,
                            CropImageActivity.class);
                    intent.putExtra("path", temp.getAbsolutePath());

                    getParent().startActivityForResult(intent, FLAG_MODIFY_FINISH);

                } else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
                    if (data != null) {
                        // The crop activity returns a file path; the decoded bitmap is shown,
                        // turned into bytes, stored in the row's record and persisted, and then
                        // the photo panel gives way to the switch.
                        Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("path"));
                        list.get(position).image.setImageBitmap(bitmap);

                        listHead.get(position).setPhoto(FormatTools.getInstance().Bitmap2Bytes(bitmap));
                        PhotoTools.getUpdate(listHead.get(position));

                        list.get(position).itemLinearPhoto.setVisibility(View.GONE);
                        list.get(position).slip.setVisibility(View.VISIBLE);
                        System.out.println("position-->" + position);
                    }
                }
            }

        };


    }

    private void findViews() {
        listLinearZong = findViewById(R.id.listLinearZong);
        hostlistImageMenu = findViewById(R.id.hostlistImageMenu);
    }

    private void listener() {
        hostlistImageMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // Opens the left drawer through the drawer layout held statically by MainActivity.
                MainActivity.mDrawerLayout.openDrawer(Gravity.LEFT);

            }
        });
    }

    private void linearListView() {
        // Clearing first keeps holder indexes in line with row numbers when the rows are rebuilt.
        list.clear();
        // The row count is fixed at 15, matching the indexes into listHead.
        for (int i = 0; i < 15; i++) {
            View view = LayoutInflater.from(HostListActivity.this).inflate(R.layout.adapter_item_child_e5wifi, null);
            final LinearLayout layout = view.findViewById(R.id.itemChildLinearVisible);
            final LinearLayout linearPhoto = view.findViewById(R.id.itemLinearPhoto);
            final ImageView imageShot = view.findViewById(R.id.itemImageShot);
            final ImageView imagePhoto = view.findViewById(R.id.itemImagePhoto);
            linearPhoto.setVisibility(View.GONE);//默认隐藏
            final ImageView image = view.findViewById(R.id.itemImageHead);//头像
            // The tag records whether the photo panel is open; false matches the panel being
            // hidden above.
            image.setTag(false);
            if (listHead.get(i).getPhoto() != null) {
                image.setImageBitmap(FormatTools.getInstance().Bytes2Bitmap(listHead.get(i).getPhoto()));
            }

            final EditText edit = view.findViewById(R.id.itemEditName);//单行编辑器
            edit.setHint(getString(R.string.ziji) + " " + (i + 1));
            // The tag carries the row index, so the text watcher finds the record to update.
            edit.setTag(i);  //这里的SetTag 中的i 的值只是用来区分同一个edit


            if (listHead.get(i).getName() != null) {
                // The saved name is set before the text watcher is added, so loading it does not
                // write it back.
                edit.setText(listHead.get(i).getName());
            }

            final SlipButton slip = view.findViewById(R.id.itemSlip);//滑动按钮
            // The tag holds the row number as text, after CGF.getErLength; the switch listener
            // parses it back to an integer.
            slip.setTag(CGF.getErLength(i + 1 + ""));

            // Final copy of the loop index, so the click listener can store it in position.
            final int num = i;
            image.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    MainActivity.kongjianNum = 0;
                    // Each tap flips the tag and swaps the photo panel and the switch, so a second
                    // tap undoes the first.
                    boolean b = (boolean) image.getTag();
                    position = num;

                    if (b) {
                        image.setTag(false);
                        linearPhoto.setVisibility(View.GONE);
                        slip.setVisibility(View.VISIBLE);

                    } else {
                        image.setTag(true);
                        linearPhoto.setVisibility(View.VISIBLE);
                        slip.setVisibility(View.GONE);
                    }

                }
            });
            imageShot.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    MainActivity.kongjianNum = 0;
                    // The camera path is started only when external storage is mounted; otherwise
                    // the tap does nothing.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        autoObtainCameraPermission();
                    }
                }
            });
            imagePhoto.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    MainActivity.kongjianNum = 0;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Any image type may be picked; the result comes back as FLAG_CHOOSE_IMG.
                    getParent().startActivityForResult(intent, FLAG_CHOOSE_IMG);
                }
            });

            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString();
                    // Each edit writes the whole record at once, so the name is stored on every
                    // keystroke.
                    int num = (int) edit.getTag();  //取得传过来的参数，下标
                    listHead.get(num).setName(str);
                    PhotoTools.getUpdate(listHead.get(num));
                }
            });
            slip.SetOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void OnChanged(boolean CheckState) {
                    MainActivity.kongjianNum=2;
                    // The dialog waits at most CG.outTime, with MainActivity.callback2, for the
                    // device to answer.
                    MeltazoDialog.showUploading.show(CG.outTime,MainActivity.callback2);
                    String numButton = (String) slip.getTag();
                     // A tag that parses to 3 gives numSlip 2, the zero-based row index.
                     numSlip = Integer.parseInt(numButton) - 1;
                    if (CheckState) {
                        // The row number is sent in hex, padded by CGF.getErLength; row 12 gives
                        // "c" before padding. The last argument is "1" for on and "0" for off.
                        Net.getSend(SendData.getChildDevice(CG.ID, CG.deviceID, CGF.getErLength(Integer.toHexString(Integer.parseInt(numButton))), "1"));
                    } else {
                        Net.getSend(SendData.getChildDevice(CG.ID, CG.deviceID, CGF.getErLength(Integer.toHexString(Integer.parseInt(numButton))), "0"));
                    }


                }
            });


            ViewHolder holder = new ViewHolder();

            holder.itemChildLinearVisible = layout;
            holder.image = image;
            holder.itemImagePhoto = imagePhoto;
            holder.itemImageShot = imageShot;
            holder.itemLinearPhoto = linearPhoto;
            holder.slip = slip;

            list.add(holder);

            // Rows are appended to the container in loop order, so screen order matches list and
            // listHead indexes.
            listLinearZong.addView(view);
        }
    }

    /**
     * Ignores results that arrive before onCreate has created the callback.
     */
    public static void setResult(int requestCode, int resultCode, Intent intent) {
        if (inter != null)
            inter.result(requestCode, resultCode, intent);
    }

    /**
     * Calls the callback with no null check, so onCreate must have run first.
     */
    public static void result(int requestCode, int resultCode, Intent intent) {
        inter.result(requestCode, resultCode, intent);
    }

    /**
     * From Android 6.0 on, camera and storage access are asked for together at run time whenever
     * either is missing, and the outcome arrives in onRequestPermissionsResult; older versions
     * grant them at install, so the camera starts at once.
     */
    private void autoObtainCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, getString(R.string.permission_camera3), Toast.LENGTH_SHORT)
                            .show();
                }
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);
            } else {
                takePicture();
            }
        } else {
            takePicture();
        }
    }

    public static boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
            // Only the first result, the camera grant, decides whether the camera starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
		//提示用户需要相机权限
                Toast.makeText(this, getString(R.string.permission_camera1), Toast.LENGTH_SHORT)
                        .show();

            }

        }
    }

    /**
     * 拍照
     */
    private void takePicture() {
        if (hasSdcard()) {
            try {
                // The name is the current time in milliseconds plus ".png", so each capture gets
                // its own file.
                localTempImageFileName = String.valueOf((new Date()).getTime())
                        + ".png";
                // The folder is created on demand, so the camera app has somewhere to write.
                if (!FILE_PIC_SCREENSHOT.exists()) {
                    FILE_PIC_SCREENSHOT.mkdirs();
                }
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
                Uri u;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    u = FileProvider.getUriForFile(this, "com.meltazo.ox.fileprovider", f);
                } else {
                    u = Uri.fromFile(f);
                    //Uri.fromFile(f)为手机物理路径 如：file:///storage/emulated/0/Pictures/temp.jpg
                }
                intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                // The result arrives as FLAG_CHOOSE_PHONE through the parent activity.
                getParent().startActivityForResult(intent, FLAG_CHOOSE_PHONE);
            } catch (ActivityNotFoundException e) {
            }
        } else {
            Toast.makeText(this, getString(R.string.permission_camera2), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Holds the views of one row so that the result callback can update that row by its index in
     * list.
     */
    public class ViewHolder {
        public LinearLayout itemChildLinearVisible;
        public ImageView image;
        public EditText edit;
        public ImageView itemImageShot, itemImagePhoto;
        public LinearLayout itemLinearPhoto;
        public SlipButton slip;
    }


}
