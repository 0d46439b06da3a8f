/*
 * Posts a form-encoded string to a URL and turns the outcome into an integer status reported
 * through a callback. report drives the call: it stores the URL and callback in inherited fields,
 * signals a start state, and runs postData. It then signals a final state carrying the status, the
 * inherited extraCode and, on failure, the inherited errorMessage that postData fills from caught
 * exceptions. postData maps every outcome to a code, and report treats only 1000 as success.
 */
package com.cmcm.sdk.http;

import android.text.TextUtils;

import com.cmcm.sdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class HttpPoster extends Reporter {
    protected StringBuilder buffer = null;

    /**
     * Returns true only when postData yields 1000. A null sUrl returns false without touching the
     * callback. Any exception thrown inside the try, including one from the callback, is reported
     * as a final state with status 1017.
     */
    public boolean report(String sUrl, String requestType, Reporter.Callback callback,
            String param) {
        boolean ret = false;
        url = sUrl;

        if (sUrl != null) {
            this.callback = callback;
            try {
                this.callback.onStateChanged(1, 1000, 0, null);

                int status;

                LogUtils.debug("sUrl: "+sUrl+" \nparam: "+param);
                // 调用网络接口发送数据
                errorMessage = null;
                // errorMessage is cleared just before this call, so a message from an earlier call
                // is not sent along with this call's failure.
                status = this.postData(sUrl, param);
                LogUtils.debug("========上报结果====："+status);
                if (status != 1000) {
                    this.callback.onStateChanged(3, status, extraCode, errorMessage);
                } else {
                    ret = true;
                    this.callback.onStateChanged(3, status, extraCode, null);
                }
            } catch (Exception e) {
                LogUtils.debug("========上报异常====："+e.getMessage());
                this.callback.onStateChanged(3, 1017, extraCode, null);
            }
        }

        return ret;
    }

    /**
     * A null param gives 1001 without opening a connection. Failures map by exception type:
     * unknown host gives 1011, socket timeout 1019, other I/O 1020, and anything else, such as an
     * unparsable JSON body, 1010. The two specific catches must stay before IOException because
     * both are its subclasses.
     */
    protected int postData(String sUrl, String param) {
        int ret = 0;

        if (param == null) {
            ret = 1001;
        } else {
            HttpURLConnection httpurlconnection = null;
            InputStream iputStream = null;

            try {
                URL u = new URL(sUrl);

                httpurlconnection = (HttpURLConnection) u.openConnection();
                httpurlconnection.setConnectTimeout(30000);
                httpurlconnection.setReadTimeout(30000);
                httpurlconnection.setUseCaches(false);
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoOutput(true);
                httpurlconnection.setRequestProperty("Charset", "UTF-8");
                httpurlconnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                DataOutputStream localDataOutputStream = new DataOutputStream(
                        httpurlconnection.getOutputStream());

                // writeBytes keeps only the low byte of each char, so param must already be ASCII,
                // for example URL-encoded.
                localDataOutputStream.writeBytes(param);
                localDataOutputStream.flush();
                localDataOutputStream.close();

                // For HTTP error statuses getInputStream throws an IOException, so those responses
                // end as 1020 and never reach the status checks below.
                iputStream = httpurlconnection.getInputStream();
                if (iputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(iputStream));

                    String result = "";
                    String line = "";

                    // Lines are joined without separators, which does not affect JSON parsing.
                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;
                    }

                    bufferedReader.close();
                    // 获取返回结果
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObj = new JSONObject(result);
                        // optInt yields 0 when "code" is missing or not numeric, so a JSON object
                        // without it counts as success (1000). Any other code gives 2000; for
                        // example {"code":3} becomes 2000.
                        int retCode = jsonObj.optInt("code");

                        if (retCode == 0) {
                            ret = 1000;
                        } else {
                            ret = 2000;
                        }
                    } else {
                        // With an empty body the HTTP status decides: 200 through 299 gives 1000,
                        // and anything else gives 2000.
                        int statusCode = httpurlconnection.getResponseCode();

                        if (statusCode >= 200 && statusCode < 300) {
                            ret = 1000;
                        } else {
                            ret = 2000;
                        }
                    }
                } else {
                    int statusCode = httpurlconnection.getResponseCode();

                    if (statusCode >= 200 && statusCode < 300) {
                        ret = 1000;
                    } else {
                        ret = 2000;
                    }
                }
            } catch (UnknownHostException e) {
                errorMessage = e.getMessage();
                ret = 1011;
            } catch (SocketTimeoutException se) {
                errorMessage = se.getMessage();
                ret = 1019;
            } catch (IOException ie) {
                errorMessage = ie.getMessage();
                ret = 1020;
            } catch (Exception ex) {
                errorMessage = ex.getMessage();
                ret = 1010;
            } finally {
                // Closing the stream and disconnecting run on every path, and close failures are
                // ignored.
                if (iputStream != null) {
                    try {
                        iputStream.close();
                    } catch (IOException ioex) {

                    }
                }

                if (httpurlconnection != null) {
                    httpurlconnection.disconnect();
                }
            }

        }

        return ret;
    }
}
