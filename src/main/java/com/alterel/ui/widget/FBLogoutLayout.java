/*
 * Shows a Facebook login button with an optional profile icon and name label, both hidden until a
 * login state is supplied. setData either uses the name and picture it is given or, when no name
 * is given and the current access token is valid, fetches the name with an asynchronous Graph "me"
 * request and builds a picture URL from the token. The button gets a LogoutCallback built with
 * this layout, and onLogoutSuccess hides the profile views. Each button click sends a
 * LoginClickReport recording whether a valid token existed at that moment.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.bitmapcache.AppIconImageView;
import com.alterel.security.util.DebugLog;
import com.alterel.ui.boost.report.LoginClickReport;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.widget.LoginButton;
import com.speed.boost.booster.R;

import org.json.JSONObject;

public class FBLogoutLayout extends RelativeLayout implements View.OnClickListener{
    private Context context;
    private LoginButton loginButton;
    private AppIconImageView personalIcon;
    private TextView personalCenterText;


    public FBLogoutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.fb_logout_layout,this);
        personalIcon=(AppIconImageView)findViewById(R.id.personal_icon);
        personalCenterText=(TextView)findViewById(R.id.personal_center_tv);
        personalCenterText.setVisibility(View.GONE);//默认不显示
        personalIcon.setVisibility(View.GONE);
        loginButton = (LoginButton)findViewById(R.id.personal_center_btn);
        loginButton.setOnClickListener(this);
        loginButton.setLogoutCallback(new LogoutCallback(this));
    }
    /**
     * Hides the name label and icon through the same path as a logged-out setData call.
     */
    final void onLogoutSuccess() {
        DebugLog.log("logout success");
        updateProfileView(false, null, null);
    }
    public void setData(boolean isLogIn, String name, String picture){
      // An empty name means the caller's login flag is ignored and the token decides; with no
      // token or an expired one, the views are left as they are.
      if(TextUtils.isEmpty(name)) {
          AccessToken token = AccessToken.getCurrentAccessToken();
          final boolean isLoggedIn = (token != null && !token.isExpired());
          if (isLoggedIn) {
              // The token goes into the query string and type=large selects the large picture; the
              // URL is built before the request, so the callback can capture it.
              final String picStr = "https://graph.facebook.com/me/picture?access_token=" + token.getToken() + "&type=large";
              GraphRequest req = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
                  @Override
                  public void onCompleted(JSONObject object, GraphResponse response) {
                      // If the response has no JSON object, the name stays null, but the views are
                      // still shown with the picture.
                      String name = null;
                      if (object != null) {
                          name = object.optString("name");
                      }
                      updateProfileView(true, name, picStr);
                  }
              });
              GraphRequest.executeBatchAsync(req);
          }
      } else if(isLogIn) {
              updateProfileView(true, name, picture);
      } else {
              updateProfileView(false, null, null);
          }
    }

    /**
     * Hiding leaves the old text and image in the views; only showing replaces them.
     */
    final void updateProfileView(boolean show, String name, String pictureUrlStr){
        if (show){
            personalCenterText.setText(name);
            personalCenterText.setVisibility(View.VISIBLE);
            personalIcon.setVisibility(VISIBLE);
            personalIcon.build(pictureUrlStr, 0, true);

        }else{
            personalCenterText.setVisibility(GONE);
            personalIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.personal_center_btn:
                LoginClickReport logoutStatic = new LoginClickReport();
                logoutStatic.setSource((byte)11);
                // The status is 2 when a valid token exists at click time and 1 otherwise, while
                // the source is always 11.
                AccessToken token = AccessToken.getCurrentAccessToken();
                final boolean isLoggedIn = (token != null && !token.isExpired());
                if(isLoggedIn){
                    logoutStatic.setStatus((byte) 2);
                }else{
                    logoutStatic.setStatus((byte) 1);
                }
                logoutStatic.report();
                break;
        }
    }
}
