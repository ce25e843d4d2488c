/*
 * Holds a file's id and hash, combined into download paths.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

public class FileMessage extends HttpInvokeResult {
    public String fileid;
    public String filehash;
}
