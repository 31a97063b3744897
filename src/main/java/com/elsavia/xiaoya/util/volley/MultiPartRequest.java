/*
 * Declares a request contract that gathers string values and files, each keyed by a parameter
 * name.
 */
package com.elsavia.xiaoya.util.volley;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {

	Map<String, String> getStringUploads();
    void addStringUpload(String param, String contents);
    Map<String, File> getFileUploads();
    void addFileUpload(String param, File file);
}
