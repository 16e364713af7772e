/*
 * Describes one request. action and session are serialized under the JSON names set by JsonColunm.
 * The other fields are transport settings read by RequestTask.buildFileEntity: the method, the
 * upload kind, the multipart key names and the file lists. uploadFileNames is matched by index to
 * uploadFiles.
 */
package org.quatetix.derive.web;

import java.io.File;
import java.util.List;

import org.quatetix.library.json.JsonColunm;

public class RequestModel {

	// 接口
	@JsonColunm(name = "action")
	public String action;
	// 会话
	@JsonColunm(name = "session")
	public String sessionId;

	/**
	 * Sets actionId, not the JSON-mapped action field, which stays null until assigned.
	 */
	public RequestModel(String actionId, byte encrytMode) {
		this.actionId = actionId;
		this.encryptMode = encrytMode;
	}

	public enum RequestType {
		GET, POST,
	}
	public enum UploadType{
		FILE,BITMAP;
	}

	/**
	 * 请求类型
	 */
	public RequestType requestType = RequestType.GET;
	/**
	 * 上传类型
	 */
	public UploadType uploadType = UploadType.FILE;

	public String fileKeyName = "file";

	public String jsonKeyName = "json";
	// 上传文件
	public List<File> uploadFiles;

	public List<String> uploadFileNames;

	public String actionId; // 操作id

	public byte encryptMode; // 加密模式

}
