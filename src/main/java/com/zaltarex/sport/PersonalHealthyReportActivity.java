/*
 * Builds a health report for the user returned by ZKApplication.getUser_2, filled in once after
 * the views are bound. initPersonalData reads weight, height, age and sex, then uses SportModel to
 * derive BMI, body-fat rate, ideal weight, the gap to it and a calorie target. It rounds these
 * through AppUtil.roundOff and writes each into its TextView. getGroomSportType turns the rounded
 * BMI into a suggested training focus. A random pick chooses one of four equipment suggestions
 * with a tinted icon, so that part can differ on each visit.
 */
package com.zaltarex.sport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.transformations.CircleTransformation;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.model.SportModel;
import com.zaltarex.utils.AppUtil;
import com.zaltarex.view.CircleImageView;
import com.zaltarex.view.utils.TopBarUtil;

import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import com.zaltarex.http.action.Urls;

@EActivity(R.layout.activity_personal_healthy_report)
public class PersonalHealthyReportActivity extends Activity {

    @ViewById(R.id.isOverWeight)
    protected TextView isOverWeight;

    @ViewById(R.id.iv_personal_healthy_report_headIcon)
    protected CircleImageView iv_personal_healthy_report_headIcon;

    @ViewById(R.id.personalIcon)
    protected ImageView personalIcon;

    @ViewById(R.id.topbarLeft)
    protected ImageView topbarLeft;

    @ViewById(R.id.topbarRight)
    protected ImageView topbarRight;

    @ViewById(R.id.topbarText)
    protected TextView topbarText;

    @ViewById(R.id.tv_personal_bfr)
    protected TextView tv_personal_bfr;

    @ViewById(R.id.tv_personal_bmi)
    protected TextView tv_personal_bmi;

    @ViewById(R.id.tv_personal_healthy_bike)
    protected TextView tv_personal_healthy_bike;

    @ViewById(R.id.tv_personal_healthy_kcal)
    protected TextView tv_personal_healthy_kcal;

    @ViewById(R.id.tv_personal_ibw)
    protected TextView tv_personal_ibw;

    @ViewById(R.id.tv_personal_nibw)
    protected TextView tv_personal_nibw;

    @ViewById(R.id.tv_personal_shape)
    protected TextView tv_personal_shape;

    @ViewById(R.id.tv_personal_sport_type)
    protected TextView tv_personal_sport_type;

    @ViewById(R.id.tv_personal_weight)
    protected TextView tv_personal_weight;

    @AfterViews
    protected void afterView() {
        initPersonalData();
    }

    private void initPersonalData() {
        User user = ZKApplication.getUser_2();
        this.topbarText.setText(String.valueOf(user.userName) + "的健康报告");
        TopBarUtil.setTopbarIcon(this, this.topbarLeft, R.drawable.top_bar_back);
        // Visibility 8 hides the right top-bar button entirely.
        this.topbarRight.setVisibility(8);
        float weight = user.weight.floatValue();
        float height = user.height;
        int age = user.age.intValue();
        String Sweight = String.valueOf(user.weight);
        String Sheight = String.valueOf(user.height);
        float bmi = SportModel.bmi(weight, height);
        float bmi2 = AppUtil.roundOff(bmi, 1);
        // Sex code for SportModel: 1 for "M", 2 for "F", 0 for any other value.
        int sex = 0;
        if (user.sex.equals("M")) {
            sex = 1;
        } else if (user.sex.equals("F")) {
            sex = 2;
        }
        // Body fat is computed from the rounded BMI, not the raw one, so it matches the BMI shown.
        float bfr = SportModel.fat(bmi2, age, sex);
        float bfr2 = AppUtil.roundOff(bfr, 1);
        float ibw = AppUtil.roundOff(SportModel.targetWeight(height), 1);
        float nibw = 0.0f;
        // nibw is the gap to ideal weight as a positive number, and the label says which side the
        // user is on. Weight 70 with ideal 65.2 gives 4.8 and the heavier label, while weight 60
        // gives 5.2 and the lighter label. Only an exact float match gives 0 and the normal label.
        if (ibw < user.weight.floatValue()) {
            nibw = user.weight.floatValue() - ibw;
            this.isOverWeight.setText("偏重");
        } else if (ibw == user.weight.floatValue()) {
            nibw = user.weight.floatValue() - ibw;
            this.isOverWeight.setText("正常");
        } else {
            nibw = ibw - user.weight.floatValue();
            this.isOverWeight.setText("偏轻");
        }
        // The head image is the download URL base plus headIcon, cropped to a circle.
        Glide.with((Activity) this).load(Urls.DOWNLOAD_IMG + user.headIcon).transform(new CircleTransformation(this)).into(this.iv_personal_healthy_report_headIcon);
        // light grey (0xFFCCCCCC)
        this.iv_personal_healthy_report_headIcon.setBackgroundColor(-3355444);
        float nibw2 = AppUtil.roundOff(nibw, 1);
        this.tv_personal_bfr.setText(String.valueOf(String.valueOf(bfr2)) + "%");
        // Weight is shown as the raw value's string, without rounding.
        this.tv_personal_weight.setText(Sweight);
        this.tv_personal_bmi.setText(String.valueOf(bmi2));
        this.tv_personal_shape.setText(AppUtil.getBmiStatus(this, bmi2));
        this.tv_personal_ibw.setText(String.valueOf(ibw));
        this.tv_personal_ibw.setText(String.valueOf(ibw));
        this.tv_personal_nibw.setText(String.valueOf(nibw2));
        this.tv_personal_sport_type.setText(getGroomSportType(bmi2));
        // The calorie target uses the raw weight, height, age and sex code, and is rounded only
        // for display.
        this.tv_personal_healthy_kcal.setText(String.valueOf(AppUtil.roundOff(SportModel.targetCalorie(weight, height, age, sex), 1)));
        Random rand = new Random();
        // nextInt(4) gives 0 to 3, one per case below, so the default branch is never taken. Each
        // case returns after setting its text and icon.
        int randNum = rand.nextInt(4);
        switch (randNum) {
            case 0:
                this.tv_personal_healthy_bike.setText("动感单车");
                // Decodes the type icon and applies the same colour filter as the other cases;
                // SRC_ATOP tints only the icon's opaque pixels.
                Bitmap btIcon = BitmapFactory.decodeResource(getResources(), SportModel.getTypeIcon(1));
                Drawable drawable = new BitmapDrawable(getResources(), btIcon);
                drawable.setColorFilter(-7078259, PorterDuff.Mode.SRC_ATOP);
                this.personalIcon.setImageDrawable(drawable);
                return;
            case 1:
                this.tv_personal_healthy_bike.setText("踏步机");
                Bitmap btIcon2 = BitmapFactory.decodeResource(getResources(), SportModel.getTypeIcon(3));
                Drawable drawable2 = new BitmapDrawable(getResources(), btIcon2);
                drawable2.setColorFilter(-7078259, PorterDuff.Mode.SRC_ATOP);
                this.personalIcon.setImageDrawable(drawable2);
                return;
            case 2:
                this.tv_personal_healthy_bike.setText("跑步机");
                Bitmap btIcon3 = BitmapFactory.decodeResource(getResources(), SportModel.getTypeIcon(18));
                Drawable drawable3 = new BitmapDrawable(getResources(), btIcon3);
                drawable3.setColorFilter(-7078259, PorterDuff.Mode.SRC_ATOP);
                this.personalIcon.setImageDrawable(drawable3);
                return;
            case 3:
                this.tv_personal_healthy_bike.setText("线上操课");
                Bitmap btIcon4 = BitmapFactory.decodeResource(getResources(), SportModel.getTypeIcon(20));
                Drawable drawable4 = new BitmapDrawable(getResources(), btIcon4);
                drawable4.setColorFilter(-7078259, PorterDuff.Mode.SRC_ATOP);
                this.personalIcon.setImageDrawable(drawable4);
                return;
            default:
                return;
        }
    }

    @Click({R.id.topbarLeft})
    protected void clickTopbarLeft(View v) {
        finish();
    }

    /**
     * Maps BMI to a suggested focus. Below 18.5, from 18.5 up to 24.9, and 24.9 or more each get
     * their own title; for example, 24.9 falls in the last band. The initial title is returned
     * only when no comparison holds, as with NaN.
     */
    private String getGroomSportType(float bmi) {
        String title = "美体塑形";
        if (bmi < 18.5f) {
            title = "增重美体";
        } else if (bmi >= 18.5f && bmi < 24.9f) {
            title = "有氧燃脂";
        } else if (bmi >= 24.9f) {
            title = "疯狂减脂";
        }
        return title;
    }
}
