/*
 * Shows the details of a scanned command message: afterViews parses the JSON string in
 * cmdMessage.extra, and each of gym name, operation, state and creation time that is present and
 * not JSON null fills its own row and makes it visible. Rows are only ever made visible here, so
 * any field that is missing keeps the visibility set by the layout. The back button simply closes
 * the screen.
 */
package com.zaltarex.sport;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltarex.sport.bean.CmdMessage;
import com.zaltarex.view.utils.TopBarUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_scanned)
public class ScannedActivity extends BaseActivity {

	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	
	@ViewById(R.id.companyWrapper)
	protected RelativeLayout companyWrapper;
	@ViewById(R.id.actionWrapper)
	protected RelativeLayout actionWrapper;
	@ViewById(R.id.statusWrapper)
	protected RelativeLayout statusWrapper;
	@ViewById(R.id.originalOwnerWrapper)
	protected RelativeLayout originalOwnerWrapper;
	@ViewById(R.id.timeWrapper)
	protected RelativeLayout timeWrapper;
	@ViewById(R.id.cardTypeWrapper)
	protected RelativeLayout cardTypeWrapper;
	@ViewById(R.id.validityWrapper)
	protected RelativeLayout validityWrapper;
	@ViewById(R.id.availableTimeWrapper)
	protected RelativeLayout availableTimeWrapper;
	
	@ViewById(R.id.companyLable)
	protected TextView companyLable;
	@ViewById(R.id.actionLabel)
	protected TextView actionLabel;
	@ViewById(R.id.statusLabel)
	protected TextView statusLabel;
	@ViewById(R.id.originalOwnerLabel)
	protected TextView originalOwnerLabel;
	@ViewById(R.id.timeLabel)
	protected TextView timeLabel;
	@ViewById(R.id.cardTypeLabel)
	protected TextView cardTypeLabel;
	@ViewById(R.id.validityLabel)
	protected TextView validityLabel;
	@ViewById(R.id.availableTimeLabel)
	protected TextView availableTimeLabel;
	
	@ViewById(R.id.company)
	protected TextView company;
	@ViewById(R.id.action)
	protected TextView action;
	@ViewById(R.id.status)
	protected TextView status;
	@ViewById(R.id.originalOwner)
	protected TextView originalOwner;
	@ViewById(R.id.time)
	protected TextView time;
	@ViewById(R.id.cardType)
	protected TextView cardType;
	@ViewById(R.id.validity)
	protected TextView validity;
	@ViewById(R.id.availableTime)
	protected TextView availableTime;
	
	/**
	 * Passed in through the starting intent; when it or its extra string is null, the screen shows
	 * only the top bar and the layout's default rows.
	 */
	@Extra
	protected CmdMessage cmdMessage;
	
    @AfterViews
    protected void afterViews(){
    	topbarRight.setVisibility(View.INVISIBLE);
    	topbarText.setText(R.string.title_scanned);
        TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
        
        if(cmdMessage != null){
        	String extra = cmdMessage.extra;
        	if(extra != null){
        		JsonParser parser = new JsonParser();
    	        JsonElement jelement = parser.parse(extra);
    	        JsonObject jobject = null;

    	        if(jelement != null){
    	            // getAsJsonObject expects the parsed extra to be a JSON object, since every
    	            // field below is looked up by key on it.
    	            jobject = jelement.getAsJsonObject();

    	        }
    	        
    	        if(jobject != null){
    	        	JsonElement jelement_gmtCreate = jobject.get("gmtCreate");
    	        	// Zero stands for "no creation time", so the time row stays hidden when the
    	        	// key is missing, JSON null or actually 0.
    	        	long gmtCreate = 0l;
    	        	if(jelement_gmtCreate != null && !jelement_gmtCreate.isJsonNull()){
                        gmtCreate = jelement_gmtCreate.getAsLong();
                    }
    	        	
    	        	JsonElement jelement_gymId = jobject.get("gymId");
    	        	if(jelement_gymId != null && !jelement_gymId.isJsonNull()){
    	        		jelement_gymId.getAsString();
                    }
    	        	
    	        	JsonElement jelement_gymName = jobject.get("gymName");
    	        	String gymName = null;
    	        	// Each field is null-checked both for a missing key and for an explicit JSON
    	        	// null, so either case leaves its row untouched.
    	        	if(jelement_gymName != null && !jelement_gymName.isJsonNull()){
    	        		gymName  = jelement_gymName.getAsString();
                    }
    	        	
    	        	JsonElement jelement_operation = jobject.get("operation");
                    String operation = null;
                    if(jelement_operation != null && !jelement_operation.isJsonNull()){
                        operation  = jelement_operation.getAsString();
                    }
                    
                    JsonElement jelement_state = jobject.get("state");
                    String state = null;
                    if(jelement_state != null && !jelement_state.isJsonNull()){
                        state  = jelement_state.getAsString();
                    }
                    
                    // Only the company, action, status and time rows are filled from this message;
                    // the other wrappers and labels declared above are not set in this class.
                    if(gymName != null){
                    	companyWrapper.setVisibility(View.VISIBLE);
                    	company.setText(gymName);
                    }
                    
                    if(operation != null){
                    	actionWrapper.setVisibility(View.VISIBLE);
                    	action.setText(operation);
                    }
                    
                    if(state != null){
                    	statusWrapper.setVisibility(View.VISIBLE);
                    	status.setText(state);
                    }
                    
                    if(gmtCreate != 0){
                    	// gmtCreate is treated as epoch milliseconds and shown in the device's
                    	// default time zone, for example "2000-01-01 12:00:00" style text.
                    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    	
                    	timeWrapper.setVisibility(View.VISIBLE);
                    	time.setText(df.format(new Date(gmtCreate)));
                    }
    	        }	
        	}
        }
       
    }
    
    @Click(R.id.back)
    protected void clickBack(View view){
        // Only closes this screen; no result is returned to the caller.
        finish();
    }

}
