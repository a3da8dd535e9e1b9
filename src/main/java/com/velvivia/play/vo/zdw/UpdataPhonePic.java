/*
 * Holds three result texts next to three image values (img, auth_img, id_card) for a user's
 * pictures. All six fields are private Strings reached only through plain getters and setters,
 * with no checks or derived values.
 */
package com.velvivia.play.vo.zdw;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java derives one from the class structure, so adding or
 * changing fields makes earlier serialized forms unreadable.
 */
public class UpdataPhonePic implements Serializable {
	// 头像片， 背景图， 证件
	private  String headPicResult; //头像显示结果
	private  String idCardPicResult; //个人主页头像
	private   String certificationResult; //认证信息
	private   String img; //头像
	private   String auth_img; //背景图
	private   String id_card; //证件
	@Override
	public String toString() {
		// Prints all six fields under the label UpdataPhoneBean.
		return "UpdataPhoneBean [headPicResult=" + headPicResult
				+ ", idCardPicResult=" + idCardPicResult
				+ ", certificationResult=" + certificationResult + ", img="
				+ img + ", auth_img=" + auth_img + ", id_card=" + id_card
				+ "]";
	}
	public String getHeadPicResult() {
		return headPicResult;
	}
	public void setHeadPicResult(String headPicResult) {
		this.headPicResult = headPicResult;
	}
	public String getIdCardPicResult() {
		return idCardPicResult;
	}
	public void setIdCardPicResult(String idCardPicResult) {
		this.idCardPicResult = idCardPicResult;
	}
	public String getCertificationResult() {
		return certificationResult;
	}
	public void setCertificationResult(String certificationResult) {
		this.certificationResult = certificationResult;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getAuth_img() {
		return auth_img;
	}
	public void setAuth_img(String auth_img) {
		this.auth_img = auth_img;
	}
	public String getId_card() {
		return id_card;
	}
	public void setId_card(String id_card) {
		this.id_card = id_card;
	} 
	
	
	
}
