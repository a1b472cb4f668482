/*
 * Performs the HTTP work for plugin updates: checking the latest version, fetching text, posting
 * error reports and downloading files. Every request goes through openStream, which chooses a
 * mobile-network proxy when there is one, sets timeouts and headers, and leaves the open
 * connection in the connection field. Each caller then disconnects and clears that field in its
 * finally block, so one instance handles one request at a time. Depending on the method, failures
 * surface as null results, swallowed exceptions or a thrown PayDownloadException.
 */
package com.mellario.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.mellario.pay.plugin.common.util.LocalDataDecrptyImp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class HttpDownloader {
    private Context context;
    private static Logger logger = Logger.getLogger("[SkyPayHttpDownloader]");
    /**
     * Set by openStream and released by whichever method started the request.
     */
    private HttpURLConnection connection;

    /**
     * HTTP下载类
     *
     * @param context
     * Android程序上下文
     */
    public HttpDownloader(Context context) {
        super();
        this.context = context;
    }

    /**
     * 检查升级Jar包需要的信息
     *
     * @param context Android程序上下文
     * @return 升级信息，获取失败或信息不完整时返回null
     */
    public UpdateInfo checkVersion(Context context) {
        // The reply is read as key=value pairs joined by &, even though the variable name says
        // JSON.
        String url = "http://charge.example/android/version/check.do?packageName=com.mellario.pay.plugin";
        String resultJsonString = fetchText(context, url);

        if (resultJsonString == null) {
            return null;
        }
        // Splitting on both separators must give an even count. For example, "a=1&b=" splits into
        // a, 1, b, because split drops trailing empty strings, and the odd length returns null.
        String keyValues[] = resultJsonString.split("&|=");
        if ((keyValues.length % 2) != 0) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        // A repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        UpdateInfo info = new UpdateInfo();
        info.setMd5(map.get("md5"));
        info.setPackageName(map.get("packageName"));
        info.setSignatures(map.get("signatures"));
        try {
            // A missing size becomes 0, which the final check below then rejects.
            if (map.get("size") == null) {
                info.setSize(0L);
            } else {
                info.setSize(Long.parseLong(map.get("size")));
            }
            info.setUrl(map.get("url") == null ? null : URLDecoder.decode(map.get("url")));
            // parseInt throws NumberFormatException, a subtype of IllegalArgumentException, for a
            // missing or non-numeric versionCode, and URLDecoder.decode throws
            // IllegalArgumentException for bad escapes, so both cases return null.
            info.setVersionCode(Integer.parseInt(map.get("versionCode")));
        } catch (IllegalArgumentException e) {// 缺少versionCode，或数值、编码有误
            return null;
        }

        // Every text field must be present, and size and versionCode must be positive; otherwise
        // the result is null.
        if (info.getMd5() == null || info.getPackageName() == null || info.getSignatures() == null
                || info.getSize() <= 0 || info.getUrl() == null || info.getVersionCode() <= 0) {
            return null;
        }
        return info;
    }

    /**
     * 将URL链接的内容作为文本信息返回
     *
     * @param context
     * Android程序上下文
     * @param url
     * 目标地址
     * @return 以文本形式获取到远程文件数据，读取失败时返回null
     */
    public String fetchText(Context context, String url) {
        // Lines are joined with no separator, so line breaks in the reply are lost; a null stream
        // gives an empty string rather than null.
        StringBuffer sb = new StringBuffer();
        try {
            InputStream is = openStream(url,
                    "application/x-www-form-urlencoded", "GET", null, 0);
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            }
        } catch (Exception e) {
            // Any read failure returns null, and the finally block still releases the connection.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
        return sb.toString();
    }

    /**
     * 发送异常信息给服务器的http工具
     *
     * @param errorInfo
     * 异常的错误信息
     */
    public void reportError(String errorInfo) {
        // The body is encrypted by netEncrypt and posted; the response stream is never read, and
        // any failure is ignored.
        try {
            openStream(
                    "http://charge.example/android/log/update/error.do",
                    "application/x-www-form-skyencoded",
                    "POST",
                    new LocalDataDecrptyImp().netEncrypt(errorInfo),
                    0);
        } catch (Exception e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }

    /**
     * Download file from specified URL.
     *
     * @param context
     * @param url
     * @param dstDir
     * @param isOuterDir
     * @param dstFileName
     * @param size
     * @param md5
     * @param download
     */
    public void downloadFile(Context context,
                             String url,
                             String dstDir,
                             Boolean isOuterDir,
                             String dstFileName,
                             long size,
                             String md5,
                             Handler download) {
        PayDownloadException exp = null;
        try {
            // Extra read time is size/1024/5 seconds. For example, 5,242,880 bytes is 5120 KB,
            // which adds 1024 s to the 30 s base read timeout.
            InputStream is = openStream(url,
                    "application/x-www-form-urlencoded", "GET", null, (int) (size / 1024) / 5);

            if (is == null) {
                // Code 3 when no stream could be opened.
                exp = new PayDownloadException(3, "下载文件失败：获取不到源数据，请稍后再试！");
            } else {
                DownloadHandler.saveToFile(context,
                        dstDir,
                        isOuterDir,
                        dstFileName,
                        is,
                        size,
                        download);
                // The path is dstDir and dstFileName joined directly, so dstDir must end with a
                // separator; verifyFile also receives the expected size and md5.
                DownloadHandler.verifyFile(dstDir + dstFileName, size, md5);
            }
        } catch (PayDownloadException e) {
            exp = e;
        } catch (Exception e) {
            // Any other exception becomes code 139999, with its message appended.
            exp = new PayDownloadException(139999, "未知错误：" + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
        // Thrown only after the finally block has released the connection; the type must be
        // unchecked, because the method declares no throws clause.
        if (exp != null) {
            throw exp;
        }
    }

    /**
     * Get the proxy of the mobile network
     *
     * @return the proxy, or null if there is none
     */
    private Proxy getProxy() {
        Proxy proxy = null;

        // Only an available mobile connection uses the system default proxy; any other network
        // type, or no network, gives null and a direct connection.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null
                && activeNetworkInfo.isAvailable()
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

            String proxyHost = android.net.Proxy.getDefaultHost();
            int proxyPort = android.net.Proxy.getDefaultPort();

            // A null default host means no proxy, even on a mobile network.
            if (proxyHost != null) {
                InetSocketAddress addr = new InetSocketAddress(proxyHost, proxyPort);
                proxy = new Proxy(java.net.Proxy.Type.HTTP, addr);
            }
        }
        return proxy;
    }

    private String extractHost(String text) {
        if (text == null) {
            return null;
        }

        if (text.indexOf("http://") != -1) {
            int start = "http://".length();
            return text.substring(start, text.indexOf("/", start));
        }
        return text.substring(0, text.indexOf("/"));
    }

    private String extractPath(String text) {
        if (text == null) {
            return null;
        }

        if (text.indexOf("http://") != -1) {
            int start = "http://".length();
            return text.substring(text.indexOf("/", start), text.length());
        }
        return text.substring(text.indexOf("/"), text.length());
    }

    /**
     * 打开一个HTTP链接并返回输入流
     *
     * @param url             完整的URL地址
     * @param contentType     发送链接的文本格式
     * @param reqMode         请求模式，可取值GET或POST
     * @param content         发送的文本内容
     * @param extraReadSeconds 额外的读取超时时间，单位秒，<=0则忽略
     * @return 响应的输入流，失败时返回null
     */
    public InputStream openStream(String url,
                                  String contentType,
                                  String reqMode,
                                  String content,
                                  int extraReadSeconds) {
        InputStream is = null;

        OutputStream os = null;
        try {
            Proxy proxy = getProxy();

            String host = null;

            // For the proxy address checked here, the request goes to the proxy itself with the
            // original path, and the real host is sent further down in the X-Online-Host header.
            if (proxy != null && proxy.toString().indexOf("10.0.0.172") != -1) {
                host = extractHost(url);

                url = "http:/" + proxy.address().toString()
                        + extractPath(url);
            }

            URL httpUrl = null;
            // For GET, content is appended as the query string; for POST it is written to the body
            // after connect.
            if ("GET".equals(reqMode) && content != null) {
                httpUrl = new URL(url + "?" + content);
            } else {
                httpUrl = new URL(url);
            }
            connection = (HttpURLConnection) httpUrl.openConnection();

            connection.setRequestMethod(reqMode);
            connection.setConnectTimeout(15000);

            // The connect timeout is 15 s, and the read timeout is 30 s plus extraReadSeconds; for
            // example, 10 gives 40000 ms.
            int waitTime = 30000;

            if (extraReadSeconds > 0) {
                waitTime += (extraReadSeconds * 1000);
            }

            connection.setReadTimeout(waitTime);

            if ("POST".equals(reqMode)) {
                connection.setDoOutput(true);
                connection.setDoInput(true);
            }

            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-type", contentType);

            if (proxy != null
                    && host != null
                    && proxy.toString().indexOf("10.0.0.172") != -1) {
                connection.setRequestProperty("X-Online-Host", host);
            }

            // connect comes before getOutputStream, and the body is written before getInputStream,
            // which sends the request and waits for the response.
            connection.connect();
            if ("POST".equals(reqMode)) {
                os = connection.getOutputStream();
                os.write(content.getBytes("UTF-8"));
                os.flush();
            }
            is = connection.getInputStream();
        } catch (IOException ex) {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ee) {
                }
                os = null;
            }
            // Only an IOException gives null, and other exceptions propagate; the connection stays
            // in the field for the caller to disconnect.
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ee) {
                }
            }
        }
        // The caller owns the returned stream and must release the connection field once it has
        // finished reading.
        return is;
    }
}
