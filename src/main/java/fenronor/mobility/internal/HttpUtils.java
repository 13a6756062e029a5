package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.content.ContentResolver;
import android.content.Context;
import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpUtils {

    // status of the last request: 0 ok, 1 protocol error, 2 I/O error, 5 read error,
    // 6 no status line, 7 consume error, 8 null pointer, otherwise the HTTP status code
    public static int lastStatus;
    private static long decodeKey;
    private static char[] encodedChars;
    private static boolean disabled;
    private static final int DEFAULT_HTTP_TIMEOUT = 30 * 1000;

    public static String urlBase;
    public static String urlHost;
    public static String urlPath;
    public static String urlQuery;
    public static String urlScheme;
    public static String urlUserAgent;
    public static String serviceUrl;
    public static String reportPath;
    public static String configUrl;
    public static String uploadUrl;
    public static String eventsUrl;
    public static String statsUrl;
    public static String registerUrl;
    public static String feedbackUrl;
    public static String updateUrl;
    public static String syncUrl;
    public static String logUrl;
    public static String dataUrl;

    static {
        initDecoder();
        disabled = false;
        urlBase = decode(361, '\0', 31).intern();
        urlHost = decode(392, '\u49dc', 21).intern();
        urlPath = decode(413, '\0', 31).intern();
        urlQuery = decode(444, '\uc890', 43).intern();
        urlScheme = decode(487, '\ue615', 21).intern();
        urlUserAgent = decode(508, '\uefcb', 33).intern();
        serviceUrl = decode(541, '\0', 19).intern();
        reportPath = decode(560, '\u1fec', 31).intern();
        configUrl = decode(591, '\u512c', 33).intern();
        uploadUrl = decode(624, '\0', 33).intern();
        eventsUrl = decode(657, '\0', 33).intern();
        statsUrl = decode(690, '\u8095', 33).intern();
        registerUrl = decode(723, '\u7d41', 33).intern();
        feedbackUrl = decode(756, '\ua157', 40).intern();
        updateUrl = decode(796, '\0', 40).intern();
        syncUrl = decode(836, '\0', 33).intern();
        logUrl = decode(869, '\ua832', 33).intern();
        dataUrl = decode(902, '\0', 34).intern();
    }

    public static void setUrlBase(final String base) {
        urlBase = base;
    }

    public static void setUrlHost(final String aUrlHost) {
        urlHost = decode(0, '\u4268', 7).intern() + aUrlHost + decode(7, '\0', 1).intern();
    }

    private static String decode(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    public static void setUrlPath(final String aUrlPath) {
        urlPath = aUrlPath;
    }

    public static void setUrlQuery(final String aUrlQuery) {
        urlQuery = decode(0, '\u4268', 7).intern() + aUrlQuery + decode(8, '\u259d', 22).intern();
    }

    public static void setUrlScheme(final String scheme) {
        urlScheme = decode(0, '\u4268', 7).intern() + scheme + decode(7, '\0', 1).intern();
    }

    public static void setUrlUserAgent(final String userAgent) {
        urlUserAgent = userAgent;
    }

    public static void setReportPath(final String aReportPath) {
        reportPath = aReportPath;
    }

    public static void setConfigUrl(final String aConfigUrl) {
        configUrl = aConfigUrl;
    }

    public static void setUploadUrl(final String aUploadUrl) {
        uploadUrl = aUploadUrl;
    }

    public static void setEventsUrl(final String aEventsUrl) {
        eventsUrl = aEventsUrl;
    }

    public static void setStatsUrl(final String aStatsUrl) {
        statsUrl = aStatsUrl;
    }

    public static void setRegisterUrl(final String aRegisterUrl) {
        registerUrl = aRegisterUrl;
    }

    public static void setFeedbackUrl(final String aFeedbackUrl) {
        feedbackUrl = aFeedbackUrl;
    }

    public static void setUpdateUrl(final String aUpdateUrl) {
        updateUrl = aUpdateUrl;
    }

    public static void init() {
    }

    public static void setLogUrl(final String aLogUrl) {
        logUrl = aLogUrl;
    }

    public static void setDataUrl(final String aDataUrl) {
        dataUrl = aDataUrl;
    }

    public static String get(final String url, final int timeout) {
        Logger2.getInstance().log(ServiceLoggingSettings.LogType.d, decode(30, '\u0f03', 31).intern(), url);
        final HttpRequestBase request = new HttpGet(url);
        final DefaultHttpClient httpClient = new DefaultHttpClient();
        return execute(httpClient, request, timeout);
    }

    public static String getConcat(final String prefix, final String suffix) {
        final String url = prefix + suffix;
        Logger2.getInstance().log(ServiceLoggingSettings.LogType.d, decode(30, '\u0f03', 31).intern(), url);
        final HttpRequestBase request = new HttpGet(url);
        return execute(new DefaultHttpClient(), request, DEFAULT_HTTP_TIMEOUT);
    }

    public static String postCompressed(final Context context, final String url,
                                        final String body, final String path, final Header[] headers) {
        AbstractHttpEntity entity = null;
        final String urlAndPath = url + path;
        try {
            final byte[] bytes = body.getBytes(decode(61, '\0', 5).intern());
            final ContentResolver contentResolver = context.getContentResolver();
            entity = AndroidHttpClient.getCompressedEntity(bytes, contentResolver);
        } catch (final Exception e) {
            Logger2.getInstance().log(ServiceLoggingSettings.LogType.d, decode(66, '\ud39c', 30).intern());
            return null;
        }
        final DefaultHttpClient httpClient = new DefaultHttpClient();
        final HttpPost post = new HttpPost(urlAndPath);
        post.setEntity(entity);
        if (headers != null) {
            post.setHeaders(headers);
        }

        return execute(httpClient, post, DEFAULT_HTTP_TIMEOUT);
    }

    public static String postForm(final Map<String, String> params, final String url, final int timeout) {
        final DefaultHttpClient httpClient = new DefaultHttpClient();
        final HttpPost post = new HttpPost(url);
        final List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            listNameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        try {
            post.setEntity(new UrlEncodedFormEntity(listNameValuePairs));
        } catch (final UnsupportedEncodingException e) {
            // the request is sent without a body
        }
        return execute(httpClient, post, timeout);
    }

    public static void postFireAndForget(final String url, final HashMap<String, String> params) {
        if (disabled) {
            return;
        }
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(decode(96, '\0', 19).intern(), HttpUtils.DEFAULT_HTTP_TIMEOUT);
        HttpPost post = new HttpPost(url);
        try {
            List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>(params.size());
            for (Map.Entry<String, String> entry: params.entrySet()) {
                listNameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }

            post.setEntity(new UrlEncodedFormEntity(listNameValuePairs, decode(61, '\0', 5).intern()));
            client.execute(post);
        } catch (Exception e) {
            //Ignored
        }
    }

    /**
     * Reads the content of a url (code 200 response); null on any other result.
     */
    public static String getText(final String urlBase, final String urlPath, final int timeout) {

        if (disabled) {
            return "";
        }

        String url = urlBase + urlPath;
        String strContent = null;
        HttpClient client = new DefaultHttpClient();

        try {
            HttpGet get = new HttpGet(url);
            client.getParams().setParameter(decode(96, '\0', 19).intern(), timeout);
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();

            // success... we got a response
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                if (entity != null) {
                    Reader in = new InputStreamReader(entity.getContent(), decode(115, '\0', 4).intern());
                    StringBuffer content = new StringBuffer();
                    char[] buffer = new char[256];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        content.append(buffer, 0, count);
                        buffer = new char[256];
                    }
                    strContent = content.toString();
                }
            }
        } catch (Exception e) {
        }

        return strContent;
    }

    private static String execute(final DefaultHttpClient httpClient, final HttpRequestBase request,
                                   final int timeout) {

        String payloadString = null;

        if (disabled) {
            payloadString = "";
        } else {
            // default timeouts
            final HttpParams httpParameters = httpClient.getParams();
            httpParameters.setParameter(decode(161, '\0', 23).intern(), timeout);
            HttpProtocolParams.setUserAgent(httpParameters, decode(184, '\u287e', 40).intern());

            lastStatus = 0;

            HttpResponse response = null;
            HttpEntity entity = null;
            try {
                response = httpClient.execute(request);
            } catch (final ClientProtocolException e) {
                lastStatus = 1;
                return payloadString;
            } catch (final IOException e) {
                lastStatus = 2;
                return payloadString;
            } catch (NullPointerException e) {
                lastStatus = 8;
                return null;
            }

            if (response.getStatusLine() != null) {
                entity = response.getEntity();
            } else {
                lastStatus = 6;
                return null;
            }
            // success... we got a response
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                if (entity != null) {
                    try {
                        // read the content of the response
                        payloadString = EntityUtils.toString(entity, decode(61, '\0', 5).intern());
                    } catch (final IOException e) {
                        lastStatus = 5;
                        return null;
                    } finally {
                        try {
                            entity.consumeContent();
                        } catch (final IOException e) {
                            lastStatus = 7;
                        }
                    }
                }
            }
            if (payloadString == null && lastStatus == 0) {
                if (response.getStatusLine() == null) {
                    lastStatus = 6;
                } else {
                    lastStatus = response.getStatusLine().getStatusCode();
                }

            }
        }

        return payloadString;
    }

    /**
     * Builds a query url from the given values and returns the body of a code 200
     * response, or null.
     */
    public static String fetchFromUrl(final String lat, final String lng, final String speed,
                                      final String accuracy, final String userLocation) {
        if (disabled) {
            return "";
        }

        String result = null;

        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append(decode(224, '\u9de0', 96).intern()).append(lat)
                .append(decode(320, '\0', 6).intern()).append(lng)
                .append(decode(326, '\0', 6).intern()).append(speed)
                .append(decode(332, '\0', 6).intern()).append(accuracy)
                .append(decode(338, '\ud109', 3).intern()).append(userLocation)
                .append(decode(341, '\uefbc', 20).intern());
        String url = sbQuery.toString();

        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);

        try {
            client.getParams().setParameter(decode(96, '\0', 19).intern(), 8000);
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();

            // success... we got a response
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                if (null != entity) {
                    Reader in = new InputStreamReader(entity.getContent(), decode(61, '\0', 5).intern());
                    StringBuffer sb = new StringBuffer();
                    int ch;
                    // read until the end of the stream
                    boolean foundEndLine = false;
                    while (!foundEndLine) {

                        ch = in.read();
                        if (ch != -1) {
                            sb.append((char) ch);
                        } else {
                            foundEndLine = true;
                        }
                    }
                    result = sb.toString();
                }
            }

        } catch (final Throwable e) {
            // no result on failure
        }
        return result;
    }

    public static void disable(boolean disable) {
        disabled = disable;
    }

    private static void initDecoder() {
        encodedChars = new char[]{};
        decodeKey = -596748317977604305L;
    }
}
