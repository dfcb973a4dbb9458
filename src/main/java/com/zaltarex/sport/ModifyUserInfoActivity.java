/*
 * Lets the signed-in user edit their profile and send it to the server. afterViews fills the views
 * from the cached user and asks for camera permission. The sex, age, height and weight pickers
 * write their choice back into the text views and into ageI, heightF and weightF, which also set
 * each picker's starting position. On save, clickSave may send the address first; updateUser then
 * builds a User from the displayed text, uploads it with the head image file, logs in again,
 * stores the weight and closes the screen. Every exit path must dismiss the loading dialog that
 * clickSave shows.
 */
package com.zaltarex.sport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.transformations.CircleTransformation;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UpdateUserAction;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;
import com.zaltarex.view.PhotoImageView;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.widget.PopupList;
import com.zaltarex.widget.wheel.WheelChooseDialog;
import com.zaltarex.widget.wheel.WheelChooseDoubleDialog;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import com.zaltarex.http.action.Urls;

@EActivity(R.layout.activity_modify_userinfo)
public class ModifyUserInfoActivity extends BaseActivity {
    @ViewById(R.id.top_bar)
    protected FrameLayout topbar;
    @ViewById(R.id.topbarLeft)
    protected ImageView topbarLeft;
    @ViewById(R.id.topbarRight)
    protected Button topbarRight;
    @ViewById(R.id.topbarText)
    protected TextView topbarText;
    @ViewById(R.id.topbarLine)
    protected ImageView topbarLine;
    @ViewById(R.id.head1)
    protected ImageView head1;
    @ViewById(R.id.head)
    protected PhotoImageView head;
    @ViewById(R.id.btnHead)
    protected Button btnHead;


    @ViewById(R.id.nickName)
    protected EditText nickName;
    @ViewById(R.id.btnNickName)
    protected Button btnNickName;


    @ViewById(R.id.location)
    protected TextView location;
    @ViewById(R.id.btnLocation)
    protected Button btnLocation;

    @ViewById(R.id.sex)
    protected TextView sex;
    @ViewById(R.id.btnSex)
    protected Button btnSex;
    @ViewById(R.id.dropSex)
    protected ImageView dropSex;
    /**
     * Localized labels for the two sex values. updateUser compares the shown text against them to
     * pick "M" or "F", so they must be loaded before any save.
     */
    private String sexMale;
    private String sexFemale;

    @ViewById(R.id.age)
    protected TextView age;
    @ViewById(R.id.btnAge)
    protected Button btnAge;
    @ViewById(R.id.dropAge)
    protected ImageView dropAge;
    /**
     * Localized age unit, appended after the number on screen and stripped again before parsing in
     * updateUser.
     */
    private String ageSuffix;

    /**
     * Current age in years. afterViews sets it from the cached user, and clickAge uses it to place
     * the wheel and updates it after a pick.
     */
    int ageI;



    @ViewById(R.id.height)
    protected TextView height;
    @ViewById(R.id.btnHeight)
    protected Button btnHeight;
    @ViewById(R.id.dropHeight)
    protected ImageView dropHeight;

    /**
     * Height in whole centimetres, used to position the height wheel. afterViews truncates the
     * cached float, so 172.8 becomes 172.
     */
    int heightF;


    @ViewById(R.id.weight)
    protected TextView weight;
    @ViewById(R.id.btnWeight)
    protected Button btnWeight;
    @ViewById(R.id.dropWeight)
    protected ImageView dropWeight;

    /**
     * Weight in kilograms with one decimal. clickWeight splits it into a whole-number wheel and a
     * tenths wheel.
     */
    float weightF;

    /**
     * Request code passed to startActivityForResult for the location picker and matched in
     * onActivityResult.
     */
    public static final int RESOULT_CODE_LOCATION = 1;
    /**
     * Set only when the location picker returns a name; clickSave then sends the address update
     * before the profile update.
     */
    private boolean isLocationChange = false;

    @AfterViews
    protected void afterViews() {
        topbarText.setText(R.string.title_modify_userinfo);
        TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
        topbarLine.setVisibility(View.INVISIBLE);
        topbarRight.setText("完成");

        sexFemale = getString(R.string.sex_female);
        sexMale = getString(R.string.sex_male);
        ageSuffix = getString(R.string.unit_age);

        // With no cached user the fields stay empty, and ageI, heightF and weightF keep 0.
        User user = ZKApplication.getUser_2();
        if(user != null) {

            Glide.with(this)
                    .load(Urls.DOWNLOAD_IMG + user.headIcon)
                    .transform(new CircleTransformation(this))
                    .into(head1);
            nickName.setText(user.userName);
            location.setText(user.address);
            // Any value other than "M" or "F" shows an empty sex field, and updateUser then leaves
            // sex unset.
            if ("M".equals(user.sex)) {
                sex.setText(sexMale);
            } else {
                if ("F".equals(user.sex)) {
                    sex.setText(sexFemale);
                } else {
                    sex.setText("");
                }
            }
            ageI = user.age;
            age.setText(user.age + ageSuffix);
            heightF = (int) (user.height).floatValue();
            weightF = user.weight;
            // Height and weight are shown by concatenating the stored numbers, so 175.0 gives
            // "175.0cm". updateUser strips the unit and parses the number back with Float.valueOf.
            height.setText(user.height + "cm");
            weight.setText(user.weight + "kg");
        }
        locationpermission();
    }

    /**
     * 更新用户信息
     */
    private void updateUser() {
        // 更新用户信息
        UpdateUserAction action = new UpdateUserAction(this);
        // A fresh User takes the identity fields from the cached user plus whatever the form
        // holds. Any field that fails to parse keeps the value the new User started with.
        User user = new User();
        user.phone = ZKApplication.getUser_2().phone;
        user.userId= ZKApplication.getUser_2().userId;
        user.userPassword = ZKApplication.getUser_2().userPassword;
        // An empty nickname aborts the save with a toast. dismiss is needed because clickSave has
        // already shown the loading dialog.
        if(!nickName.getText().toString().equals("")){
            user.userName = nickName.getText().toString();
        }else{
            Toast.makeText(this,R.string.nickname_must_not_empty,Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }
        // The limit counts Java chars, so an 11-character nickname is rejected even though it
        // passed the empty check.
        if(nickName.getText().toString().length()>10){
            Toast.makeText(this,"昵称长度不能大于"+10,Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        // If the text matches neither label, sex is not set on the outgoing user.
        if (sex.getText().equals(sexMale)) {
            user.sex = "M";
        }
        if (sex.getText().equals(sexFemale)) {
            user.sex = "F";
        }
        String ageString = age.getText().toString();
        // Removing the unit turns "30" plus ageSuffix into "30". Text that still fails
        // Integer.valueOf is logged, and age stays unset.
        ageString = ageString.replace(ageSuffix, "");
        if (!ageString.equals("")) {
            try {
                user.age = Integer.valueOf(ageString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String heightString = height.getText().toString();
        heightString = heightString.replace("cm", "");
        if (!heightString.equals("")) {
            try {
                user.height = Float.valueOf(heightString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String weightString = weight.getText().toString();
        weightString = weightString.replace("kg", "");
        if (!weightString.equals("")) {

            try {
                user.weight = Float.valueOf(weightString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Uploads the file name held by head together with user. On status 1 it logs in again with
        // the same phone and password to get the server's copy.
        action.updateUser(head.getFileName(), user, new Request.OnResultListener<String>() {


            @Override
            public void onResult(int status, ServerError error, final String result, Object... objects) {
                if (status == 1) {// 修改成功
                    UserAction action = new UserAction(getApplicationContext());
                    // The outer user is sent to login. Inside the listener, the parameter user
                    // shadows it; this is the server's result, and its userId and weight are the
                    // ones saved.
                    action.login(user, new Request.OnResultListener<User>() {
                        @Override
                        public void onResult(int i, ServerError serverError, User user, Object... objects) {
                            if (i == 1) {
                                SportDao mSportDao = DaoFactory.createSportDao(ModifyUserInfoActivity.this,user.userId);
                                // Stores the returned weight in the per-user SportDao before the
                                // screen closes.
                                mSportDao.saveOrUpdateWeightByTypeAndDate(user.userId,user.weight);
                                ModifyUserInfoActivity.this.finish();
                            } else if (i == -1) {
                                Toast.makeText(ModifyUserInfoActivity.this, serverError.info, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ModifyUserInfoActivity.this,R.string.modify_failure, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }else{
                    Toast.makeText(ModifyUserInfoActivity.this,R.string.modify_failure, Toast.LENGTH_SHORT).show();
                }
                // Runs as soon as login has been started, so the dialog closes before the login
                // result arrives.
                dismiss();
            }
        });
    }

    @Click(R.id.topbarRight)
    protected void clickSave(View view) {
        // The dialog shown here is closed by each failure branch below or inside updateUser.
        show(true,getResources().getString(R.string.loading));
        // Address changes go first. updateUser runs only when that call returns 1, so a failed
        // address update skips the profile update.
        if(isLocationChange){
            UpdateUserAction action = new UpdateUserAction(this);
            action.updateAddress(new Request.OnResultListener<String>() {
                @Override
                public void onResult(int i, ServerError serverError, String s, Object... objects) {
                    if (i == 1) {// 修改成功
                        updateUser();
                    } else if (i == -1) {
                        Toast.makeText(ModifyUserInfoActivity.this, serverError.info, Toast.LENGTH_SHORT).show();
                        dismiss();
                    } else {
                        Toast.makeText(ModifyUserInfoActivity.this,R.string.modify_failure, Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
            });
        }else{
            updateUser();
        }


    }

    @Click(R.id.topbarLeft)
    protected void clickBack(View view) {
        finish();
    }

    @Click(R.id.btnHead)
    protected void clickHead(View view) {
        // Passes the tap to head so the photo view runs its own click behaviour.
        head.performClick();
    }

    @Click(R.id.btnLocation)
    protected void clickLocation(View view) {
        Intent intent = new Intent(this, ChooseLocationActivity_.class);
        startActivityForResult(intent, RESOULT_CODE_LOCATION);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful location result with a non-null name marks the location as changed.
        // Every other result goes to head.onActivityResult, including a cancelled location pick.
        if (requestCode == RESOULT_CODE_LOCATION && resultCode == Activity.RESULT_OK) {
            String locationName = data.getStringExtra("locationName");
            if (locationName != null) {
                isLocationChange = true;
                location.setText(locationName);
            }
        } else {
            head.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Click(R.id.btnSex)
    protected void clickSex(View view) {
        // Offers female then male in a popup anchored to the tapped button and as wide as it; the
        // chosen title is copied into sex.
        PopupList list = new PopupList(this);

        final ArrayList<String> ss = new ArrayList<String>();
        ss.add(sexFemale);
        ss.add(sexMale);
        list.setTextSize(13);
        list.setItemHeight(42, 2);
        list.setTextGravity(Gravity.CENTER);


        list.setList(ss);
        list.setWidth(false, view.getWidth());
        list.show(view, 1);

        list.setOnMenuItemClickListener(new PopupList.OnMenuItemClickListener() {
            @Override
            public void onOptionsItemSelected(PopupList.MenuItem item) {
                sex.setText(item.getTitle());
            }
        });
    }

    @Click(R.id.btnAge)
    protected void clickAge(View view) {
        // The wheel lists ages 5 to 64 and starts at ageI minus 5. Age 30 selects index 25, and a
        // pick at index 25 stores 30 back.
        final WheelChooseDialog dialog = new WheelChooseDialog(this);
        String[] intArr = new String[60];
        for (int i = 0; i < intArr.length; i++) {
            intArr[i] = String.valueOf(5 + i);
        }
        dialog.setTitleStr("选择年龄");
        dialog.setData(intArr);
        int d = 5;
        dialog.setPosition(ageI - d);
        dialog.setOnItemChooseListener(new WheelChooseDialog.OnItemChooseListener() {
            @Override
            public void onItemChoose(int position) {
                ageI = position + 5;
                age.setText(ageI + ageSuffix);
            }
        });
        dialog.show();

    }

    @Click(R.id.btnHeight)
    protected void clickHeight(View view) {
        // Lists heights from 90 to 209 cm, each labelled "cm". heightF 175 starts at index 85, and
        // a pick at index i stores 90 + i.
        final WheelChooseDialog dialog = new WheelChooseDialog(this);
        String[] intArr = new String[120];
        for (int i = 0; i < intArr.length; i++) {
            int z = 90;
            intArr[i] = String.valueOf(z + i) + "cm";
        }
        dialog.setTitleStr("选择身高");
        dialog.setData(intArr);
        int m = 90;
        dialog.setPosition(heightF - m);
        dialog.setOnItemChooseListener(new WheelChooseDialog.OnItemChooseListener() {
            @Override
            public void onItemChoose(int position) {
                heightF = position + 90;
                height.setText(heightF + "cm");
            }
        });
        dialog.show();

    }

    @Click(R.id.btnWeight)
    protected void clickWeight(View view) {
        // Two wheels: whole kilograms from 30 to 149, and tenths from 0 to 9.
        final WheelChooseDoubleDialog dialog = new WheelChooseDoubleDialog(this);
        String[] intArr = new String[120];
        for (int i = 0; i < intArr.length; i++) {
            intArr[i] = String.valueOf(i + 30);
        }
        dialog.setTitleStr("选择体重");
        dialog.setData(intArr);
        int b = 30;
        dialog.setPosition((int) weightF - b);

        String intArr2[] = new String[10];
        for (int i = 0; i < intArr2.length; i++) {
            intArr2[i] = String.valueOf(i) + " kg";
        }
        // Tenths digit of weightF. For 65.5, 655 % 10 = 5, and the first wheel starts at 65 - 30 =
        // 35, so a pick of (35, 5) rebuilds 30 + 35 + 0.5 = 65.5.
        int a = (int) ((weightF * 10) % 10);
        dialog.setDataNext(intArr2);
        dialog.setPositionNext(a);

        dialog.setOnItemChooseListener(new WheelChooseDoubleDialog.OnItemChooseListener() {
            @Override
            public void onItemChoose(int position, int positionNext) {

                // The stored weight comes from both wheel positions; the text view shows the float
                // with a "kg" suffix for updateUser to parse.
                weightF = position + 30 + positionNext * 0.1f;
                weight.setText(weightF + "kg");
            }
        });
        dialog.show();

    }

    public static final int PERMISSIONS_REQUEST_CAMERA = 0;

    /**
     * Requests camera permission only when it is missing and no rationale is due. When a rationale
     * is due, nothing is requested.
     */
    private void locationpermission() {

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_CAMERA);
            }
        }
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {

                    int grantResult = grantResults[0];
                }
                break;
            }
        }
    }
}
