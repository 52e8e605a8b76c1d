/*
 * Wraps HTTP networking in static helpers: a lazily built, shared Apache HttpClient serves plain
 * GET text fetches, multipart posts to two microblog endpoints, user-info lookups and profile
 * updates, while bitmap and audio downloads open their own HttpURLConnection. The only shared
 * state is the static client, which getHttpClient creates with a thread-safe pool of at most five
 * connections, 4-second connect and read timeouts, and redirects turned off. Failures are mostly
 * printed and turned into null, an empty string or false rather than thrown. shutDown closes the
 * pool and clears the field, so the next request builds a fresh client.
 */
package com.cn.alsalia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;

import com.cn.alsalia.data.UserData;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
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
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetOperator {
	/**
	 * Created on first use by getHttpClient and cleared by shutDown; every Apache-based request in
	 * this class runs through this one instance.
	 */
	private static HttpClient client;

	/**
	 * Runs under the class lock, so two threads making their first request at the same moment
	 * cannot build two pools; later calls return the same instance.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (client == null) {
			HttpParams params = new BasicHttpParams();

			// A request waits at most 1 second to lease a pooled connection, then up to 4 seconds
			// to connect and 4 seconds per socket read before it fails with an IOException.
			ConnManagerParams.setTimeout(params, 1000);
			HttpConnectionParams.setConnectionTimeout(params, 4000);
			HttpConnectionParams.setSoTimeout(params, 4000);

			// Five per route and five in total means at most five requests through this client
			// hold connections at once; a sixth waits up to the 1-second lease timeout above.
			ConnPerRouteBean connManagerParam = new ConnPerRouteBean(5);
			ConnManagerParams.setMaxConnectionsPerRoute(params, connManagerParam);
			ConnManagerParams.setMaxTotalConnections(params, 5);
			HttpProtocolParams.setUseExpectContinue(params, true);
			// With stale checking off, the pool does not probe an idle connection before reusing
			// it.
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			// Redirects are not followed, so a 3xx reaches callers as a non-200 status; doGet then
			// returns null for it.
			HttpClientParams.setRedirecting(params, false);

			String userAgent = "alsalia";
			HttpProtocolParams.setUserAgent(params, userAgent);

			HttpConnectionParams.setTcpNoDelay(params, true);
			HttpConnectionParams.setSocketBufferSize(params, 4096);

			// Plain sockets serve port 80 and the default SSL factory serves 443;
			// ThreadSafeClientConnManager lets the single client serve requests from several
			// threads.
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);

			client = new DefaultHttpClient(manager, params);
		}
		return client;
	}

	/**
	 * Returns the whole body decoded as UTF-8, null for any non-200 status, or an empty string
	 * when execute or the read throws, because the builder is still returned after a caught
	 * exception. Synchronized on the class, so only one doGet of either overload runs at a time.
	 */
	public static synchronized String doGet(String url) {
		StringBuilder stringBuilder = new StringBuilder();
		InputStream in = null;
		HttpResponse response;

		HttpGet request = new HttpGet(url);
		try {
			response = getHttpClient().execute(request);
			int responseCode = response.getStatusLine().getStatusCode();

			if (responseCode != HttpStatus.SC_OK) {
				return null;
			}

			HttpEntity entity = response.getEntity();
			in = entity.getContent();

			// readLine strips line terminators, so a body of "a\nb" comes back as "ab".
			BufferedReader buffer = new BufferedReader(new InputStreamReader(in, "utf-8"));
			String line = "";
			while ((line = buffer.readLine()) != null) {
				stringBuilder.append(line);
			}
			buffer.close();
			// Once the body is fully read, consumeContent hands the connection back to the pool.
			entity.consumeContent();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(in != null){
					in.close();
				}
				// The finally block also covers the early null return and caught exceptions, so
				// the connection is not left leased when the body was never read.
				request.abort();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Fetches each URL in order with one reused HttpGet and returns an array parallel to urls:
	 * ret[i] holds the body of urls[i], or an empty string when that response was not 200 or its
	 * request threw. A failure on one URL does not stop the rest. URI.create throws an unchecked
	 * exception for a null or malformed element, and this method does not catch it.
	 */
	public static synchronized String[] doGet(String[] urls) {
		StringBuilder stringBuilder = new StringBuilder();
		String ret[] = new String[urls.length];
		InputStream in = null;
		HttpResponse response;

		HttpGet request = new HttpGet();
		for(int i = 0;i < urls.length;i++){
			try {
				// Clears the shared builder so text from the previous URL cannot spill into this
				// slot.
				stringBuilder.replace(0, stringBuilder.length(), "");
				
				String url = urls[i];				
				// One request object can serve every URL because each response is consumed before
				// the next execute; setURI points it at the next address.
				request.setURI(URI.create(url));
				response = getHttpClient().execute(request);
				int responseCode = response.getStatusLine().getStatusCode();
	
				if (responseCode != HttpStatus.SC_OK) {
					// The unread body would keep the pooled connection leased.
					EntityUtils.consume(response.getEntity());
					continue;
				}
	
				HttpEntity entity = response.getEntity();
				in = entity.getContent();
	
				BufferedReader buffer = new BufferedReader(new InputStreamReader(in, "utf-8"));
				String line = "";
				while ((line = buffer.readLine()) != null) {
					stringBuilder.append(line);
				}
				buffer.close();
				entity.consumeContent();
	
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				try {
					if(in != null)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs after a success, after the continue and after a caught exception alike, so
				// every index gets a value; e.g. urls {A, B} with B answering 404 gives {bodyOfA,
				// ""}.
				ret[i] = stringBuilder.toString();
			}
		}
		request.abort();
		return ret;
	}


	/**
	 * Downloads an image and decodes it with the options from CommonTools.getBitmapOptions;
	 * returns null when the status is not 200, the URL is malformed, the connection fails, or
	 * decodeStream cannot make a bitmap from the bytes. Only a 4-second connect timeout is set
	 * here; the read has none.
	 */
	public static Bitmap getBitmapFromNet(String url) {
		Bitmap bitmap = null;
		InputStream in = null;
		HttpURLConnection conn = null;

		try {
			URL mURL = new URL(url);
			conn = (HttpURLConnection) mURL.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(4000);
			conn.connect();

			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();
				// decodeStream writes any padding the image declares into this Rect; nothing reads
				// it afterwards.
				Rect outPadding = new Rect(0,0,0,0);
				BitmapFactory.Options bmOptions = CommonTools
						.getBitmapOptions();
				bitmap = BitmapFactory.decodeStream(in, outPadding, bmOptions);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Streams the body of urlStr into the internal file fileName through
	 * FileOperator.saveFile2Internal and returns that call's result; false when the status is not
	 * 200 or an exception was caught.
	 */
	public static boolean getAudioFromNet(String urlStr, String fileName,
	                                      Context context) {
		boolean result = false;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(4000);
			conn.connect();

			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();
				result = FileOperator.saveFile2Internal(fileName, in, context);
			}
		} catch (MalformedURLException e) {
			// On failure this asks FileOperator to delete fileName, which may already hold bytes
			// from an interrupted save.
			FileOperator.deleteOneFileInInternal(fileName);
			e.printStackTrace();
		} catch (IOException e) {
			FileOperator.deleteOneFileInInternal(fileName);
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	
	/**
	 * Sends text and a PNG as a multipart form, reading the access token through the SDK's
	 * Util.getSharePersistent. Returns the server's "error" string, or the exception message when
	 * encoding or I/O fails; a body with no "error" key throws a JSONException that is ignored, so
	 * null stands for success, and any body that is not JSON gives null as well.
	 */
	public static String post2sina(String url, String msg, byte[] picArray, Context context) {
		String errorMsg = null;
		JSONObject jsonObj;
		MultipartEntity reqEntity = null;
		HttpPost request = new HttpPost(url);

		try {
			reqEntity = new MultipartEntity();
			reqEntity.addPart("source", new StringBody("YOUR_SINA_APP_KEY"));
			reqEntity.addPart(
					"access_token",
					new StringBody(URLEncoder.encode(Util.getSharePersistent(context,
							"SINA_ACCESS_TOKEN"), HTTP.UTF_8)));
			// Token and status are URL-encoded before going into plain text parts, so the server
			// receives percent-encoded text; e.g. a space arrives as "+".
			reqEntity.addPart("status", new StringBody(URLEncoder.encode(msg, HTTP.UTF_8)));
			reqEntity.addPart("visible", new StringBody("0"));
			reqEntity.addPart("pic", new ByteArrayBody(picArray, "png",
					"\u6765\u81ea\u7231\u5361\u5fae\u53e3\u8bed.png"));
			request.setEntity(reqEntity);

			HttpResponse response = getHttpClient().execute(request);
			// The body is read as UTF-8 whatever the status code, so non-200 responses also go to
			// the JSON parse.
			String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			
			jsonObj = new JSONObject(result);
			errorMsg = jsonObj.getString("error");
		} catch (JSONException e) {
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			errorMsg = e.getMessage();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			errorMsg = e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			errorMsg = e.getMessage();
		} finally {
			try {
				if (reqEntity != null)
					reqEntity.consumeContent();
				
				// abort runs on every path, including after exceptions, so no connection stays
				// leased once the method returns.
				request.abort();
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return errorMsg;
	}

	/**
	 * Posts content and a PNG together with the app key, access token, open id and client IP read
	 * through the SDK's Util. Returns "msg" when "error_code" is non-zero and null when it is
	 * zero; a missing "error_code" or a body that is not JSON throws a JSONException, which is
	 * ignored and also gives null. Encoding and I/O errors return the exception message.
	 */
	public static String post2tencentMicroBlog(String url, String msg, byte[] picArray,
	                                           Context context) {
		String errorMsg = null;
		JSONObject jsonObj;
		MultipartEntity reqEntity = null;
		HttpPost request = new HttpPost(url);

		try {
			reqEntity = new MultipartEntity();
			reqEntity.addPart("format", new StringBody("json"));
			// Unlike post2sina, the message goes in as a UTF-8 StringBody without URL-encoding, so
			// the server gets the raw text.
			FormBodyPart formBodyPart = new FormBodyPart("content",
					new StringBody(msg, Charset.forName(HTTP.UTF_8)));
			reqEntity.addPart(formBodyPart);
			reqEntity.addPart("oauth_version", new StringBody("2.a"));
			reqEntity.addPart("scope", new StringBody("all"));
			reqEntity.addPart("clientip", new StringBody(Util.getLocalIPAddress(context)));
			reqEntity.addPart("oauth_consumer_key", new StringBody(Util.getConfig().getProperty(
					"APP_KEY")));
			reqEntity.addPart("access_token", new StringBody(Util.getSharePersistent(context,
					"ACCESS_TOKEN")));
			reqEntity.addPart("openid", new StringBody(Util.getSharePersistent(context,
					"OPEN_ID")));
			reqEntity.addPart("pic", new ByteArrayBody(picArray, "png",
					"\u6765\u81ea\u7231\u5361\u5fae\u53e3\u8bed.png"));

			request.setEntity(reqEntity);

			HttpResponse response = getHttpClient().execute(request);
			reqEntity.consumeContent();

			String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			jsonObj = new JSONObject(result);
			if (jsonObj.getInt("error_code") != 0) 
				errorMsg = jsonObj.getString("msg");
		} catch (JSONException e) {
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			errorMsg = e.getMessage();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			errorMsg = e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			errorMsg = e.getMessage();
		} finally {
			try {
				if (reqEntity != null)
					reqEntity.consumeContent();
				
				request.abort();
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return errorMsg;
	}
	
    /**
     * Returns data.name from the JSON when the status is 200 and "ret" is 0; null for any other
     * status, a non-zero ret, an I/O failure or a body lacking those keys. The entity is consumed
     * on both branches, which releases the pooled connection.
     */
    public static String getTencentMicroBlogUserInfo(String url) {
        String name = null;
        JSONObject jsonObj = null;
        HttpGet request = new HttpGet(url);
        try {
            HttpResponse response = getHttpClient().execute(request);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                name = null;
                EntityUtils.consume(response.getEntity());
            }else {
                String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                jsonObj = new JSONObject(result);
                int retCode = jsonObj.getInt("ret");
                if (retCode == 0) {
                	JSONObject userInfoJson = jsonObj.getJSONObject("data");
                    name = userInfoJson.getString("name");
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
        
    }
    
    /**
     * Returns "uid" from a 200 JSON response, or null for other statuses, I/O errors or a missing
     * key; getString turns a numeric uid into text, e.g. 123 becomes "123".
     */
    public static String getSinaMicroBlogUserID(String url) {
        String userID = null;
        JSONObject jsonObj = null;
        HttpGet request = new HttpGet(url);
        try {
            HttpResponse response = getHttpClient().execute(request);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            	userID = null;
            	EntityUtils.consume(response.getEntity());
            }else {
                String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                jsonObj = new JSONObject(result);
                userID = jsonObj.getString("uid");
            }
        } 
        catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(JSONException e){
        	
        }
        return userID;
    }
    
    /**
     * Picks the portrait-only post or the full profile post; both return the raw response body, or
     * null when the request fails.
     */
    public static String updateUserInfo(UserData data, String url, boolean isOnlyPortrait) {
        return (isOnlyPortrait)?updateUserPortraitOnlyNetOperation(data, url) : updateAllUserInfoNetOperation(data, url);
    }
    
    /**
     * Builds a multipart profile update: the portrait under "files[0]" when it exists and is not
     * recycled, then command, user id and photo name, then nickname, sex and birthday where set.
     * The photo name is the user id plus ".png" and is sent even when no image part is attached;
     * e.g. user "42" gives "42.png". Returns the body whatever the status, or null on failure.
     */
    private static String updateAllUserInfoNetOperation(UserData data, String url) {
        String result = null;
        HttpPost request = new HttpPost(url);
        MultipartEntity reqEntity = new MultipartEntity();
        
        try {
            Bitmap bitmap = data.getPortrait();
            String imageName = data.getUserID() + ".png";
            if (bitmap != null && !bitmap.isRecycled()) {
                byte[] bitmapData = CommonTools.bitmap2array(bitmap);
                reqEntity.addPart("files[0]", new ByteArrayBody(bitmapData, "png", imageName));
            }
            
            reqEntity.addPart("cmd", new StringBody("updateuserinfo_ext"));
            reqEntity.addPart("userid", new StringBody(data.getUserID()));
            reqEntity.addPart("headphotoname", new StringBody(imageName));
            // A null or empty nickname is left out instead of sent blank; a present one is
            // URL-encoded as UTF-8.
            if (!TextUtils.isEmpty(data.getNickName())) {
                reqEntity.addPart("nickname", new StringBody(URLEncoder.encode(data.getNickName(),
                        HTTP.UTF_8)));
            }
            int sex = data.getSex();
            // -1: undefined, 1: male, 2: female
            if (sex != -1) {
                // Codes 1 and 2 each send a fixed URL-encoded string; any other value, such as 0
                // or 3, adds no "sex" part at all.
                if (sex == 1) {
                    reqEntity.addPart("sex", new StringBody(
                            URLEncoder.encode("\u7537", "UTF-8"))); 
                }else if (sex == 2) {
                    reqEntity.addPart("sex", new StringBody(
                            URLEncoder.encode("\u5973", "UTF-8"))); 
                }
            }
            // The birthday is sent as-is, without encoding, and only when non-empty.
            if (!TextUtils.isEmpty(data.getBirth())) {
                reqEntity.addPart("birthday", new StringBody(data.getBirth()));
            }
            request.setEntity(reqEntity);
            HttpResponse response = getHttpClient().execute(request);
            reqEntity.consumeContent();
            result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
            e.printStackTrace(); 
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Sends the "updateheadphoto" command and the user id, plus the portrait under "files[0]" only
     * when it is non-null and not recycled, so a missing portrait still posts the command without
     * a file. Returns the response body, or null on failure.
     */
    private static String updateUserPortraitOnlyNetOperation(UserData data, String url) {
        String result = null;
        HttpPost request = new HttpPost(url);
        MultipartEntity reqEntity = new MultipartEntity();

        try {
            Bitmap bitmap = data.getPortrait();
            reqEntity.addPart("cmd", new StringBody("updateheadphoto"));
            reqEntity.addPart("userid", new StringBody(data.getUserID()));
            if (bitmap != null && !bitmap.isRecycled()) {
                byte[] bitmapData = CommonTools.bitmap2array(bitmap);
                reqEntity.addPart("files[0]", new ByteArrayBody(bitmapData, "png",
                        data.getUserID() + ".png"));
            }
            request.setEntity(reqEntity);
            HttpResponse response = getHttpClient().execute(request);
           
            reqEntity.consumeContent();
            result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } 
        return result;
    }
    
	/**
	 * Shuts the pool down and clears the field so the next request builds a new client; when no
	 * client exists yet, getHttpClient first creates one only for it to be shut down.
	 */
	public static void shutDown() {
		getHttpClient().getConnectionManager().shutdown();
		client = null;
	}
}
