/*
 * Sends HTTP requests to a JSON server and wraps each reply body in an HttpJsonResponse. doPost,
 * doGet and doPostPay share one lazily built, pooled Apache HttpClient from getHttpClient, while
 * doPostWithURLConnection opens its own HttpURLConnection per call. doPost, doGet and
 * doPostWithURLConnection add the app version as vc and the source platform as suc to each
 * request. The three methods on the pooled client catch every exception, log it and return null,
 * so their callers see null for network errors, a non-200 status, a missing body or a reply that
 * is not a JSON object.
 */
package com.jallenex.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CustomerHttpClinet {
    private static final String TAG = "CustomerHttpClinet";
    private static final String CHARSET = HTTP.UTF_8;
    /**
     * Shared client built by the first getHttpClient call and reused afterwards; it is only read
     * and written inside that synchronized method.
     */
    private static HttpClient customerHttpClient;

    private CustomerHttpClinet() {
    }

    /**
     * Builds the pooled client once under the class lock, so concurrent first calls cannot create
     * two pools. If building throws, a plain DefaultHttpClient with default settings is returned
     * but not stored, so the next call tries to build the pool again.
     */
    public static synchronized HttpClient getHttpClient() {

        if (null == customerHttpClient) {
            try {
                // The settings below allow up to 20 s to wait for a pooled connection, 5 minutes
                // to connect and 5 minutes of socket silence, and at most DEFAULT_MAX_CONNECTIONS
                // (20) connections per route and in total. Redirects are off, so a 3xx reply
                // reaches the callers as a non-200 failure.
                HttpParams params = new BasicHttpParams();
                // 设置一些基本参数
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, CHARSET);
                // With Expect: 100-continue a POST sends its headers first and waits for the
                // server to accept them before sending the body.
                HttpProtocolParams.setUseExpectContinue(params, true);

                // 从连接池中取连接的超时时间

                ConnManagerParams.setTimeout(params, 20 * 1000);
                // 连接超时
                HttpConnectionParams.setConnectionTimeout(params, 5 * 60 * 1000);
                // 请求超时
                HttpConnectionParams.setSoTimeout(params, 5 * 60 * 1000);
                // 设置最大连接数
                ConnManagerParams.setMaxConnectionsPerRoute(params,
                        new ConnPerRouteBean(DEFAULT_MAX_CONNECTIONS));
                // 设置最大连接数
                ConnManagerParams.setMaxTotalConnections(params,
                        DEFAULT_MAX_CONNECTIONS);
                // 是否启用Expect header
                HttpProtocolParams.setUseExpectContinue(params, true);
                // 是否启用过期检测连接
                HttpConnectionParams.setStaleCheckingEnabled(params, false);
                // 是否启用重定向支持
                HttpClientParams.setRedirecting(params, false);
                // TCP没有延迟
                HttpConnectionParams.setTcpNoDelay(params, true);

                // Maps http to plain sockets on port 80 and https to the default SSL socket
                // factory on port 443; a URL with any other scheme fails at execute and, in the
                // request methods, ends as null.
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                // 添加Http协议，HttpClient需要根据HTTP或HTTPS协议去生成对应的Scheme
                schemeRegistry.register(new Scheme("http", PlainSocketFactory
                        .getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https",
                        SSLSocketFactory.getSocketFactory(), 443));

                // 获得HttpClient
                ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params,
                        schemeRegistry);
                // ThreadSafeClientConnManager lets several threads share this one client, each
                // request leasing its own connection from the pool.
                customerHttpClient = new DefaultHttpClient(conMgr, params);

            } catch (Exception e) {
                e.printStackTrace();
                return new DefaultHttpClient();
            }
        }
        return customerHttpClient;
    }

    /**
     * Used only by doPostWithURLConnection, for both its connect and read timeouts: 5 × 60 × 1000
     * = 300000 ms.
     */
    private static final int DEFALUT_CONNECTION_TIMEOUT = 5 * 60 * 1000;
    /**
     * Caps both the per-route and the total connection count of the pool.
     */
    private static final int DEFAULT_MAX_CONNECTIONS = 20;

    /**
     * Form-encoded POST. It writes vc and suc into the caller's map before reading it, so the map
     * must be mutable and any caller values for those keys are replaced. Values that
     * StringUtils.isEmpty reports as empty are sent as empty strings; others as their trimmed
     * toString.
     */
    public static HttpJsonResponse doPost(String Url,Map<String, Object> params) {
        HttpJsonResponse response = null;
        try {
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            List<String> urlParams = new ArrayList<String>();
            String urlLog = Url;
            // 设置版本号，及来源平台
            params.put("vc", DeviceInfo.getAppVersion());
            params.put("suc", DeviceInfo.sourcce);
            for (Map.Entry<String, Object> entry : params.entrySet()) {

                String bnv = "";
                if (!StringUtils.isEmpty(entry.getValue())) {
                    bnv = entry.getValue().toString().trim();
                }
                urlLog += "&"+entry.getKey() + "=" + (StringUtils.isEmpty(entry.getValue()) ? "" : entry.getValue().toString().trim());
                BasicNameValuePair bn = new BasicNameValuePair(entry.getKey(), bnv);
                formparams.add(bn);
            }// 拼参数
            // UrlEncodedFormEntity percent-encodes names and values as UTF-8 and sets the
            // application/x-www-form-urlencoded content type.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, CHARSET);
            LogDebugUtil.i(TAG, Url);
            HttpPost request = new HttpPost(Url);
            request.setEntity(entity);
            HttpClient client = getHttpClient();
            HttpResponse httpResponse = client.execute(request);
            // Only status 200 is parsed; any other status, including other 2xx codes, leaves the
            // result null.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity resEntity = httpResponse.getEntity();
                // A 200 reply with no entity also returns null.
                if (resEntity == null) {
                    return response;
                }
                // 读返回数据
                String ReString = EntityUtils.toString(resEntity, CHARSET);
                JsonParser parser = new JsonParser();
                // Malformed JSON, or valid JSON that is not an object so that getAsJsonObject
                // throws, falls through to the final catch and gives null.
                JsonElement jelem = parser.parse(ReString);
                response = new HttpJsonResponse(jelem.getAsJsonObject());


            } else {
                LogDebugUtil.e(TAG, "请求失败");
                // Draining the body of a failed reply releases its connection back to the pool;
                // otherwise it stays leased and later requests can wait for a free one.
                if (httpResponse.getEntity() != null) httpResponse.getEntity().consumeContent();
            }
        } catch (UnsupportedEncodingException e) {
            LogDebugUtil.e(TAG, e.getMessage());
        } catch (ClientProtocolException e) {
            LogDebugUtil.e(TAG, e.getMessage());
        } catch (IOException e) {
            LogDebugUtil.e(TAG, e.getMessage());
        } catch (Exception e) {
            LogDebugUtil.e(TAG, e.getMessage());
        }
        return response;
    }

    /**
     * POSTs jsonstr unchanged as a UTF-8 body, without the vc and suc fields the other methods
     * add, and handles the reply the same way as doPost.
     */
    public static HttpJsonResponse doPostPay(String Url,String jsonstr){
        HttpJsonResponse response = null;
        try {
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            List<String> urlParams = new ArrayList<String>();

            StringEntity entity = new StringEntity(jsonstr,CHARSET);
            HttpPost request = new HttpPost(Url);
            request.setEntity(entity);
            HttpClient client = getHttpClient();
            HttpResponse httpResponse = client.execute(request);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity resEntity = httpResponse.getEntity();
                if (resEntity == null) {
                    return response;
                }
                // 读返回数据
                String ReString = EntityUtils.toString(resEntity, CHARSET);
                JsonParser parser = new JsonParser();
                JsonElement jelem = parser.parse(ReString);
                response = new HttpJsonResponse(jelem.getAsJsonObject());


            } else {
                LogDebugUtil.e(TAG, "请求失败");
                if (httpResponse.getEntity() != null) httpResponse.getEntity().consumeContent();
            }
        } catch (UnsupportedEncodingException e) {
            LogDebugUtil.e(TAG, e.getMessage());
        } catch (ClientProtocolException e) {
            LogDebugUtil.e(TAG, e.getMessage());
        } catch (IOException e) {
            LogDebugUtil.e(TAG, e.getMessage());
        } catch (Exception e) {
            LogDebugUtil.e(TAG, e.getMessage());
        }
        return response;
    }

    /**
     * Posts without the pooled client. Keys are written as given and values URL-encoded as UTF-8.
     * Entries with an empty key are skipped, and null values are sent as "".
     */
    public static HttpJsonResponse doPostWithURLConnection(String baseUrl, Map<String, Object> params) {
        HttpURLConnection conn = null;
        OutputStream os = null;
        BufferedReader br = null;
        HttpJsonResponse response = null;
        try {
            // Because vc and suc are always added with non-empty keys, the string is never empty
            // and the substring below always strips exactly one trailing '&'. Example: {vc=1.0,
            // suc=a, q=x y} gives vc=1.0&suc=a&q=x+y, in the map's iteration order.
            StringBuilder sbParams = new StringBuilder();
            // 设置版本号，及来源平台
            params.put("vc", DeviceInfo.getAppVersion());
            params.put("suc", DeviceInfo.sourcce);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                if (!StringUtils.isEmpty(key)) {
                    if (val == null) {
                        val = "";
                    }
                    String value = val.toString().trim();
                    sbParams.append(key).append("=").append(encode(value)).append("&");
                }
            }
            String str_params = sbParams.substring(0, sbParams.length() - 1);

            // A failure to connect, or an error status (400 and above) that makes getInputStream
            // throw, lands in the IOException catch and returns null.
            conn = (HttpURLConnection) new URL(baseUrl).openConnection();
            conn.setConnectTimeout(DEFALUT_CONNECTION_TIMEOUT);
            conn.setReadTimeout(DEFALUT_CONNECTION_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            byte[] bypes = str_params.getBytes();
            os = conn.getOutputStream();
            os.write(bypes);
            os.flush();
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder result = new StringBuilder();
            String line;
            // Lines are joined without their line breaks, which the JSON parser tolerates.
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            // An empty body is logged and returns null instead of being parsed.
            if (StringUtils.isEmpty(result)) {
                LogDebugUtil.e(TAG, "服务器没返回数据");
            } else {
                response = new HttpJsonResponse((JsonObject) new JsonParser().parse(result.toString()));
            }
        } catch (IOException e) {
            LogDebugUtil.e(TAG, e.getMessage());
        } finally {
        	// Each close is tried on its own with its failure ignored, so the connection is still
        	// disconnected if an earlier close throws.
        	if(br!=null){
        		try {
    				br.close();
    			} catch (IOException e) {
    			}
        	}
        	if(os!=null){
        		try {
    				os.close();
    			} catch (IOException e) {
    			}
        	}
        	if(conn!=null){
        		conn.disconnect();
        	}
        }
        return response;
    }
    
    
    /**
     * Returns "" for values StringUtils.isEmpty treats as empty, otherwise the UTF-8 form
     * encoding, in which a space becomes +. If UTF-8 were unsupported it falls back to the raw
     * text.
     */
    private static String encode(Object str) {
        String s = "";
        try {
            s = StringUtils.isEmpty(str) ? "" : URLEncoder.encode(str.toString(), HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            s = str.toString();
        }
        return s;
    }

    /**
     * GET with params appended to the query string; unlike the POST methods it leaves the caller's
     * map unchanged and puts vc and suc in the URL itself.
     */
    public static HttpJsonResponse doGet(String Url, Map<String, Object> params) {
        HttpJsonResponse response = null;
        try {

            String q = Url.replaceAll("([\\?|&])vc=", "$11=");
            // Adds ? or & depending on whether the URL already has a query, then vc, suc and a
            // trailing &; with an empty params map the final URL ends in that &.
            q += ((q.indexOf('?') >= 0) ? '&' : '?') + "vc=" + DeviceInfo.getAppVersion() + "&suc="
                    + DeviceInfo.sourcce + "&";
            // i counts the entries still to write so '&' goes between parameters but not after the
            // last: with three entries i is 3, 2, 1 and two separators are written.
            int i = params.size();
            StringBuilder sbd = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Keys go in as given; only the trimmed values are form-encoded.
                sbd.append(entry.getKey() + "=" + encode(StringUtils.isEmpty(entry.getValue()) ? "" : entry.getValue().toString().trim()));
                if (i != 1) {
                    sbd.append("&");// 拼参数
                }
                i--;
            }
            q = q + sbd.toString();
            HttpGet request = new HttpGet(q);
            LogDebugUtil.i(TAG, q);
            HttpClient client = getHttpClient();
            HttpResponse httpResponse = client.execute(request);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity resEntity = httpResponse.getEntity();
                if (resEntity == null) {
                    return response;
                }

                // 读返回数据
                String ReString = EntityUtils.toString(resEntity, CHARSET);
                JsonParser parser = new JsonParser();
                JsonElement jelem = parser.parse(ReString);
                response = new HttpJsonResponse(jelem.getAsJsonObject());
            } else {
                LogDebugUtil.e(TAG, "请求失败");
                if (httpResponse.getEntity() != null) httpResponse.getEntity().consumeContent();
            }
        } catch (UnsupportedEncodingException e) {
            LogDebugUtil.e(TAG, e.getMessage());
        } catch (ClientProtocolException e) {
            LogDebugUtil.e(TAG, e.getMessage());
        } catch (IOException e) {
            LogDebugUtil.e("CustomerHttpClinet", "doGet IOException " + e.getMessage());
        } catch (Exception e) {
            LogDebugUtil.e(TAG, e.getMessage());
        }
        return response;
    }

}
