/*
 * Plain record of one saved take, stored by Gson in the JSON list.
 */
package com.syvemex;

public class AudioRecordInfo {
	
	public String gid;
	public String filePath;
	public float duration;
	public String recTime;
	public String title;
}
