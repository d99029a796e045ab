/*
 * Login user data over the General result fields; password is transient, so it comes back null
 * after Java deserialization.
 */
package com.quavivio.obdcardoctor.bean;

import java.io.Serializable;

/**
 * 登录用户信息
 */
public class User extends General implements Serializable {
   
	private static final long serialVersionUID = -183507027157057108L;
	//用户编号
	public String userid;
	//用户名
	public String username;
	//密码，不写入磁盘
	public transient String password;
	//用户类别(1:个人, 2:商户)
	public String usertype;
	//签名
	public String sign;
}
