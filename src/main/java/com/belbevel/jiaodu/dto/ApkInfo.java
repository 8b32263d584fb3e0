/*
 * Carries the latest app version record in five public string fields and implements Serializable.
 */
package com.belbevel.jiaodu.dto;

import java.io.Serializable;

//最新的APP版本信息
public class ApkInfo implements Serializable{

	private static final long serialVersionUID = 4808518499492658726L;
	/**
	 * versionno:最新版本号
	 * versioninfo：最新版本的信息
	 * url；apk的下载地址
	 * forceflag:是否强制更新的标识
	 */
	public String id,versionno,versioninfo,url,forceflag;
}
