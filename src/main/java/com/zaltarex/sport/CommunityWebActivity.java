/*
 * Shows one web page in a BridgeWebView under a top bar and registers three native handlers the
 * page can call by name. submitFromWeb logs the data and replies with a fixed string. addFriend
 * sends a friend request through UserAction and toasts the server outcome. toNoteDetail opens the
 * note detail screen for a Note carried in the payload. onActivityResult hands a picked file URI
 * to the pending upload callback held in mUploadMessage.
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.bean.Note;
import com.zaltarex.sport.bean.User;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import com.zaltarex.http.action.Urls;

@EActivity(R.layout.activity_communityweb)
public class CommunityWebActivity extends BaseActivity{
	private final String TAG = "CommunityWebActivity";
    @ViewById(R.id.topbarLeft)
    protected ImageView topbarLeft;
    @ViewById(R.id.topbarRight)
    protected ImageView topbarRight;
    @ViewById(R.id.topbarText)
    protected TextView topbarText;
    @ViewById(R.id.webView)
    protected BridgeWebView webView;
    /**
     * Pending upload callback; onActivityResult answers it at most once and then clears it, and
     * while it is null results are dropped.
     */
    ValueCallback<Uri> mUploadMessage;
    /**
     * Request code 0, shared by pickFile and the check in onActivityResult.
     */
    int   RESULT_CODE = 0;
    
    @AfterViews
    protected void afterViews(){
    	topbarRight.setVisibility(View.INVISIBLE);
    	topbarText.setText("帖子");
    	webView.setDefaultHandler(new DefaultHandler());
        // The two- and three-argument openFileChooser forms both delegate to the one-argument
        // form.
        webView.setWebChromeClient(new WebChromeClient(){
             public void openFileChooser(ValueCallback<Uri> uploadMsg) {
             }

             public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ){
                 openFileChooser( uploadMsg );
             }

    		@Override
    		public void openFileChooser(ValueCallback<Uri> uploadMsg,
    				String AcceptType, String capture) {
                openFileChooser( uploadMsg );
    		}
         });  
        
        webView.loadUrl(Urls.URL_ROOT + "action/actioning.html?id=1456300298214040801");
        webView.registerHandler("submitFromWeb", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				Log.i(TAG, "handler = submitFromWeb, data from web = " + data);
                // The reply is the same fixed text whatever the page sent.
                function.onCallBack("submitFromWeb exe, response data 中文 from Java");
			}
            
        });
        
        webView.registerHandler("addFriend", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
			      System.out.println("addFriend data--->"+data);
			  // With null data nothing is sent and the page gets no reply.
			  if(data!=null){
				  Gson gson=new Gson();
				  // The payload must be JSON that Gson maps onto User; only userId is used.
				  User user= gson.fromJson(data, User.class);
				  UserAction userAction=new UserAction(CommunityWebActivity.this);
				  // The request is asynchronous, and the "ok" reply below is sent at once, so it
				  // confirms receipt only; the outcome reaches the user as a toast.
				  userAction.addFriend(user.userId, new Request.OnResultListener<Boolean>() {
						
						@Override
						public void onResult(int action, ServerError error, Boolean result, Object... arg3) {
							// Action 1 is the success path, where a null result counts as failure;
							// on other actions only error codes 1011 and 1012 produce a toast.
							if(action==1){
								boolean isSuccess=result==null?false:result.booleanValue();
								if(isSuccess){
									Toast.makeText(CommunityWebActivity.this, R.string.invite_message_send_success, Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(CommunityWebActivity.this, R.string.invite_message_send_failuer, Toast.LENGTH_SHORT).show();
								}
							}else{
								if(error!=null){
									if(error.code==1011){//已经邀请
										Toast.makeText(CommunityWebActivity.this, R.string.invite_message_send_repeat, Toast.LENGTH_SHORT).show();
									}else if(error.code==1012){
										Toast.makeText(CommunityWebActivity.this, R.string.invite_message_already_friend, Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					});
				  function.onCallBack("ok");
			  }
			}
            
        });
        webView.registerHandler("toNoteDetail", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				System.out.println("toNoteDetail data--------------->"+data);
				if(data!=null){
					try {
						JsonParser jp = new JsonParser();
				        // The payload is parsed twice: it must be an object whose "note" member is
				        // a string holding Note JSON, such as {"note":"{...}"}; any parse failure
				        // lands in the catch below, and no screen opens.
				        JsonElement je = jp.parse(data);
				        JsonObject juser = je.getAsJsonObject();
				        JsonElement enote = juser == null ? null : juser.get("note");
				        String strNote=enote!=null?enote.getAsString():null;
					    Gson gson = new Gson();
						Note note= gson.fromJson(strNote, Note.class);
						if(note!=null){
							// Launched with request code 123, which onActivityResult does not
							// match, so nothing there acts on this result.
							CommunityDetailActivty_.intent(CommunityWebActivity.this).extra("note", note).startForResult(123);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
            
        });
    }
    
    private void pickFile() {
            Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // Asks any app able to return an image, using RESULT_CODE as the request code.
            chooserIntent.setType("image/*");
            startActivityForResult(chooserIntent, RESULT_CODE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RESULT_CODE) {
            if (null == mUploadMessage)
                return;
            // A cancel or missing intent yields null, which is still delivered so the pending
            // request gets an answer.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so a later result cannot reach the same callback twice.
            mUploadMessage = null;
        }
    }
}
