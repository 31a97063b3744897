/*
 * Volley transport that catches MultiPartRequest and writes it by hand as a multipart/form-data
 * POST, passing every other request to HurlStack. For a multipart request it merges headers, opens
 * an HttpURLConnection, and streams each string field and then each file as a part, separated by a
 * fixed boundary. It closes the body with the terminating boundary. The status, body stream and
 * headers are then wrapped in an Apache BasicHttpResponse that Volley's network layer can parse.
 */
package com.elsavia.xiaoya.util.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Volley 的 HttpStack：MultiPartRequest 以 multipart/form-data 发送（字段和文件），其他请求交给 HurlStack。
 */
public class MultiPartStack extends HurlStack {

    /**
     * Built once when the class loads, so every request in the process uses the same boundary
     * string.
     */
    private static final String BOUNDARY = "----XiaoyaFormBoundary" + System.currentTimeMillis();
    private static final String LINE_END = "\r\n";

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        if (!(request instanceof MultiPartRequest)) {
            return super.performRequest(request, additionalHeaders);
        }
        MultiPartRequest multiPartRequest = (MultiPartRequest) request;

        // Request headers are copied first and additionalHeaders second, so the latter win when
        // names repeat.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(request.getHeaders());
        headers.putAll(additionalHeaders);

        // URL.openConnection 按 JVM 的代理设置连接
        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // Always POST whatever method the request declares, because a body is written.
        connection.setRequestMethod("POST");
        for (String name : headers.keySet()) {
            connection.addRequestProperty(name, headers.get(name));
        }
        // Set after the header loop so it replaces any Content-Type copied from the headers.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        // 字段
        Map<String, String> strings = multiPartRequest.getStringUploads();
        if (strings != null) {
            for (Map.Entry<String, String> entry : strings.entrySet()) {
                // Each field part is a boundary line, a Content-Disposition header, a blank line,
                // then the value and CRLF.
                out.write(("--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + LINE_END
                        + entry.getValue() + LINE_END).getBytes("UTF-8"));
            }
        }
        // 文件
        Map<String, File> files = multiPartRequest.getFileUploads();
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                // A file part also carries the file name and a generic binary type; the raw bytes
                // follow the blank line.
                out.write(("--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END
                        + LINE_END).getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                // The CRLF after the file bytes ends the part before the next boundary line.
                out.write(LINE_END.getBytes("UTF-8"));
            }
        }
        // The boundary followed by two dashes is the closing delimiter that marks the body as
        // complete.
        out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
        out.flush();
        out.close();

        int responseCode = connection.getResponseCode();
        // HttpURLConnection returns -1 when the reply is not valid HTTP.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), responseCode, connection.getResponseMessage()));
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;
        try {
            // getInputStream throws for error statuses, so the error stream is used instead and
            // Volley can still read the body of, for example, a 404.
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            inputStream = connection.getErrorStream();
        }
        entity.setContent(inputStream);
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        response.setEntity(entity);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The status line appears under a null key and is skipped. Only the first value of a
            // repeated header is kept.
            if (header.getKey() != null) {
                response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
            }
        }
        return response;
    }
}
