/*
 * Serializable holder for a file name and the URL lists to report at download start, download
 * completion, install start and install completion.
 */
package com.zt.xuanyin.entity.model;

import java.io.Serializable;
import java.util.List;

public class Complete implements Serializable{
    public List<String> downloadstart;
    public List<String> downloadcomplete;
    public List<String> installstart;
    public List<String> installcomplete;
    public String file;
}
