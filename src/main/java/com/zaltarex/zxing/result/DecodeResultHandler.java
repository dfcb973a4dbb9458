/*
 * Routes decoded barcode text. If the text begins with the app's root URL and carries a type and
 * an id, it opens the user or gym profile screen with that id. Any other text opens the generic
 * result screen with the full content. It returns false only for a null result.
 */
package com.zaltarex.zxing.result;

import android.content.Context;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultMetadataType;
import com.zaltarex.sport.GymInfoActivity_;
import com.zaltarex.sport.UserInfoActivity_;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.zaltarex.http.action.Urls;

public class DecodeResultHandler {

    // 处理二维码扫描的返回结果
    public static boolean handleDecode(Context context, BarcodeFormat barcodeFormat,
                                    long time, Map<ResultMetadataType, Object> resultMetadata, CharSequence result) {

        if (result == null) {
            return false;
        }

        String strResult = result.toString();
        //判断是否为本应用的二维码，若是直接打开用户或场馆页面
        if(strResult.startsWith(Urls.URL_ROOT_ADDRESS)){
            // The greedy groups take everything between "type=" and the last "&id=", then
            // everything after that; for example "...?type=gym&id=12" gives type gym and id 12.
            String reg = "type=(.*)&id=(.*)",type,id;
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(strResult);

            if(matcher.find()&&matcher.groupCount()==2){
                type=matcher.group(1);
                id=matcher.group(2);
                // An empty id or an unknown type falls through to the generic result screen below.
                if(!TextUtils.isEmpty(id)){
                    if("user".equals(type)){
                        UserInfoActivity_.intent(context).extra("userId",id).start();
                        return true;
                    }else if("gym".equals(type)){
                        GymInfoActivity_.intent(context).extra("gymId",id).start();
                        return true;
                    }
                }
            }
        }

        DecodeResultActivity_.intent(context).extra("content",strResult).start();
        return true;
    }
}
